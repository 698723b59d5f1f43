/*
 * Wraps android.util.Log so that nothing is logged unless isDebug is true. The flag is static,
 * shared by all callers, and false by default.
 */
package com.cyrenex.android.common.util;

import android.util.Log;

public class Ulog {

    /**
     * Set this to true at startup to enable every level. Changing it affects all later calls
     * immediately.
     */
    public static boolean isDebug = false;

    public static void d(String TAG, String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    /**
     * Uses the fixed tag "QX_SERVER".
     */
    public static void e(String msg) {
        if (isDebug)
            Log.e("QX_SERVER", msg);
    }

    public static void e(String TAG, String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (isDebug)
            Log.e(TAG, msg, tr);
    }

    public static void i(String TAG, String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void v(String TAG, String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    public static void w(String TAG, Throwable tr) {
        if (isDebug)
            Log.w(TAG, tr);
    }

    public static void w(String TAG, String msg) {
        if (isDebug)
            Log.w(TAG, msg);
    }

    public static void w(String TAG, String msg, Throwable tr) {
        if (isDebug)
            Log.w(TAG, msg, tr);
    }
}
