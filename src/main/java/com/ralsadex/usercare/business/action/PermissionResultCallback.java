/*
 * Empty marker type that PermissionAction implements and collects in its callback lists.
 */
package com.ralsadex.usercare.business.action;

public interface PermissionResultCallback {
}
