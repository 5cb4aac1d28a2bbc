package com.aphidmobile.utils;

import android.util.Log;

/**
 * Stand-in for the page-flip library's logger, which is not served here.
 */
public class AphidLog {
    public static void d(String format, Object... args) {
        Log.d("AphidLog", String.format(format, args));
    }
}
