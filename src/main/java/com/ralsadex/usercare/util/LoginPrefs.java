/*
 * Keeps account login state and network-check bookkeeping in app preferences through PrefsUtils,
 * using fixed key names and the global application context. Each getter reads its key on every
 * call and each setter writes it, so the two halves of a pair must use the same key string. A
 * Token object is only held in memory.
 */
package com.ralsadex.usercare.util;

import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;

/**
 * 用于存储账号登录的偏好数据
 */

public class LoginPrefs {

    /**
     * Set only by setToken and never written to preferences, so it lasts only as long as the
     * process.
     */
    private static Token token;

    public static String getSsoToken(){
        return PrefsUtils.loadPrefString(GlobalContext.getInstance(), "sso_token");
    }

    public static void setSsoToken(String ssoToken){
        PrefsUtils.savePrefString(GlobalContext.getInstance(), "sso_token", ssoToken);
    }

    public static String getUserName(){
        return PrefsUtils.loadPrefString(GlobalContext.getInstance(), "user_name");
    }

    public static void setUserName(String userName){
        PrefsUtils.savePrefString(GlobalContext.getInstance(), "user_name", userName);
    }

    public static String getUserHead(){
        return PrefsUtils.loadPrefString(GlobalContext.getInstance(), "user_head");
    }

    public static void setUserHead(String head){
        PrefsUtils.savePrefString(GlobalContext.getInstance(), "user_head", head);
    }

    public static String getEmail(){
        return PrefsUtils.loadPrefString(GlobalContext.getInstance(), "email");
    }

    public static void setEmail(String email){
        PrefsUtils.savePrefString(GlobalContext.getInstance(), "email", email);
    }


    public static boolean isLoggedIn(){
        // Defaults to false when is_login has never been saved.
        return PrefsUtils.loadPrefBoolean(GlobalContext.getInstance(), "is_login",false);
    }

    public static void setLoggedIn(boolean isLogin){
        PrefsUtils.savePrefBoolean(GlobalContext.getInstance(), "is_login", isLogin);
    }

    public static void setToken(Token tokenObject){
        token = tokenObject;
    }

    /**
     * 距上次联网检测的天数
     */
    public static float getDaysSinceLastCheck(){
        // Values are milliseconds. With no saved time, the default of 0 makes this the whole time
        // since the epoch, which is a very large count.
        long dateNum = System.currentTimeMillis() - PrefsUtils.loadPrefLong(GlobalContext.getInstance(),"last_check_time", 0L);
        // Divides by 86,400,000 ms per day as a float, so 36 hours gives 1.5.
        float day=dateNum/(24*60*60*1000f);
        return day;
    }
    public static void  setLastCheckTime(long checkTime){
        PrefsUtils.savePrefLong(GlobalContext.getInstance(), "last_check_time",checkTime);
    }
    /**
     * 设备检测状态，默认为1
     */
    public static int getCheckDeviceState(String cmdID){
        // The key joins check_device_ with the command id, so id 7 uses check_device_7. Ids that
        // were never saved read as 1.
        return PrefsUtils.loadPrefInt(GlobalContext.getInstance(), "check_device_"+ cmdID, 1);
    }
    public static void setCheckDeviceState(String cmdID,int check_state){
         PrefsUtils.savePrefInt(GlobalContext.getInstance(), "check_device_"+cmdID, check_state);
    }

    /**
     * 记录是否进行过联网检测
     */
    public static boolean isFirstCheck(){
        // Reads true until false has been saved through setFirstCheck.
        return PrefsUtils.loadPrefBoolean(GlobalContext.getInstance(),"first_check",true);
    }
    public static void setFirstCheck(boolean isFirst){
        PrefsUtils.savePrefBoolean(GlobalContext.getInstance(),"first_check",isFirst);
    }

    /**
     * Token保存时间
     */
    public static long getTokenSavedTime(){
       // Returns 0 when no time has been saved.
       return PrefsUtils.loadPrefLong(GlobalContext.getInstance(),"token_saved_last_time",0L);
    }
    public static void setTokenSavedTime(long lastTime){
        PrefsUtils.savePrefLong(GlobalContext.getInstance(), "token_saved_last_time", lastTime);
    }
}
