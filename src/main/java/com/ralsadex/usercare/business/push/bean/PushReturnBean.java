/*
 * Response shape extending BaseBean with a description string and a PushBean payload.
 */
package com.ralsadex.usercare.business.push.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

/**
 *
 * PushReturnBean
 */
public class PushReturnBean extends BaseBean {
    private static final long serialVersionUID = 910123309784804713L;

    public String codeDesc;

    public PushBean data;
}
