/*
 * Response extending BaseBean whose data holds a list of FeedBackBean records.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

/**
 * FeedBackListBeans
 */
public class FeedBackListBeans extends BaseBean {
    private static final long serialVersionUID = 1883344940779547962L;
    public List<FeedBackBean> data;
}
