package com.ralsadex.usercare.business.mcc.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

/**
 * The server's answer to a mobile country code.
 */
public class MccInfoReturnBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public MccInfoBean data;
}
