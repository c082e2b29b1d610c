/*
 * Serializable hotline record with a title, display text and raw number; contactTitle, not id, is
 * mapped to the beanId column.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 *
 * HotlineBean
 */
public class HotlineBean implements Serializable {

    private static final long serialVersionUID = -605376396766194625L;

    public int id;
    
    @Id(column = "beanId")
    public String contactTitle; // 服务热线
    public String contactText; // 服务热线文本
    public String originalTel; // 服务热线原始号码

}
