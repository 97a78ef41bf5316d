/*
 * Null-tolerant string helpers: emptiness tests, the text before a separator, joining, and regex
 * checks for account input. Every check method returns false for null.
 */
package com.mg.usercentersdk.util.mix;

import java.util.regex.Pattern;

public class StringUtil {

    /** 用户名: 字母、数字和下划线 */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]+$");
    /** 密码: 可见的 ASCII 字符, 不含空格 */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    /** 大陆手机号: 1 开头的 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrWhiteSpace(String value) {
        // trim only strips characters up to U+0020, so a string made only of full-width spaces
        // does not count as blank.
        return value == null || value.trim().isEmpty();
    }

    /**
     * 第一个分隔符之前的文字: ("1.0", ".") 得到 "1"; 没有分隔符时为整个文字。
     */
    public static String getFirstName(String value, String separator) {
        int index = value.indexOf(separator);
        // An empty separator is found at index 0, which gives "".
        return index < 0 ? value : value.substring(0, index);
    }

    public static String join(String separator, Object[] items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // A null item is appended as "null", and an empty array gives "".
            builder.append(items[i]);
        }
        return builder.toString();
    }

    public static boolean checkUserName(String value) {
        // The + in each pattern means the empty string never matches.
        return value != null && USER_NAME.matcher(value).matches();
    }

    public static boolean checkPassword(String value) {
        return value != null && PASSWORD.matcher(value).matches();
    }

    public static boolean checkEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }

    public static boolean isMobileNumber(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }
}
