/*
 * Holds static string checks: a mainland mobile-number test, a blank test that ignores surrounding
 * whitespace, and a first-regex-match lookup.
 */
package com.iflytek.cyber.car.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Anchored and used with matches(), so "13800000000" passes while "+8613800000000",
     * "12800000000" or a 12-digit string fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 中国大陆手机号：1 开头、第二位 3-9、共 11 位数字
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isNull(String text) {
        return text == null || TextUtils.isEmpty(text.trim());
    }

    /**
     * 返回第一个匹配的内容，没有匹配时返回 null
     */
    public static String matchOne(String regex, String input) {
        if (input == null) {
            return null;
        }
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException to the caller. find() returns the first match anywhere in the
        // input, not only at its start.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher.group() : null;
    }
}
