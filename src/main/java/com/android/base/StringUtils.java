package com.android.base;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /**
     * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
     */
    public static boolean isPhoneNumber(CharSequence text) {
        return text != null && text.toString().matches("1[3-9]\\d{9}");
    }

    /**
     * Text longer than maxLength is cut to maxLength characters and ends with suffix; null gives
     * nullText.
     */
    public static String truncateWith(String text, int maxLength, String suffix, String nullText) {
        if (text == null) {
            return nullText;
        }
        return text.length() > maxLength ? text.substring(0, maxLength) + suffix : text;
    }

    public static boolean contentEquals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().contentEquals(b);
    }
}
