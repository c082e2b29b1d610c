/*
 * User profile carried in UserInfoReturnBean.data; it is Serializable with a fixed version id.
 */
package com.ralsadex.usercare.business.userinfo.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

public class UserInfoBean implements Serializable{
    private static final long serialVersionUID = 8157286548896495412L;

    public String email;
    public String headpic;
    /**
     * Marks clientId as the record key, stored in the column named beanId rather than under its
     * field name.
     */
    @Id(column = "beanId")
    public int clientId;
    public long id;
    public String nickname;
    public String password;
    public String phone;
    public int platform;
    public String sex;
    public int source;
    public int status;
    public int type;
    public long createTime;
    public long updateTime;
    public String username;
}
