/*
 * Static logging front end that sends each call to logcat through LogcatPrinter and, once enabled,
 * to files through LogWriter. The two switches act separately: file output depends only on the
 * write flag, while logcat output below ERROR also needs the log flag. Every public logging method
 * funnels into log, but the Throwable variant checks the log flag first.
 */
package com.selrevio.imagetransmission.log;

import java.util.Arrays;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Logcat {

    // These match android.util.Log's priority values, so they pass straight to Log.println.
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    public static final String LOG_FOLDER = "SLog";
    private static final String TAG = "Logcat";

    private static final String PROCESS_NAME = "com.selrevio.imagetransmission";
    private static boolean sLogEnable = true;
    private static boolean sWriteLogEnable;
    private static LogWriter sLogWriter;
    private static LogcatPrinter sLogcatPrinter = new LogcatPrinter();

    private Logcat() {

    }

    public static void d(String msg) {
        log(DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogEnable) {
            // The trace is flattened into one bracketed string, and with logging off even the file
            // copy is skipped. tr must not be null.
            log(DEBUG, tag, "[" + msg + "]" + Arrays.toString(tr.getStackTrace()));
        }
    }

    public static void e(String msg) {
        log(ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    public static void i(String msg) {
        log(INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    public static boolean isWriteLogEnabled() {
        return sWriteLogEnable;
    }


    private static void log(int level, String tag, String msg) {

        // The non-short-circuit & evaluates both sides but gives the same result as && for these
        // booleans.
        if (sWriteLogEnable & sLogWriter != null) {
            sLogWriter.write(level, tag, msg);
        }

        // ERROR and ASSERT always reach logcat; lower levels reach it only while logging is
        // enabled.
        if (!(level >= ERROR || isLogEnable())) {
            return;
        }

        sLogcatPrinter.print(level, tag, msg);
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void setWriteLogEnabled(boolean enabled) {
        sWriteLogEnable = enabled;
        // The writer and its thread are created once, on the first enable. Disabling keeps the
        // writer, and a later enable reuses it.
        if (enabled && sLogWriter == null) {
            sLogWriter = new LogWriter(PROCESS_NAME);
        }
    }

    public static void v(String msg) {
        log(VERBOSE, TAG, msg);
    }

    public static void v(String tag, String msg) {
        log(VERBOSE, tag, msg);
    }

    public static void w(String msg) {
        log(WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(WARN, tag, msg);
    }
}
