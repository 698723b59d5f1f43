/*
 * A single shared event bus that also carries debug output. Each debug call joins the message and
 * the throwable's stack trace into one text, posts it as an event, then logs at info level without
 * a throwable or at error level with one. The shared instance is created lazily under a class lock
 * and registers the subscriber before any caller receives it.
 */
package com.cyrenex.android.common.eventbus;

import android.text.TextUtils;

import com.cyrenex.android.common.util.Ulog;
import com.qx.wz.external.eventbus.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PopEventBus extends EventBus {
    private static PopEventBus defaultInstance;

    private PopEventBus() {
        super();
    }

    public static void debug(String msg) {
        debug(msg, null);
    }

    public static void debug(String msg, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        // An empty message adds no line, so a throwable-only call posts just the stack trace.
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg).append("\n");
        }
        if (null != throwable) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            sb.append(sw.toString());
        }
        // event type 1 carries debug output
        getDefault().post(new PopEvent(1, sb.toString()));
        if (null == throwable) {
            Ulog.i("PopEventBus", msg);
        } else {
            Ulog.e("PopEventBus", msg, throwable);
        }
    }

    public static void debug(Throwable throwable) {
        debug(null, throwable);
    }

    public static PopEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (PopEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new PopEventBus();
                    // Registering inside the lock attaches the subscriber once, when the instance
                    // is first created.
                    defaultInstance.register(PopEventSubscriber.getInstance());
                }
            }
        }
        return defaultInstance;
    }
}
