/*
 * Shows a toast either directly on the calling thread or by posting it to a given Handler's
 * thread. Direct toasts are long, and posted toasts are short.
 */
package com.cyrenex.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String message) {
        showToast(context, message, null);
    }

    public static void showToast(final Context context, final String message, final Handler handler) {
        if (null == handler) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            // The Handler's thread must have a Looper for the posted toast to show.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
