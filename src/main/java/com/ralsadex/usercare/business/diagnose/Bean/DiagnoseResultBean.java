/*
 * Archives one diagnostic run as a string per hardware item plus an overall verdict. setResult
 * writes the outcome's server value into the field for that item. Any non-Success outcome switches
 * mOverallResult to "Failed", and nothing switches it back. The record is keyed by its creation
 * time in milliseconds.
 */
package com.ralsadex.usercare.business.diagnose.Bean;

import com.ralsadex.library.component.db.annotation.Id;

/**
 * <p/>
 * <b>诊断测试结果归档</b>
 * </p><p/>
 */
public class DiagnoseResultBean {
    public String mVibration;
    public String mGravity;
    public String mSpeaker;
    public String mBattery;
    public String mBluetooth;
    public String mCameraFront;
    public String mCameraRear;
    public String mCompass;
    public String mFlash;
    public String mKeys;
    public String mLight;
    public String mMicrophone;
    public String mProximity;
    public String mSDCard;
    public String mSIMCard;
    public String mUSB;
    public String mUSBCharger;
    public String mWIFI;

    /**
     * Starts as "Success" and is changed only by setResult, one way, to "Failed".
     */
    public String mOverallResult = "Success";

    /**
     * Primary key for the database layer; it is the creation time, so two beans built in the same
     * millisecond share a key.
     */
    @Id
    private Long mTime = System.currentTimeMillis();

    /**
     * This must stay below mTime: Java runs field initializers in textual order, and a forward
     * reference by simple name would not compile.
     */
    public String mUserTestTime = String.valueOf(mTime);
    /**
     * A null item or result is ignored entirely, leaving the overall verdict untouched.
     */
    public void setResult(DiagnoseItem item , DiagnoseResult result){
        if(item ==null || result == null){
            return;
        }
        // "NotFound" also counts as a failure here. Setting an item again only overwrites its
        // field: for example, Error followed by Success on Battery leaves mBattery "Success" but
        // keeps mOverallResult "Failed".
        if(!"Success".equals(result.mResultValue)){
            mOverallResult = "Failed";
        }
        // Each of the 18 DiagnoseItem constants has a case. A constant added later without a case
        // would still change the overall verdict but store nothing for itself.
        switch (item){
            case Battery:
                mBattery = result.mResultValue;
                break;
            case Camera_front:
                mCameraFront = result.mResultValue;
                break;
            case Camera_rear:
                mCameraRear = result.mResultValue;
                break;
            case Compass:
                mCompass = result.mResultValue;
                break;
            case Proximity:
                mProximity = result.mResultValue;
                break;
            case Gravity:
                mGravity = result.mResultValue;
                break;
            case SIM_card:
                mSIMCard = result.mResultValue;
                break;
            case SD_card:
                mSDCard = result.mResultValue;
                break;
            case WIFI:
                mWIFI = result.mResultValue;
                break;
            case Keys:
                mKeys = result.mResultValue;
                break;
            case Bluetooth:
                mBluetooth = result.mResultValue;
                break;
            case Light:
                mLight = result.mResultValue;
                break;
            case USB:
                mUSB = result.mResultValue;
                break;
            case Speaker:
                mSpeaker = result.mResultValue;
                break;
            case Vibration:
                mVibration = result.mResultValue;
                break;
            case Microphone:
                mMicrophone = result.mResultValue;
                break;
            case Flash:
                mFlash = result.mResultValue;
                break;
            case USB_charger:
                mUSBCharger = result.mResultValue;
                break;

            default:
                break;
        }
    }
}
