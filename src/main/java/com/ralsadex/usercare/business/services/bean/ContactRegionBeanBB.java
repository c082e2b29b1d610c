/*
 * A serializable hotline region given only by its code, with its countries. It has no name field,
 * so a display name must come from the code, as translateRegionCode does.
 */
package com.ralsadex.usercare.business.services.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A hotline region and its countries.
 */
public class ContactRegionBeanBB implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regionCode;
    /**
     * Countries here are the plain BB type, with a name and code but no status.
     */
    private List<ContactCountryBeanBB> countryList;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List<ContactCountryBeanBB> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<ContactCountryBeanBB> countryList) {
        this.countryList = countryList;
    }

    @Override
    public String toString() {
        return "ContactRegionBeanBB{regionCode=" + regionCode + ", countryList=" + countryList + '}';
    }
}
