/*
 * Flat, Serializable set of device, app and locale values, all strings; with no declared
 * serialVersionUID, Java derives one from the class shape, so field changes alter it.
 */
package com.ralsadex.usercare.push;

import java.io.Serializable;

public class PushCommParamsBean implements Serializable {
    public String platform;
    public String user_id;
    public String pkg;
    public String version_code;
    public String version_name;
    public String country;
    public String region;
    public String language;
    public String device_model;
    public String os_version;
    public String mac;
    public String imei;
    public String os_sdk;
    public String mcc;
    public String imsi;
}
