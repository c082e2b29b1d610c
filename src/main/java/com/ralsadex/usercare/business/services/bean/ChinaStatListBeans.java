/*
 * Service response carrying a list of ChinaStatBean entries in data.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 *
 * ChinaStatListBeans
 */
public class ChinaStatListBeans extends BaseServiceBean {

    private static final long serialVersionUID = -8065910079988955000L;

    public List<ChinaStatBean> data;

}
