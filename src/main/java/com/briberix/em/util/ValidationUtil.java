/*
 * Tells whether a string is exactly 11 digits beginning with 1; null gives false.
 */
package com.briberix.em.util;

import java.util.regex.Pattern;

public class ValidationUtil {
    //中国大陆手机号：1开头的11位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
