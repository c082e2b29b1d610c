/*
 * Top-level reply of the version check: a status string plus the version entry.
 */
package com.ralsadex.usercare.business.updates.bean;

public class VersionReturnBean {
    public String status;
    public VersionBean data;
}
