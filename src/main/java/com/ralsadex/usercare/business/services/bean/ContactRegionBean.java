/*
 * A serializable contact region holding a display name, a code and its countries, all through
 * plain accessors. The region code is the identifying column under which the database layer stores
 * each cached region.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * A contact region and its countries; stored as the cache of the contact regions.
 */
public class ContactRegionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regionName;
    /**
     * The Id annotation maps regionCode to the column beanId as the row's identifier.
     */
    @Id(column = "beanId")
    private String regionCode;
    /**
     * These countries carry their support status. The list stays null until it is set.
     */
    private List<ContactCountryBean> countryList;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List<ContactCountryBean> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<ContactCountryBean> countryList) {
        this.countryList = countryList;
    }

    @Override
    public String toString() {
        // The country list prints through each ContactCountryBean's own toString.
        return "ContactRegionBean{regionName=" + regionName + ", regionCode=" + regionCode + ", countryList=" + countryList + '}';
    }
}
