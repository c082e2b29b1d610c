/*
 * Service response whose data holds the single HotlineBean returned by getSingleHotline.
 */
package com.ralsadex.usercare.business.services.bean;

/**
 * 获取单个国家信息的返回结果
 */
public class SingleHotlineBean extends BaseServiceBean {

    private static final long serialVersionUID = -8065910079988955000L;

    public HotlineBean data;
}
