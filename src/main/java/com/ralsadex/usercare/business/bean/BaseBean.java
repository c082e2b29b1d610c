package com.ralsadex.usercare.business.bean;

/**
 * The common part of the server's answers: a result code (0 is success) and its message.
 */
public class BaseBean extends ResultBean {

    private static final long serialVersionUID = 1L;

    public int code;

    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
