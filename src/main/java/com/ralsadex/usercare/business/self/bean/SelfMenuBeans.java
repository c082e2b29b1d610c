/*
 * Result wrapper extending BaseBean whose data holds SelfMenuBean entries; SelfMenuLogic parses
 * its asset JSON into this type.
 */
package com.ralsadex.usercare.business.self.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

/**
 * SelfMenuBeans
 */
public class SelfMenuBeans extends BaseBean {

    private static final long serialVersionUID = -2359464682076141775L;

    private List<SelfMenuBean> data;

    public List<SelfMenuBean> getData() {
        return data;
    }

    public void setData(List<SelfMenuBean> data) {
        this.data = data;
    }
}
