/*
 * Static file helpers: getFileSizeKb turns File.length into KB or MB, and fileExists tests a File.
 */
package com.ralsadex.base.utils;

import java.io.File;

/**
 * 文件大小、是否存在判断等功能
 */

public class FileUtils {

    private static String logTag = FileUtils.class.getSimpleName();
    private static String encoding = "UTF-8";

    /**
     * 路径操作结果
     */
    public enum PathStatus {
        SUCCESS, // 成功

        EXITS, // 代表已经存在

        ERROR // 错误
    }

    /**
     * 返回文件大小，单位KB；不小于1024KB时单位为MB
     */
    public static float getFileSizeKb(String filePath) {
        File file = new File(filePath);
        float fileMbSize = 0;
        if (file != null && file.exists()) {
            // A missing file gives 0. For example, 512 bytes gives 0.5 (KB), while 3,145,728 bytes
            // reach 3072 and are divided again to give 3.0 (MB).
            fileMbSize = file.length() / 1024f;
            if (fileMbSize >= 1024) {
                fileMbSize = fileMbSize / 1024f;
            }
        }
        return fileMbSize;
    }

    /**
     * file为null时返回true
     */
    public static boolean fileExists(File file) {
        boolean result = false;
        try {
            if (file != null) {
                if (file.exists()) {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            // If exists throws, false is returned.
            result = false;
        }
        return result;
    }
}
