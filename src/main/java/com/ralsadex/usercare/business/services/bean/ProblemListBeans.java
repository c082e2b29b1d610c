/*
 * Response extending BaseBean whose data holds ProblemItemBean items through a getter and setter
 * pair.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

/**
 *
 * ProblemListBeans
 */
public class ProblemListBeans extends BaseBean {

    private static final long serialVersionUID = 4525560111635170788L;

    private List<ProblemItemBean> data;

    public List<ProblemItemBean> getData() {
        return data;
    }

    public void setData(List<ProblemItemBean> data) {
        this.data = data;
    }
}
