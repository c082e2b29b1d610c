/*
 * Standalone result for the bb region request with a numeric code, a message and a
 * ContactRegionSBHotlineBB payload. Only data has accessors, and toString shows msg and data but
 * not code.
 */
package com.ralsadex.usercare.business.services.bean;

/**
 * BB获取国家地区热线返回的结果
 */

public class ContactRegionResultBB {

    private int code;

    private ContactRegionSBHotlineBB data;

    private String msg;

    public void setData(ContactRegionSBHotlineBB data) {
        this.data = data;
    }

    public ContactRegionSBHotlineBB getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "ContactRegionResultBB{" +
                "msg= " + msg +
                "data= " + data + "}";
    }
}
