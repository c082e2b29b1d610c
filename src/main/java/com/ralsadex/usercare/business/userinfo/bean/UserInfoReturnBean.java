/*
 * Reply of the user-info request: the profile plus a numeric status and a message.
 */
package com.ralsadex.usercare.business.userinfo.bean;

import com.ralsadex.usercare.business.bean.ResultBean;

public class UserInfoReturnBean extends ResultBean {
    public UserInfoBean data;
    public int status;
    public String msg;
}
