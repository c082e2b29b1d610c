/*
 * Carries everything needed to register an e-card: device identity, contact and account ids, and
 * boxed dates, types and flags. It is Parcelable so it can travel between Android components, and
 * EcardSubmitLogic reads the same public fields to build its form request. Writing and reading the
 * parcel must follow one fixed field order.
 */
package com.ralsadex.usercare.business.ecard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.library.component.db.annotation.Id;

public class NewEcardBean implements Parcelable {

    /**
     * imei is the record id, stored under column beanId.
     */
    @Id(column = "beanId")
    public String imei;
    public String model;
    public String email;
    public String cu;
    public String country;
    public String distributor;
    public String userId;
    public String cardNumber;
    /**
     * These numeric fields are boxed so unset values stay null rather than zero. They are
     * parcelled with writeValue and readValue, which keep that null.
     */
    public Integer gender;
    public Long birthDate;
    public Long purchaseTime;
    public Long manualCreateTime;
    public Long autoActiveTime;
    public Long expiredTime;
    public Integer activeType;
    public Integer acceptNewsletter;
    public String phoneNum;

    @Override
    public String toString() {
        return "IMEI号码:" + imei +
                "机型:" + model +
                "绑定邮箱:" + email +
                "tcl号:" + cu +
                "国家:" + country +
                "运营商:" + distributor +
                "绑定onetouch账号:" + userId +
                "电子保卡号: " + cardNumber +
                "性别： " + gender +
                "生日： " + birthDate +
                "购买日期: " + purchaseTime +
                "电子保卡激活时间: " + manualCreateTime +
                "自动激活时间: " + autoActiveTime +
                "过期时间: " + expiredTime +
                "激活类型: " + activeType +
                "是否接受产品推广: " + acceptNewsletter;
    }

    /**
     * A public no-argument constructor for callers that fill the public fields directly.
     */
    public NewEcardBean() {
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because the parcel
        // carries no names. For example, writing model before imei would load the model string
        // into imei on the other side.
        dest.writeString(this.imei);
        dest.writeString(this.model);
        dest.writeString(this.email);
        dest.writeString(this.cu);
        dest.writeString(this.country);
        dest.writeString(this.distributor);
        dest.writeString(this.userId);
        dest.writeString(this.cardNumber);
        // writeValue tags each value with its type so readValue can restore either null or the
        // boxed number; writeInt or writeLong could not carry a null.
        dest.writeValue(this.gender);
        dest.writeValue(this.birthDate);
        dest.writeValue(this.purchaseTime);
        dest.writeValue(this.manualCreateTime);
        dest.writeValue(this.autoActiveTime);
        dest.writeValue(this.expiredTime);
        dest.writeValue(this.activeType);
        dest.writeValue(this.acceptNewsletter);
        dest.writeString(this.phoneNum);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them, with phoneNum last on both
     * sides.
     */
    protected NewEcardBean(Parcel in) {
        this.imei = in.readString();
        this.model = in.readString();
        this.email = in.readString();
        this.cu = in.readString();
        this.country = in.readString();
        this.distributor = in.readString();
        this.userId = in.readString();
        this.cardNumber = in.readString();
        // The cast holds only while the writer puts an Integer at this position; any other type
        // here throws ClassCastException.
        this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.birthDate = (Long) in.readValue(Long.class.getClassLoader());
        this.purchaseTime = (Long) in.readValue(Long.class.getClassLoader());
        this.manualCreateTime = (Long) in.readValue(Long.class.getClassLoader());
        this.autoActiveTime = (Long) in.readValue(Long.class.getClassLoader());
        this.expiredTime = (Long) in.readValue(Long.class.getClassLoader());
        this.activeType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.acceptNewsletter = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phoneNum = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel and to
     * create typed arrays.
     */
    public static final Parcelable.Creator<NewEcardBean> CREATOR = new Parcelable.Creator<NewEcardBean>() {
        @Override
        public NewEcardBean createFromParcel(Parcel source) {
            return new NewEcardBean(source);
        }

        @Override
        public NewEcardBean[] newArray(int size) {
            return new NewEcardBean[size];
        }
    };
}
