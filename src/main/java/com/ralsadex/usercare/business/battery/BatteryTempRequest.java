/*
 * Collects a device IMEI and temperature readings keyed by time string, and toString renders them
 * as JSON under the keys imei and data.
 */
package com.ralsadex.usercare.business.battery;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class BatteryTempRequest {

    @SerializedName("imei")
    private String imei;

    @SerializedName("data")
    private HashMap<String, Double> dataMap;

    public BatteryTempRequest() {
        dataMap = new HashMap<String, Double>();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public HashMap<String, Double> getDataMap() {
        return this.dataMap;
    }

    public void addData(String timeStr, Double temp) {
        // A repeated timeStr replaces the earlier reading.
        dataMap.put(timeStr, temp);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // E.g. one reading 36.5 at key t1 gives {"imei":...,"data":{"t1":36.5}}; Gson leaves out a
        // null imei.
        String content = gson.toJson(this);
        return content;
    }
}
