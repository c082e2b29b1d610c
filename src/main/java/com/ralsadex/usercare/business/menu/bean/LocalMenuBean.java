/*
 * One menu entry with its status, keyed by id and stored under column "beanId".
 */
package com.ralsadex.usercare.business.menu.bean;

import com.ralsadex.library.component.db.annotation.Id;

public class LocalMenuBean {
    @Id(column = "beanId")
    public int id;
    public String menu;
    public String status;

}
