package com.cm.base.infoc.util;

import android.util.Log;

/**
 * Debug log of the reporting SDK.
 */
public final class Logger {
    private static final String TAG = "infoc";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
