/*
 * Service response carrying a list of GlobalStatBean entries in data.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 *
 * GlobalStatListBeans
 */
public class GlobalStatListBeans extends BaseServiceBean {

    private static final long serialVersionUID = -8065910079988955000L;

    public List<GlobalStatBean> data;

}
