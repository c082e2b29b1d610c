package com.ralsadex.usercare.business.bean;

/**
 * The server's answer with the terms and conditions.
 */
public class TermsBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private TermDetailsBean data;

    public TermDetailsBean getData() {
        return data;
    }

    public void setData(TermDetailsBean data) {
        this.data = data;
    }
}
