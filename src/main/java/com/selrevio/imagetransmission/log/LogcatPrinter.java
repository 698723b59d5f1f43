/*
 * Prints log lines to logcat with the calling class, method, file and line added, found by walking
 * the current stack past the Logcat frames.
 */
package com.selrevio.imagetransmission.log;

import android.util.Log;

class LogcatPrinter {

    private int findCallerIndex(StackTraceElement[] stackTrace) {
        // Uses the same scan as LogWriter: it skips frames up to the first Logcat frame and
        // returns the first non-Logcat frame after it, or 0 when there is none.
        int pass = 0;
        for (int i = 0; i < stackTrace.length; i++) {
            String name = stackTrace[i].getClassName();
            boolean matched = name.equals(Logcat.class.getName());
            if (pass == 0) {
                if (matched) {
                    pass = 1;
                }
            } else {
                if (!matched) {
                    return i;
                }
            }
        }
        return 0;
    }

    private String buildMessage(String msg) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = findCallerIndex(stackTrace);
        String callFile = stackTrace[index].getFileName();
        int line = stackTrace[index].getLineNumber();
        String method = stackTrace[index].getMethodName();
        String klass = stackTrace[index].getClassName();
        klass = toSimpleName(klass);
        // Example result: "MainActivity.onCreate: started  (MainActivity.java:42)".
        msg = klass + "." + method + ": " + msg + "  (" + callFile + ":" + line + ")";

        return msg;
    }

    private String toSimpleName(String fullName) {
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    public void print(int level, String tag, String msg) {
        // level is passed unchanged, so it must be one of the Log priority values.
        Log.println(level, tag, buildMessage(msg));
    }
}
