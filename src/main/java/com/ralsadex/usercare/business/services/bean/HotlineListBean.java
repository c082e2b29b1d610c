/*
 * Service response carrying the HotlineBean list returned by getHotlineList.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 *
 * HotlineListBean
 */
public class HotlineListBean extends BaseServiceBean {

    private static final long serialVersionUID = -8065910079988955000L;

    public List<HotlineBean> data;
}
