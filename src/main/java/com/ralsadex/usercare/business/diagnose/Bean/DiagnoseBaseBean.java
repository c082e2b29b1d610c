/*
 * Takes a snapshot of the device when constructed: IMEI, cu flag, software version, root status,
 * RAM and ROM usage as percentage strings, hardware, user id and country. Every value is read once
 * in the constructor from the app's helper classes and stored in a public field. The object
 * therefore describes the device at the moment it was built, and can be serialized or printed with
 * toString.
 */
package com.ralsadex.usercare.business.diagnose.Bean;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.account.sdkapi.User;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.util.DeviceFeatureUtil;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.EcardUtils;

import java.io.Serializable;

/**
 * <p/>
 * <b>手机基本信息</b>
 * </p><p/>
 * 1. 内存<br/>
 * 2. 存储空间<br/>
 * 3. 机型<br/>
 */
public class DiagnoseBaseBean implements Serializable {

    public String imei;

    public String cu;

    public String swVersion;

    public int rootStatus;

    public String ramPercent;

    public String romPercent;

    public String hardware;

    public String userId;

    public String country;

    public DiagnoseBaseBean(Context context) {
        DeviceInfoHelper phoneUtils = new DeviceInfoHelper(context);
        imei = AppEnvironment.getImei();
        cu = phoneUtils.getTctCureFlag();
        swVersion = phoneUtils.getSoftwareVersion(context);

        rootStatus = DeviceFeatureUtil.getRootStatus();

        // Calculate percent
        ramPercent = (DeviceFeatureUtil.getCurrentRam(context) * 100L / DeviceFeatureUtil.getTotalRam()) + "%";
        // The current amount is multiplied by 100 before dividing by the total, and "%" is
        // appended; for example, a current value of 3 against a total of 4 gives 300 / 4 = 75,
        // stored as "75%". RAM is computed the same way on the line above.
        romPercent = (DeviceFeatureUtil.getCurrentRom() * 100L / DeviceFeatureUtil.getTotalRom()) + "%";

        hardware = DeviceFeatureUtil.getHardware();

        // Depends on getUserId below, which prefers the signed-in user's email and falls back to a
        // device account name.
        userId = getUserId(context);
        country = AppEnvironment.getCountry();
    }

    @Override
    public String toString() {
        // The cu field is printed under the label cuRef.
        return "DiagnoseBaseBean{" +
                "imei='" + imei + '\'' +
                ", cuRef='" + cu + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", rootStatus=" + rootStatus +
                ", ramPercent='" + ramPercent + '\'' +
                ", romPercent='" + romPercent + '\'' +
                ", hardware='" + hardware + '\'' +
                ", userId='" + userId + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * Returns the account user's email when it is non-empty, otherwise the first device account
     * name ending in "gmail.com". If neither matches, it returns whatever userId still holds: ""
     * when getUserInfo threw, or null when it returned a null email.
     */
    private String getUserId(Context context){
        String userId = "";

        // The accounts are fetched before the try block, so the fallback still has them when
        // getUserInfo fails.
        Account[] accounts = EcardUtils.getAccounts(context);
        // Any exception here is caught and logged, and userId keeps its previous value. A null
        // user also lands here, because reading user.email throws a NullPointerException.
        try {
            User user = UiAccountHelper.getUserInfo(context);
            userId = user.email;
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e("zc", "getacount: " + e.getMessage());
        }
        // Takes the first account whose name ends with "gmail.com". A null accounts array
        // skips the loop.
        if (TextUtils.isEmpty(userId)) {
            if (accounts != null) {
                for (int i = 0; i < accounts.length; i++) {
                    if (!TextUtils.isEmpty(accounts[i].name)
                            && accounts[i].name.endsWith("gmail.com")) {
                        userId = accounts[i].name;
                        break;
                    }
                }
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so a null email also triggers the account
        // fallback above.
        return userId;

    }
}
