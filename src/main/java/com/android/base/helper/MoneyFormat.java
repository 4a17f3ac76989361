package com.android.base.helper;

import java.util.Locale;

/**
 * Cents to yuan with two decimals, e.g. 150 to "1.50".
 */
public class MoneyFormat {

    public static String format(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }
}
