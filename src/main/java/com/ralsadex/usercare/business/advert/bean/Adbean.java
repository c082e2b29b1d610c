/*
 * Plain ad record; its image URL doubles as the database id, stored in column beanId.
 */
package com.ralsadex.usercare.business.advert.bean;

import com.ralsadex.library.component.db.annotation.Id;

public class Adbean {
    /**
     * 广告状态
     */
    public String status;

    /**
     * 图片的URL
     */
    @Id(column = "beanId")
    public String imgUrl;

    /**
     * 广告位
     */

    public int position;
    /**
     * 广告的跳转链接
     */
    public String link;

}
