/*
 * Data holder for one version entry in the server's reply; apart from the int id, every field,
 * versionCode included, is kept as a String.
 */
package com.ralsadex.usercare.business.updates.bean;

public class VersionBean {
    public int id;
    public String name;
    public String regionId;
    public String uploadChannel;
    public String versionCode;
    public String versionName;
    public String updateDescription;
    public String downloadUrl;
    public String sizes;
    public String packageName;
    public String forceUpdate;
    public String affectedVersionCode;
}
