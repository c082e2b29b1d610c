/*
 * Service response whose data holds ContactRegionBean entries through a getter and setter.
 * toString prints only that list; the inherited fields are left out.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 *
 * ContactRegionResult
 */
public class ContactRegionResult extends BaseServiceBean {

    private List<ContactRegionBean> data;

    public List<ContactRegionBean> getData() {
        return data;
    }

    public void setData(List<ContactRegionBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ContactRegionResult{" +
                "data=" + data +
                '}';
    }

}
