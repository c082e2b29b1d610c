package com.ralsadex.usercare.business.services.bean;

/**
 * The country that a hotline answer is for.
 */
public class SingleHOtlineCountryBB extends ContactCountryBeanBB {

    private static final long serialVersionUID = 1L;
}
