/*
 * Computes hex digests with MessageDigest and checks whether the app runs under the system shared
 * user ID. Strings are encoded as UTF-8 and passed to hashBytes, which gets a digest for the named
 * algorithm and hands it to digestToHex; an unknown algorithm name returns null instead of
 * throwing.
 */
package com.ralsadex.account.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {
    private static final String ALGORITHM_MD5 = "MD5";
    private static final String ALGORITHM_SHA1 = "SHA-1";

    private static String md5(String string) {
        return hashString(ALGORITHM_MD5, string);
    }

    private static String hashString(String algorithm, String input) {
        // Fixing UTF-8 makes the digest independent of the platform's default charset.
        return hashBytes(algorithm, input.getBytes(Charset.forName("UTF-8")));
    }

    public static String hashBytes(String algorithm, byte[] bytes) {
        try {
            MessageDigest hash = MessageDigest.getInstance(algorithm);
            return digestToHex(hash, bytes);
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    private static String digestToHex(MessageDigest digest, byte[] bytes) {
        digest.update(bytes);
        byte[] digestBytes = digest.digest();
        StringBuilder builder = new StringBuilder();

        // Each byte becomes two lowercase hex characters, high nibble first, and the 0xf mask
        // drops sign extension: byte -91 (0xA5) gives "a" then "5", and 0x0F gives "0f". The
        // result is twice the digest length, so 32 characters for MD5 and 40 for SHA-1.
        for (byte b : digestBytes) {
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString((b >> 0) & 0xf));
        }
        return builder.toString();
    }

    private static String sha1OfBytes(byte[] data) {
        return hashBytes(ALGORITHM_SHA1, data);
    }

    /**
     * 判断app进程的uid是否为 SharedUserId.SHARED_USER_UID_SYSTEM（仅在 SDK_INT > 21 时检查）
     */
    public static boolean isSharedSystemUid(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT > 21) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Any failure here, including a missing package, is caught and leaves result
                // false.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    // A null sharedUserId makes equals return false.
                    result = "android.uid.system".equals(packageInfo.sharedUserId);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static String sha1(String data) {
        return hashString(ALGORITHM_SHA1, data);
    }

}
