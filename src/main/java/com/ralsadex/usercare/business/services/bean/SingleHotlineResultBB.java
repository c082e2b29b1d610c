/*
 * Result of getSingleHotlineBB, adding a numeric code, a message and a SingleHotlineBeanBB list to
 * the BaseServiceBean fields.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

/**
 * BB返回单个国家的服务热线的查询结果
 */

public class SingleHotlineResultBB extends BaseServiceBean{
    private static final long serialVersionUID = -8065910079988955000L;
    public int code;

    public String msg;

    public List<SingleHotlineBeanBB> data;

    public List<SingleHotlineBeanBB> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Parts are joined without separators, so code 0 and msg ok print as {code: 0msg: okdata:
        // ...}.
        return "{" +
                "code: " + code +
                "msg: " + msg +
                "data: " + data +
                "}";
    }
}
