package com.ralsadex.library.common.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Keys derived from strings.
 */
public class KeyGenerator {

    /**
     * @return the lower-case hex MD5 of s
     */
    public static String generateMD5(String s) {
        return DigestUtils.md5Hex(s);
    }
}
