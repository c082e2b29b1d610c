package com.ralsadex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地持久化类
 */
public class PreferenceUtils {

    /**
     * 保存String 类型值
     *
     * @param context 上下文
     * @param key     的名字
     * @param value   的值
     * @return true 添加成功，反之失败
     */
    public static boolean saveString(Context context, String key, String value) {
        // Every accessor uses the same private file, usercenter. A key must be read back with the
        // type it was written with, or SharedPreferences throws ClassCastException.
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, so the caller waits
        // for the disk.
        return editor.commit();
    }

    /**
     * 保存String 类型值
     *
     * @param context 上下文
     * @param key     的名字
     * @param value   的值
     * @return true 添加成功，反之失败
     */
    public static boolean saveStringValue(Context context, String key,
                                          String value) {
        // Behaves exactly like saveString.
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 根据key值取出String 类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        // A missing key gives an empty string.
        return sp.getString(key, "");
    }

    /**
     * 根据key值取出String 类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static String getStringWithDefault(Context context, String key,
                                              String defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        return sp.getString(key, defaultvalue);
    }

    /**
     * 根据key值取出long类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static long getLong(Context context, String key,
                               long defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        return sp.getLong(key, defaultvalue);
    }

    /**
     * 保存 int类型
     *
     * @param context 上下文
     * @param key     的名字
     * @param value   保存的值
     * @return true 添加成功，反之失败
     */
    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 保存 boolean类型
     *
     * @param context 上下文
     * @param key     的名字
     * @param value   的值
     * @return true 添加成功，反之失败
     */
    public static boolean saveBoolean(Context context, String key,
                                      boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 根据key取出 boolean类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        // A missing key gives false.
        return sp.getBoolean(key, false);
    }
    public static boolean getBooleanWithDefault(Context context, String key,boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }


    /**
     * 根据key取出int 类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        // A missing key gives 0, which cannot be told apart from a stored 0; use getIntWithDefault
        // to tell them apart.
        return sp.getInt(key, 0);
    }

    /**
     * 根据key取出int 类型的值
     *
     * @param context 上下文
     * @param key     的名字
     * @return 保存的值
     */
    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "usercenter", Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        // apply writes asynchronously and reports nothing, unlike the save methods, which return
        // the commit result.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("usercenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // Asynchronous like saveLong, with no result to check.
        editor.apply();
    }
}
