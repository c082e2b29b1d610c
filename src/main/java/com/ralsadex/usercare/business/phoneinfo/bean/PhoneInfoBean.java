/*
 * Holds one device detail as a name and value string pair and implements Serializable so instances
 * can be written with Java serialization.
 */
package com.ralsadex.usercare.business.phoneinfo.bean;

import java.io.Serializable;

/**
 * 
 * Device detailed information entity class
 *
 */
public class PhoneInfoBean implements Serializable{
    /**
     * Fixes the serialized form's version so saved instances still read back after compatible
     * class changes.
     */
    private static final long serialVersionUID = 8160835465517680720L;
    private String mInfoItemName;// Configuration item name
    private String mInfoItemValue;// configuration item value
    
    /**
     * Leaves name and value null until the setters run.
     */
    public PhoneInfoBean(){}
    
    public PhoneInfoBean(String name,String value){
        this.mInfoItemName = name;
        this.mInfoItemValue = value;
    }

    public String getName() {
        return mInfoItemName;
    }

    public void setName(String name) {
        this.mInfoItemName = name;
    }

    public String getValue() {
        return mInfoItemValue;
    }

    public void setValue(String value) {
        this.mInfoItemValue = value;
    }

}
