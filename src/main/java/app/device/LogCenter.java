/*
 * Turns device warnings into text, keeps a rolling log of them for the UI and announces the latest
 * one repeatedly on the "voice" event channel. showWarning maps a ShortPair to a string resource.
 * setLastMessage then restarts the repeat cycle, and appendLog adds a timestamped line and
 * publishes a newest-first copy through logLiveData. Repeats are driven by what-0 messages to
 * LogHandler on the main looper every 10 seconds, counted in messageCount against limit. All state
 * is static and shared through the single instance.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;

import device.protocol.ShortPair;

import java.util.ArrayList;
import java.util.List;

import com.ixdenix.ags.R;
import ui.FormatUtils;

public final class LogCenter {
    public static final LogCenter instance = new LogCenter();

    private LogCenter() {
    }

    /**
     * Receives a fresh reversed snapshot on each append; postValue lets appendLog run on any
     * thread.
     */
    private static final MutableLiveData<List<String>> logLiveData = new MutableLiveData<>();
    private static final List<String> logLines = new ArrayList<>();
    private static String lastMessage = "";
    private static int messageCount;

    private static final int limit = 3;
    private static LogHandler handler = new LogHandler();

    private static final class LogHandler extends Handler {
        public LogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(msg, "msg");
            // Worked trace: setLastMessage announces at 0 s with count 0. Messages at 10, 20, 30
            // and 40 s see counts 0 to 3 and re-announce, and the one at 50 s sees 4 and ends the
            // cycle, so a warning is spoken five times in all.
            if (getMessageCount() <= getLimit()) {
                instance.enqueueLog(getLastMessage());
            } else {
                // Resetting the count here leaves the handler idle until the next setLastMessage.
                getHandler().removeMessages(0);
                messageCount = 0;
            }
        }
    }

    private void appendLog(String content) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(content, "")) {
            return;
        }
        String time = FormatUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss");
        // Removing before adding holds the list at 501 lines once it is full, dropping the oldest
        // first.
        if (logLines.size() > 500) {
            logLines.remove(0);
        }
        logLines.add(time + "\r\n" + content);

        // A separate copy is published so observers get a stable newest-first list while logLines
        // keeps oldest-first order.
        List<String> tempList = new ArrayList<>();
        tempList.addAll(logLines);

        java.util.Collections.reverse(tempList);
        logLiveData.postValue(tempList);
    }

    private void enqueueLog(String text) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(text, "")) {
            return;
        }

        EventBus.instance.postVoiceEvent(text);
        handler.sendEmptyMessageDelayed(0, (long) 10000);
        messageCount++;
    }

    private void setLastMessage(String lastMessage2) {
        // Cancelling first means that any new warning, even an empty one, stops the repeats of the
        // previous message.
        handler.removeMessages(0);
        if (kotlin.jvm.internal.Intrinsics.areEqual(lastMessage2, "")) {
            return;
        }
        lastMessage = lastMessage2;
        // Announces now and schedules the first repeat, which handleMessage then continues.
        EventBus.instance.postVoiceEvent(lastMessage2);
        messageCount = 0;
        handler.sendEmptyMessageDelayed(0, (long) 10000);
    }

    public final void showWarning(Context context, ShortPair warn) {
        String logPayload;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(warn, "warn");
        switch (warn.first) {
            case 0x01:
                logPayload = context.getString(R.string.warnType1);
                break;
            case 0x02:
                logPayload = context.getString(R.string.warnType2);
                break;
            case 0x03:
                logPayload = context.getString(R.string.warnType3);
                break;
            case 0x04:
                logPayload = context.getString(R.string.warnType4);
                break;
            case 0x05:
                logPayload = context.getString(R.string.warnType5);
                break;
            case 0x06:
                logPayload = context.getString(R.string.warnType6);
                break;
            case 0x07:
                logPayload = context.getString(R.string.warnType7);
                break;
            case 0x08:
                logPayload = context.getString(R.string.warnType8);
                break;
            case 0x33:
                // For these two types, second must be 0 or 1. Any other state yields an empty
                // payload, which silences the current repeats without logging or announcing
                // anything.
                if (warn.second == 0) {
                    logPayload = context.getString(R.string.warnType51State0);
                } else if (warn.second != 1) {
                    logPayload = "";
                } else {
                    logPayload = context.getString(R.string.warnType51State1);
                }

                break;
            case 0x34:
                if (warn.second == 0) {
                    logPayload = context.getString(R.string.warnType52State0);
                } else if (warn.second != 1) {
                    logPayload = "";
                } else {
                    logPayload = context.getString(R.string.warnType52State1);
                }

                break;
            default:
                // Unknown types are logged and announced as the raw number, e.g. type 9 gives
                // "type:9".
                logPayload = "type:" + warn.first;
                break;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(logPayload, "when (warn.warn_type.toI\u2026arn.warn_type}\"\n        }");
        setLastMessage(logPayload);
        appendLog(logPayload);
    }

    public final MutableLiveData<List<String>> getLogLiveData() {
        return logLiveData;
    }

    /**
     * Returns the live list, not a copy; a caller that changes it alters what the next append
     * publishes.
     */
    public final List<String> getLogLines() {
        return logLines;
    }

    public final static int getMessageCount() {
        return messageCount;
    }

    public final static void setMessageCount(int i) {
        messageCount = i;
    }

    public final static LogHandler getHandler() {
        return handler;
    }

    public final static int getLimit() {
        return limit;
    }

    public final static String getLastMessage() {
        return lastMessage;
    }
}
