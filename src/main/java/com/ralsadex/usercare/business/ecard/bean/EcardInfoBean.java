/*
 * A Serializable record of one e-card: account name, creation date, model, IMEI, phone, card
 * number, purchase time and bound email, all as public strings. The IMEI doubles as the record's
 * id.
 */
package com.ralsadex.usercare.business.ecard.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

public class EcardInfoBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 8157286448896495412L;

    public String mAccountName;

    public String mCreateDate;

    public String mModel;

    /**
     * 手机IMEI
     */
    @Id(column = "beanId")
    public String mIMEI;

    public String mPhoneNum;
    public String mEcardNumber;
    public String mPurchaseTime;

    /**
     * 邮箱
     */
    public String mBindEmail;

    @Override
    public String toString() {
        return "EcardInfoBean{" +
                "mAccountName='" + mAccountName + '\'' +
                ", mCreateDate='" + mCreateDate + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mIMEI='" + mIMEI + '\'' +
                ", mEcardNumber='" + mEcardNumber + '\'' +
                ", mPurchaseTime='" + mPurchaseTime + '\'' +
                ", mBindEmail='" + mBindEmail + '\'' +
                '}';
    }
}
