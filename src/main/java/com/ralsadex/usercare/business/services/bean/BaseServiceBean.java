/*
 * Common base for service responses, adding retcode and vcode strings to ResultBean.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.ResultBean;

/**
 *
 * BaseServiceBean
 */
public class BaseServiceBean extends ResultBean {
    private static final long serialVersionUID = -1747610203025574248L;

    public String retcode;

    public String vcode;
}
