/*
 * Holds one list row on top of BaseBean: an id, text content, an image id and a description.
 */
package com.ralsadex.usercare.business.bean;

/**
 * 列表项数据bean
 *
 */
public class ItemInfo extends BaseBean {
    private static final long serialVersionUID = 7765412705570414656L;
    public String id;
    public String content;
    public int imgid;
    public String desc;
}
