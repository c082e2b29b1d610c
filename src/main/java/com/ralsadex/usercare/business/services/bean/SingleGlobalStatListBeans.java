/*
 * Service response whose data lists the GlobalStatBean entries returned by getRepairCenter.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 * 获取维修中心信息的返回结果
 */
public class SingleGlobalStatListBeans extends BaseServiceBean {

    private static final long serialVersionUID = -8065910079988955000L;

    public List<GlobalStatBean> data;

}
