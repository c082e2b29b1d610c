/*
 * Serializable record of a service location with title, address parts, latitude, longitude,
 * service address and phone.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 *
 * HomeStatBean
 */
public class HomeStatBean implements Serializable {

    private static final long serialVersionUID = -5981861351973675267L;

    /**
     * Mapped to the beanId column; it is private and has no getter or setter in this class.
     */
    @Id(column = "beanId")
    private int id;

    public String mHtitle;

    public String mHaddress;

    public String mHprovince;

    public String mHcity;

    public String mHdistrict;

    public double mHlat;

    public double mHlng;

    public String mHserviceAddr;

    public String mHservicePhone;

}
