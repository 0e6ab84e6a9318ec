/*
 * Thin static wrappers over android.util.Log for errors and warnings. The format variants build
 * the message with String.format in the default locale before logging, so a bad format string
 * throws instead of logging.
 */
package com.lorvidor.android.keyboard.utils;

import android.util.Log;

/**
 * Error and warning logging through android.util.Log; the format variants use String.format.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, String.format(format, args), t);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
