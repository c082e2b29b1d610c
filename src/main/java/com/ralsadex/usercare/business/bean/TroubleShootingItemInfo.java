/*
 * Holds one troubleshooting row: a title, content that may be styled text, an expanded flag and a
 * color index.
 */
package com.ralsadex.usercare.business.bean;

/**
 * 故障排除条目bean类
 *
 */
public class TroubleShootingItemInfo {
    /** 用于作为颜色选择值. */
    public int colorIndex;
    public String title;
    public CharSequence content;
    public boolean isExpanded;

}
