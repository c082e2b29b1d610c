/*
 * Works out the device's project name and tests it against fixed model strings. getProjectName
 * first reads phone_model through DeviceUtils.getValueFromSd and falls back to the trimmed product
 * name when that is empty. Each is-model method calls it again and compares case-insensitively, so
 * nothing is cached between calls.
 */
package com.ralsadex.usercare.util;

import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;

public class DeviceModelChecker {
    
    /**
     * Prefix for the log line written when the product-name fallback is used.
     */
    private final String tag;
    
    public DeviceModelChecker() {
        tag = "Sam.rivers \n";
    }

    /**
     * The value from getValueFromSd is returned without trimming; only the product-name fallback
     * is trimmed. When both sources are empty, or the fallback is null, that empty or null value
     * is returned and every is-model method answers false.
     */
    public String getProjectName() {
        String projectName = DeviceUtils.getValueFromSd("phone_model", "");
        if (TextUtils.isEmpty(projectName)) {
            projectName = DeviceUtils.getProductName();
            if (!TextUtils.isEmpty(projectName)) {
                // Logged at error level under the BaseCustomize tag whenever the fallback yields a
                // non-empty name.
                NLog.e("BaseCustomize", tag + "projectName is " + projectName);
            }
            if (projectName != null) {
                projectName = projectName.trim();
            }
        }
        return projectName;
    }
    /**
     * Pixi3
     */
    public boolean isPixi3(){
        String getModelStr = getProjectName();
        // True for PIXI3-5 or PIXI3-55 in any letter case, for example "pixi3-55". The emptiness
        // check keeps a null name from reaching equalsIgnoreCase.
        return !TextUtils.isEmpty(getModelStr)&&( getModelStr.equalsIgnoreCase("PIXI3-5")|| getModelStr.equalsIgnoreCase("PIXI3-55"));
    }

    /**
     * Alto5 运动版
     */
    public boolean isAlto5Sporty() {
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("alto5_sporty");
    }

    /**
     * PIXI4_5_4G|Pixi4-5
     */
    public boolean isPixi4_5(){
        String getModelStr = getProjectName();
        // Either of two spellings counts: PIXI4_5_4G or Pixi4-5.
        return !TextUtils.isEmpty(getModelStr)&&( getModelStr.equalsIgnoreCase("PIXI4_5_4G")|| getModelStr.equalsIgnoreCase("Pixi4-5"));
    }

    /**
     * PIXI4_55_3G
     */
    public boolean isPixi4_55(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("PIXI4_55_3G");
    }

    /**
     * Pixi4-4
     */
    public boolean isPixi4_4(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("Pixi4-4");
    }

    /**
     * Pixi4-4
     */
    public boolean isPixi4_4Variant(){
        String getModelStr = getProjectName();
        // Matches the same single name as isPixi4_4, so both methods give the same answer on any
        // device.
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("Pixi4-4");
    }

    /**
     * POP455C
     */
    public boolean isPop455C(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("POP455C");
    }

    /**
     * POP45
     */
    public boolean isPop45(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("POP45");
    }

    /**
     * idol4s
     */
    public boolean isIdol4s(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("idol4s");
    }

    /**
     * idol4
     */
    public boolean isIdol4(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("idol4");
    }

    public boolean isShine() {
        String getModelStr = getProjectName();
        // Any of three names matches: shine_lite, shine_4g or shine_plus.
        return !TextUtils.isEmpty(getModelStr) && (getModelStr.equalsIgnoreCase("shine_lite") ||
                getModelStr.equalsIgnoreCase("shine_4g") ||
                getModelStr.equalsIgnoreCase("shine_plus"));
    }

    /**
     * pixi4-35
     */
    public boolean isPixi4_35(){
        String getModelStr = getProjectName();
        return !TextUtils.isEmpty(getModelStr)&& getModelStr.equalsIgnoreCase("PIXI4-35");
    }
}
