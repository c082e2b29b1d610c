package com.ralsadex.framework.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * @return the bytes as lower-case hex, two digits each; empty for null
     */
    public static String bytesToHexes(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
