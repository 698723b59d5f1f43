/*
 * Reports an error by logging the message and the throwable under one tag, then showing a short
 * toast with the combined text; init must run first, since the toast uses the stored context.
 */
package com.cyrenex.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ErrorHandler {
    private static String LOG_TAG = "POP_ERROR";
    private static Context context;

    public static void handleError(String errorMessage) {
        ErrorHandler.handleError(errorMessage, null);
    }

    public static void handleError(String errorMessage, Throwable t) {
        String errorStr = "Error";
        if (errorMessage != null) {
            Ulog.w(LOG_TAG, errorMessage);
            errorStr = errorMessage;
        }

        if (t != null) {
            Ulog.w(LOG_TAG, t);
            // With message "Timeout" and an exception whose message is null, the toast reads
            // "Timeout:null".
            errorStr += ":" + t.getMessage();
        }

        // The toast is shown on the main thread, whichever thread reports the error.
        String text = errorStr;
        // errorStr is reassigned above, so the lambda captures the final copy text instead.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());

    }

    public synchronized static void init(Context context) {
        // Only the application context is kept, so passing an activity does not keep that activity
        // referenced here.
        ErrorHandler.context = context.getApplicationContext();
    }

}
