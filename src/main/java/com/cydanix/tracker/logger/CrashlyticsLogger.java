package com.cydanix.tracker.logger;

import android.util.Log;

/**
 * Logs handled exceptions, so they show up in the crash reports' log.
 */
public class CrashlyticsLogger {

    private CrashlyticsLogger() {
    }

    public static void log(String tag, Throwable throwable) {
        Log.e(tag, throwable.getMessage(), throwable);
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
