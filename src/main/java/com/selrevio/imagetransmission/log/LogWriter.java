/*
 * Appends formatted log lines to files under external storage on a background thread. write runs
 * on the caller's thread: it stamps time, pid, tid and level, finds the code that called Logcat
 * from the stack, and posts the finished line as a message. LogFileHandler runs on its own
 * HandlerThread, appends each line to the current file, and starts a new timestamped file once the
 * current one passes 10 MiB. Lines are written in the order they were posted, since one looper
 * handles them all.
 */
package com.selrevio.imagetransmission.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogWriter {
    /**
     * Runs on the writer thread and owns the current file path, so file access happens only on
     * that thread.
     */
    private static class LogFileHandler extends Handler {

        private final String processName;
        private SimpleDateFormat fileNameFormat;
        private String logFilePath;

        public LogFileHandler(Looper looper, String processName) {
            super(looper);
            this.processName = processName;
            fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            // The path is fixed here, but the file itself appears only on the first append.
            logFilePath = createLogFilePath();
        }

        private File openLogFile(String path) {
            File file = new File(path);
            File dir = file.getParentFile();
            // The built path always contains separators, so getParentFile does not return null
            // here.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // length is 0 for a missing file, so a new path stays in use until it grows past
            // 10485760 bytes. The check runs before each append, so a file can end slightly over
            // that size.
            if (file.length() > 1024 * 1024 * 10) {
                logFilePath = createLogFilePath();
                file = new File(logFilePath);
            }
            return file;
        }

        private String createLogFilePath() {
            StringBuilder stringBuilder = new StringBuilder();
            // The path has the form <external storage>/SLog/<processName>/<yyyyMMddHHmmss>.log.
            stringBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            stringBuilder.append(File.separator);
            stringBuilder.append(Logcat.LOG_FOLDER);
            stringBuilder.append(File.separator);
            stringBuilder.append(this.processName);
            stringBuilder.append(File.separator);
            Date curDate = new Date(System.currentTimeMillis());
            stringBuilder.append(fileNameFormat.format(curDate));
            stringBuilder.append(".log");
            Log.d("LogWriter", stringBuilder.toString());
            return stringBuilder.toString();
        }

        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            Log.d("LogWriter", text);
            File file = openLogFile(logFilePath);
            FileWriter fileWriter = null;
            try {
                // The file is opened in append mode and closed after every line, so each line is
                // on disk when the handler returns. On IOException the stack trace is printed and
                // the line is lost.
                fileWriter = new FileWriter(file, true);
                fileWriter.append(text);
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Date startDate;
    private SimpleDateFormat dateFormat;
    private LogFileHandler handler;

    public LogWriter(String processName) {
        // A null or empty name falls back to a fixed folder name.
        if (TextUtils.isEmpty(processName)) {
            processName = "siyi";
        }

        startDate = new Date();
        dateFormat = new SimpleDateFormat("MM-dd hh:mm:ss.SSS", Locale.US);
        // Each LogWriter starts its own thread here, and this class never stops it.
        HandlerThread handlerThread = new HandlerThread("LogWriter");
        handlerThread.start();
        handler = new LogFileHandler(handlerThread.getLooper(), processName);
    }

    private int findCallerIndex(StackTraceElement[] stackTrace) {
        // pass becomes 1 at the first Logcat frame, and the first later frame of another class is
        // the code that called Logcat. Example: frames for stack walking, LogWriter.write,
        // Logcat.log, Logcat.d and then Activity.onCreate give the index of onCreate. With no
        // Logcat frame the result is 0.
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

    private String toSimpleName(String fullName) {
        // lastIndexOf gives -1 when there is no dot, so the whole name is kept; a nested class
        // keeps its Outer$Inner form.
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    private String levelName(int level) {
        // Logcat's level constants have the same values as these Log ones, so its levels map
        // directly.
        switch (level) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            case Log.VERBOSE:
                return "VERBOSE";
            default:
                break;
        }
        return "UNKNOWN";
    }

    public void write(int level, String tag, String msg) {

        // startDate and dateFormat are reused on every call rather than allocated per line.
        startDate.setTime(System.currentTimeMillis());
        String dateTime = dateFormat.format(startDate);
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        String levelName = levelName(level);

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = findCallerIndex(stackTrace);
        String callFileName = stackTrace[index].getFileName();
        int callLineNumber = stackTrace[index].getLineNumber();
        String callClassName = stackTrace[index].getClassName();
        callClassName = toSimpleName(callClassName);
        String callMethodName = stackTrace[index].getMethodName();
        // The line reads "<MM-dd hh:mm:ss.SSS> <pid>-<tid> <LEVEL>/<tag>: <File.java>[<line>]:
        // <Class>.<method> <msg>" and ends in a newline, because the handler appends it unchanged.
        // handleMessage does not read the what value of 1.
        handler.sendMessage(handler.obtainMessage(1, dateTime + " " + pid + "-" + tid + " " + levelName + "/" + tag + ": " + callFileName + "[" + callLineNumber + "]: " + callClassName + "." + callMethodName + " " + msg + "\n"));
    }
}
