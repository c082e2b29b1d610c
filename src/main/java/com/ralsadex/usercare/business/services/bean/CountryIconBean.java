/*
 * Serializable pairing of a country string with an icon URL; dataId is mapped to the beanId
 * column.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 *
 * CountryIconBean
 */
public class CountryIconBean implements Serializable {
    private static final long serialVersionUID = 8965557764632697615L;

    @Id(column = "beanId")
    public int dataId;

    public String country;

    public String iconUrl;

}
