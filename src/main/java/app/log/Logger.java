/*
 * Static helpers that write messages to Android's error log. With bShowTrace true, the message is
 * prefixed with the file and line of the first stack frame outside Logger; logError and
 * logSdkError always omit it.
 */
package app.log;

import android.util.Log;

public class Logger {

    public static void logSdkError(String content) {
        logError("qxwz-sdk", content);
    }

    public static void logWithTrace(String tag, String content, boolean bShowTrace) {
        StringBuilder msg = new StringBuilder();
        if(bShowTrace) {
            msg.append(callerLocation());
        }
        msg.append(content).append("\n");
        Log.e(tag,  msg.toString());
    }

    public static void logError(String tag, String content) {
        logWithTrace(tag, content, false);
    }

    private static String callerLocation(){
        StringBuilder locatio = new StringBuilder();
        // Frames run innermost first, so Logger's own frames are skipped and the loop stops at its
        // caller.
        final StackTraceElement[] ste = new Exception().getStackTrace();
        for (StackTraceElement steItem : ste) {
            if(!steItem.getFileName().contains(Logger.class.getSimpleName())){
                locatio.append("[").append(steItem.getFileName()).append(":").append(
                        steItem.getLineNumber()).append("]");
                break;
            }
        }
        return locatio.toString();
    }
}
