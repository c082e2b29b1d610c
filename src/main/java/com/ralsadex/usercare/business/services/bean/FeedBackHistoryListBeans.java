/*
 * Response extending BaseBean whose data lists the FeedbackHistoryBean entries returned by
 * getFeedbackHistory.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

/**
 * FeedBackHistoryListBeans
 */
public class FeedBackHistoryListBeans extends BaseBean {
    private static final long serialVersionUID = 1883344940779547963L;
    public List<FeedbackHistoryBean> data;
}
