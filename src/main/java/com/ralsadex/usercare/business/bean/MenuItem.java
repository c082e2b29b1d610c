/*
 * Serializable menu entry with an icon, a title given either as a resource id or as text, a
 * subtitle and a type string.
 */
package com.ralsadex.usercare.business.bean;

import java.io.Serializable;

/**
 * 菜单数据bean
 *
 */
public class MenuItem implements Serializable {
    private static final long serialVersionUID = 2575235044682537895L;
    public int iconRes;
    public int titleRes;
    public String menuTitleRes;
    public String subMenuTitle;
    public String type;

    /**
     * Fills the icon, title text, subtitle and type, and leaves titleRes at 0.
     */
    public MenuItem(int iconres, String titlemenu, String subtitlemenu, String type) {
        this.iconRes = iconres;
        this.menuTitleRes = titlemenu;
        this.subMenuTitle = subtitlemenu;
        this.type = type;
    }


    /**
     * Leaves every field at its default, so callers set the public fields directly.
     */
    public MenuItem() {
        super();
    }

}
