/*
 * Adds a check state, starting at 1, and an expanded flag, starting false, to the list item bean.
 */
package com.ralsadex.usercare.business.bean;

/**
 * 自动诊断列表项数据bean
 *
 */
public class DiagnoseAutoItemInfo extends ItemInfo {
    private static final long serialVersionUID = -7180018237927350746L;
    /**
     * 检测状态
     */
    public int check_state = 1;
    /**
     * 是否展开
     */
    public boolean is_expand = false;


}
