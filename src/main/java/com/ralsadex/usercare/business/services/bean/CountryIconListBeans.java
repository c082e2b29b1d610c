/*
 * Response extending BaseBean whose data lists the CountryIconBean entries returned by
 * getCountryIcons.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

/**
 *
 * CountryIconListBeans
 */
public class CountryIconListBeans extends BaseBean {
    private static final long serialVersionUID = -8065910079988955001L;

    public List<CountryIconBean> data;

}
