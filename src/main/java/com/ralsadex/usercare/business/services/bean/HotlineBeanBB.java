/*
 * A serializable holder for one country's hotline number, set and read through plain accessors.
 */
package com.ralsadex.usercare.business.services.bean;

import java.io.Serializable;

/**
 * The hotline number of a country.
 */
public class HotlineBeanBB implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hotline;

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    @Override
    public String toString() {
        // Prints "hotline: null" when no number has been set.
        return "hotline: " + hotline;
    }
}
