/*
 * A serializable holder for a country's name and code within a hotline region, read and written
 * through plain accessors. ContactCountryBean and SingleHOtlineCountryBB extend it and inherit
 * these two fields.
 */
package com.ralsadex.usercare.business.services.bean;

import java.io.Serializable;

/**
 * A country of a hotline region.
 */
public class ContactCountryBeanBB implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryName;
    private String countryCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        // Prints both fields, with unset ones shown as "null", for logging.
        return "ContactCountryBeanBB{countryName=" + countryName + ", countryCode=" + countryCode + '}';
    }
}
