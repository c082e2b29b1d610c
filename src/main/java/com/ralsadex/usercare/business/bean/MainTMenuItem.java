/*
 * Serializable menu entry with an icon, a name, a subtitle, a color and a menu id, all filled by
 * the constructor and read as public fields.
 */
package com.ralsadex.usercare.business.bean;

import java.io.Serializable;

/**
 * 主界面菜单数据bean
 *
 */
public class MainTMenuItem implements Serializable {
    private static final long serialVersionUID = -5910985560660317747L;

    /**
     * The subtitle comes before the name in the argument list. Swapping the two strings still
     * compiles but shows the wrong text.
     */
    public MainTMenuItem(int drawable, String menuSubName, String menuName, int color, int menuId) {
        this.drawable = drawable;
        this.menuName = menuName;
        this.menuSubName = menuSubName;
        this.color = color;
        this.menuId = menuId;
    }

    public int drawable;
    public int menuId;
    public String menuName;
    public String menuSubName;
    public int color;
}
