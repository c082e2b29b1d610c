/*
 * Serializable record of a service location with province, city and district parts, coordinates,
 * service contact details and a distance value.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 *
 * ChinaStatBean
 */
public class ChinaStatBean implements Serializable {

    private static final long serialVersionUID = -4594432026110488389L;

    public int id;

    /**
     * The title string, not the int id field, is mapped to the beanId column.
     */
    @Id(column = "beanId")
    public String title;

    public String province;

    public String city;

    public String district;

    public String address;

    public double[] location; // 经纬度

    public String ServiceAddress;

    public String ServicePhone;

    public double hDistance;

}
