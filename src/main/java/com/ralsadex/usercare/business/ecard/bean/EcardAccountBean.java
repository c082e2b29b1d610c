/*
 * A Serializable account profile whose private fields are reachable only through plain getters and
 * setters: name, newsletter choice, gender, birth and purchase values as Long, and phone number.
 */
package com.ralsadex.usercare.business.ecard.bean;

import java.io.Serializable;

public class EcardAccountBean implements Serializable {
    private String accountName;
    /**
     * Boxed Integer and Long fields stay null when never set, so an unset value can be told apart
     * from zero.
     */
    private Integer acceptNewsletter;
    private Integer accountGender;
    private Long dataBirth;
    private Long dataPurchase;
    private String phoneNum;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Integer getAcceptNewsletter() {
        return acceptNewsletter;
    }

    public void setAcceptNewsletter(Integer acceptNewsletter) {
        this.acceptNewsletter = acceptNewsletter;
    }

    public Integer getAccountGender() {
        return accountGender;
    }

    public void setAccountGender(Integer accountGender) {
        this.accountGender = accountGender;
    }

    public Long getDataBirth() {
        return dataBirth;
    }

    public void setDataBirth(Long dataBirth) {
        this.dataBirth = dataBirth;
    }

    public Long getDataPurchase() {
        return dataPurchase;
    }

    public void setDataPurchase(Long dataPurchase) {
        this.dataPurchase = dataPurchase;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
