package com.ralsadex.framework.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5 {

    /**
     * @return the 16-byte MD5 digest of s in the given charset
     */
    public static byte[] encode(String s, String charset) throws UnsupportedEncodingException {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(charset));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
