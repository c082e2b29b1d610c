/*
 * Serializable entry that pairs a country object with a hotline number holder, both exposed
 * through getters and setters.
 */
package com.ralsadex.usercare.business.services.bean;

import java.io.Serializable;

/**
 * BB，返回单个国家的热线信息
 */

public class SingleHotlineBeanBB implements Serializable {

    private SingleHOtlineCountryBB country;
    /**
     * Despite the list-like name, this holds a single HotlineBeanBB.
     */
    private HotlineBeanBB hotlineNumberList;

    public HotlineBeanBB getHotlineNumberList() {
        return hotlineNumberList;
    }

    public void setHotlineNumberList(HotlineBeanBB hotlineNumberList) {
        this.hotlineNumberList = hotlineNumberList;
    }

    public SingleHOtlineCountryBB getCountry() {
        return country;
    }

    public void setCountry(SingleHOtlineCountryBB country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // No separator is placed between the parts, so country A and list B print as {country:
        // AhotlineNumberList: B}.
        return "{" +
                "country: " + country +
                "hotlineNumberList: " + hotlineNumberList +
                "}";
    }
}
