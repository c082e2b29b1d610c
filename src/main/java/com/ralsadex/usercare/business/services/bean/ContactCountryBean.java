package com.ralsadex.usercare.business.services.bean;

/**
 * A country of a contact region, and what the support offers there (its status).
 */
public class ContactCountryBean extends ContactCountryBeanBB {

    private static final long serialVersionUID = 1L;

    /** status: the country has hotlines */
    public static final String STATUS_HOTLINE = "1";
    /** status: the country has repair centres */
    public static final String STATUS_REPAIRECENTER = "2";
    /** status: the country has both */
    public static final String STATUS_BOTH = "3";

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ContactCountryBean{countryName=" + getCountryName() + ", countryCode=" + getCountryCode() + ", status=" + status + '}';
    }
}
