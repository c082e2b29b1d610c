package com.ralsadex.base.utils;

import com.ralsadex.usercare.util.PhoneUtils;

/**
 * 校验工具类
 */

public class ValidationUtils {
    /**
     * @param mobiles 待校验字符串
     * @return 合法返回true，反之非法
     * @deprecated 使用 {@link PhoneUtils#isValidEmail(String)}替代
     */
    @Deprecated
    public static boolean isValidString(String mobiles) {
        return PhoneUtils.isValidEmail(mobiles);
    }


    /**
     * Zero counts as non-negative, so this is true only when both values are at least 0.
     */
    public static boolean areNonNegative(int x, int y) {
        return x >= 0 && y >= 0;
    }
}
