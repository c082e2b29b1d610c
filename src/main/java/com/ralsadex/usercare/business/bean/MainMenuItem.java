/*
 * Serializable menu entry holding an icon reference, a display name and a color. All three are set
 * once through the constructor and are read as public fields.
 */
package com.ralsadex.usercare.business.bean;

import java.io.Serializable;

/**
 * 主界面菜单数据bean
 *
 */
public class MainMenuItem implements Serializable {
    private static final long serialVersionUID = -5910985560660317747L;

    public MainMenuItem(int drawable, String menuName, int color) {
        this.drawable = drawable;
        this.menuName = menuName;
        this.color = color;
    }

    public int drawable;
    public String menuName;
    public int color;
}
