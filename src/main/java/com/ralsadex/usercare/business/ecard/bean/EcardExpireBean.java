/*
 * Holds a warranty lookup reply: a numeric result code with its description, plus an IMEI, a
 * warranty status and an expiry string, all exposed by getters and setters. toString joins the
 * five values into one brace-wrapped line.
 */
package com.ralsadex.usercare.business.ecard.bean;

public class EcardExpireBean {
    /**
     * resultCode is a primitive int, so it reads 0 when never set, unlike the String fields, which
     * stay null.
     */
    private int resultCode;
    private String resultDesc;
    private String ImeiCode;
    private String WarrantyStatus;
    private String WarrantyExpireOn;

    public String getImeiCode() {
        return ImeiCode;
    }

    public void setImeiCode(String imeiCode) {
        // The field names start with a capital letter and the parameters are lower-case, so these
        // assignments need no this prefix.
        ImeiCode = imeiCode;
    }

    public String getWarrantyStatus() {
        return WarrantyStatus;
    }

    public void setWarrantyStatus(String warrantyStatus) {
        WarrantyStatus = warrantyStatus;
    }

    public String getWarrantyExpireOn() {
        return WarrantyExpireOn;
    }

    public void setWarrantyExpireOn(String warrantyExpireOn) {
        WarrantyExpireOn = warrantyExpireOn;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    @Override
    public String toString() {
        return "{" +
                "resultCode: " + resultCode +
                "; resultDesc: " + resultDesc +
                "; ImeiCode: " + ImeiCode +
                "; WarrantyStatus: " + WarrantyStatus +
                "; WarrantyExpireOn: " + WarrantyExpireOn +
                '}';
    }
}
