package com.ralsadex.usercare.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.settings.SettingConsts;
import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.usercare.app.AppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * What the app needs to know of the device and its build: identity and versions, locale and
 * screen, installed apps, and the modes that choose servers and regional variants. The modes come
 * from the device's system properties (ro.oem.tag: "china", "la", "regular") and from the settings
 * file (test_mode, the feature flags).
 */
public final class DeviceUtils {

    private static final Set<String> LA_COUNTRIES = new HashSet<String>(Arrays.asList(
            "MX", "GT", "SV", "HN", "NI", "CR", "PA", "CU", "DO", "PR", "CO", "VE", "EC", "PE", "BO",
            "CL", "AR", "UY", "PY", "BR"));

    private static final Set<String> NA_COUNTRIES = new HashSet<String>(Arrays.asList("US", "CA"));

    private DeviceUtils() {
    }

    private static Context context() {
        return GlobalContext.getInstance();
    }

    private static boolean settingFlag(String key) {
        return "true".equalsIgnoreCase(SettingUtility.getStringSetting(key));
    }

    private static String oemTag() {
        return SystemPropertyReader.getSystemPropertyOrDefault("ro.oem.tag", "");
    }

    private static String country() {
        return LocaleUtils.getLocale().getCountry().toUpperCase();
    }

    // ---- servers and modes

    /**
     * @return true when the app talks to the test servers
     */
    public static boolean isTestMode() {
        return settingFlag("test_mode");
    }

    public static boolean isTestEnv() {
        return isTestMode();
    }

    public static boolean isTestEnvironment() {
        return isTestMode();
    }

    public static boolean isTestServer() {
        return isTestMode();
    }

    /**
     * @return true for a debuggable build of the app
     */
    public static boolean isDebugMode() {
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinaVersion() {
        return "china".equalsIgnoreCase(oemTag());
    }

    public static boolean isChinaMode() {
        return isChinaVersion();
    }

    public static boolean isOverseasVersion() {
        return !isChinaVersion();
    }

    /**
     * @return true when the user's locale is in China
     */
    public static boolean isChinaRegion() {
        return "CN".equals(country());
    }

    /**
     * @return true when the user's locale is in Latin America
     */
    public static boolean isLaRegion() {
        return LA_COUNTRIES.contains(country());
    }

    public static boolean isLaCountry() {
        return isLaRegion();
    }

    public static boolean isRegionOne() {
        return isLaRegion();
    }

    /**
     * @return true for a build made for Latin America
     */
    public static boolean isLaDevice() {
        return "la".equalsIgnoreCase(oemTag());
    }

    public static boolean isLaModel() {
        return isLaDevice();
    }

    public static boolean isLaBuild() {
        return isLaDevice();
    }

    public static boolean isRegionTwo() {
        return isLaDevice();
    }

    public static boolean isNaRegion() {
        return NA_COUNTRIES.contains(country());
    }

    public static boolean isRegularDevice() {
        return "regular".equalsIgnoreCase(oemTag());
    }

    public static boolean isTablet() {
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isSmallScreen() {
        return (context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isRestrictedBuild() {
        return settingFlag("restricted_build");
    }

    public static boolean isIdol4Series() {
        DeviceModelChecker checker = new DeviceModelChecker();
        return checker.isIdol4() || checker.isIdol4s();
    }

    public static boolean isTargetDevice() {
        String product = getProductName();
        return product != null && product.toLowerCase().contains("pixi");
    }

    public static boolean isSyncSupported() {
        return settingFlag("sync_supported");
    }

    public static boolean isChatSupported() {
        return settingFlag("chat_supported");
    }

    public static boolean useFaqMenuColor() {
        return settingFlag("faq_menu_color");
    }

    public static boolean isTclBrand() {
        return "tcl".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * @return true when usage is reported to analytics
     */
    public static boolean isSupported(Context context) {
        return settingFlag("analytics_enabled");
    }

    public static boolean isEcardSupported(Context context) {
        return FeatureSwitches.isEwarrantyDisplayEnabled();
    }

    // ---- device and app

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getProductModel() {
        return Build.PRODUCT;
    }

    public static String getProductName() {
        return SystemPropertyReader.getProductName();
    }

    /**
     * @return the value under key in the properties file of the app's properties directory
     */
    public static String getValueFromSd(String key, String def) {
        File file = new File(AppEnvironment.getDirPath(DirType.properties), "device.properties");
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            return def;
        }
        return properties.getProperty(key, def);
    }

    public static String getImsi() {
        return AppEnvironment.getSubscriberId();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * @return the start of the app's update APK name
     */
    public static String getApkNamePrefix() {
        return "UserCare";
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // ---- locale

    /**
     * @return the app's language code, such as "en"
     */
    public static String getLanguage() {
        return LocaleUtils.getLocale().getLanguage();
    }

    /**
     * @return the language the FAQ is asked in, one of {@link #getFaqLanguages()} when it has one
     */
    public static String getCurrentLanguage() {
        return getLanguage();
    }

    /**
     * @return the languages that the FAQ is written in (setting faq_languages)
     */
    public static Set<String> getFaqLanguages() {
        Set<String> languages = new HashSet<String>();
        String value = SettingUtility.getStringSetting("faq_languages");
        if (!TextUtils.isEmpty(value)) {
            for (String language : value.split(",")) {
                languages.add(language.trim());
            }
        }
        return languages;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(LocaleUtils.getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRightToLeft() {
        return isRtl();
    }

    // ---- screen

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getViewScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    // ---- other apps

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /**
     * @return true when the package's process is in the foreground
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAppVisible(Context context, String packageName) {
        return isAppInForeground(context, packageName);
    }

    /**
     * @return the app's icon, or null when it is not installed
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the activity's icon, or null when it is not installed
     */
    public static Drawable getActivityIcon(Context context, String packageName, String className) {
        try {
            return context.getPackageManager().getActivityIcon(new ComponentName(packageName, className));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void launchActivity(String packageName, String className, Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        activity.startActivity(intent);
    }

    public static void openWebPage(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(String address, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkHelper.sharedHelper().isNetworkAvailable();
    }

    // ---- servers

    /**
     * @return the app's server, which the survey page's path is put under
     */
    public static String getServerUrl() {
        return SettingUtility.getStringSetting(SettingConsts.BASE_URL);
    }

    /**
     * @return the prefix of the pages the app's WebViews may load
     */
    public static String getBaseUrl() {
        return getServerUrl();
    }

    /**
     * @return the setting of the app version check
     */
    public static Setting getVersionSetting() {
        return SettingUtility.getSetting("getVersions");
    }

    /**
     * @return the icon URL of the country, or null when the list has none
     */
    public static String getCountryIconUrl(String country, Map<String, String> urls) {
        return urls == null || country == null ? null : urls.get(country);
    }

    /**
     * @return the push registration id the server gave, or null
     */
    public static String getRegistrationId(Context context) {
        return PrefsUtils.loadPrefString(context, "registration_id");
    }

    /**
     * @return the push token last saved, or null
     */
    public static String getSavedPushToken(Context context) {
        return PrefsUtils.loadPrefString(context, "registorId");
    }
}
