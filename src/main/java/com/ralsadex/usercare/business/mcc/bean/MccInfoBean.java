package com.ralsadex.usercare.business.mcc.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 * The country of a mobile country code; stored as the cache of the last answer.
 */
public class MccInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(column = "beanId")
    public String mcc;

    public String countryName;

    @Override
    public String toString() {
        return "MccInfoBean{mcc=" + mcc + ", countryName=" + countryName + '}';
    }
}
