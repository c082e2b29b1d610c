package com.ralsadex.usercare.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.SDCardUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device's hardware has, and its memory, storage and network figures, as the diagnosis
 * and the requests need them.
 */
public final class DeviceFeatureUtil {

    private DeviceFeatureUtil() {
    }

    private static Context context() {
        return GlobalContext.getInstance();
    }

    private static boolean hasFeature(String feature) {
        return context().getPackageManager().hasSystemFeature(feature);
    }

    private static boolean hasSensor(int type) {
        SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(type) != null;
    }

    public static boolean hasVibrator() {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public static boolean hasGravitySensor() {
        return hasSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static boolean hasLightSensor() {
        return hasSensor(Sensor.TYPE_LIGHT);
    }

    public static boolean hasCompass() {
        return hasSensor(Sensor.TYPE_ORIENTATION);
    }

    public static boolean hasProximitySensor() {
        return hasSensor(Sensor.TYPE_PROXIMITY);
    }

    public static boolean hasFrontCamera() {
        return hasFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasFlash() {
        return hasFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasSpeaker() {
        return hasFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
    }

    public static boolean hasSimCard() {
        return hasFeature(PackageManager.FEATURE_TELEPHONY) && SystemPropertyReader.isSimSlotSupported();
    }

    public static boolean hasSdCard() {
        return SDCardUtils.isExternSDcardMounted();
    }

    /**
     * @return true where the device's keys are tested with the full-keyboard test: the keypad test
     *         is switched on and the device has a hardware QWERTY keyboard
     */
    public static boolean supportsAllKeysDiagnose() {
        return FeatureSwitches.isKeypadTestEnabled()
                && context().getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /**
     * @return true when an su binary is on the device
     */
    public static boolean isDeviceRooted() {
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/vendor/bin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 1 when the device is rooted, else 0
     */
    public static int getRootStatus() {
        return isDeviceRooted() ? 1 : 0;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * @return the RAM in use, in bytes
     */
    public static long getCurrentRam(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return Math.max(0, info.totalMem - info.availMem);
    }

    /**
     * @return the total RAM in bytes, at least 1
     */
    public static long getTotalRam() {
        return Math.max(1, memoryInfo(context()).totalMem);
    }

    /**
     * @return the internal storage in use, in bytes
     */
    public static long getCurrentRom() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getTotalBytes() - fs.getAvailableBytes();
    }

    /**
     * @return the internal storage's size in bytes, at least 1
     */
    public static long getTotalRom() {
        return Math.max(1, new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    /**
     * @return the "Hardware" line of /proc/cpuinfo, else the build's hardware name
     */
    public static String getHardware() {
        String hardware = new DeviceInfoHelper(context()).readCpuInfo()[1].trim();
        return hardware.isEmpty() ? android.os.Build.HARDWARE : hardware;
    }

    /**
     * @return the Wi-Fi interface's MAC address as "aa:bb:..", or "" when it can't be read
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interface list
        }
        return "";
    }

    /**
     * @return the type of the active network ("WIFI", "MOBILE", ...), or "NONE"
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
