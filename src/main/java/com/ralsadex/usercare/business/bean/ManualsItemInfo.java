/*
 * Holds one manual entry: its content, a boolean array, an int array of child title values and a
 * color index.
 */
package com.ralsadex.usercare.business.bean;

/**
 * 说明书条目bean类
 *
 */
public class ManualsItemInfo {
    private static final long serialVersionUID = 7765412705570414656L;

    // 内容
    public String content;
    public boolean[] record;
    public int[] child_title_arg;
    public int colorIndex;
}
