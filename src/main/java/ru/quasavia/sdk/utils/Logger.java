/*
 * Writes SDK log lines under one tag: messages at debug level, throwables as warnings.
 */
package ru.quasavia.sdk.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "QuasaviaSdk";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }
}
