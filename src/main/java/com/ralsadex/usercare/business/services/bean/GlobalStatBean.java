/*
 * Serializable service-point record with contact details, a nested city, coordinates and a
 * distance value; the name field is its beanId column. Several getters read a different field than
 * the one sharing their name, and toString is built from those getters.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * GlobalStatBean
 */
public class GlobalStatBean implements Serializable {

    private static final long serialVersionUID = -4594432026110488389L;

    public int id;
    public String contactCategories; // 服务点类型
    public String contactTitle; // 服务点名称
    public String tel;
    public String phoneNumber; // 联系电话
    public City city; // 所在地，区号、地区名

    public String addr;
    public String address; // 联系地址
    public String fax; // 传真
    public String email; // 电子邮件
    public double latitude;  // 纬度
    public double longitude; // 经度
    public double[] location;
    public double gDistance;

    /**
     * Returns null when city is null; toString calls this as well.
     */
    public String getName() {
        return city == null ? null : city.cityName;
    }

    /**
     * Returns phoneNumber, not the tel field.
     */
    public String getTel() {

        return phoneNumber;
    }

    /**
     * The name field, not id, is the beanId column; getName reads city.cityName instead.
     */
    @Id(column = "beanId")
    public String name;

    /**
     * Builds a new {longitude, latitude} array from the scalar fields on each call and ignores the
     * location field. For example, latitude 31.2 and longitude 121.5 give [121.5, 31.2].
     */
    public double[] getLocation() {
        double[] location = {longitude, latitude};

        return location;
    }

    /**
     * Reads address, not addr.
     */
    public String getAddr() {
        return address;
    }

    /**
     * Writes to address and leaves the addr field untouched.
     */
    public void setAddr(String addr) {
        this.address = addr;
    }

    /**
     * Non-static inner class, so each City holds a reference to an enclosing GlobalStatBean.
     */
    class City implements Serializable {
        public String cityCode;
        public String cityName;
    }

    @Override
    public String toString() {
        // Goes through getTel, getName, getAddr and getLocation, so it prints phoneNumber, the
        // city name, address and a freshly built coordinate pair instead of tel, name, addr and
        // location.
        return "GlobalStatBean{" + "id=" + id + ", contactCategories='" + contactCategories + '\'' +
                ", contactTitle='" + contactTitle + '\'' + ", tel='" + getTel() + '\'' + ", name='" + getName() + '\'' +
                ", addr='" + getAddr() + '\'' + ", fax='" + fax + '\'' + ", email='" + email + '\'' +
                ", location=" + Arrays.toString(getLocation()) + ", gDistance=" + gDistance + '}';
    }
}
