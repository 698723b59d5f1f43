/*
 * Measures HTTP traffic in bytes: countSize sizes header maps, and the stream wrappers count body
 * bytes until they are closed. Each total goes to logVolume, which posts a PopEvent with code 11,
 * the direction and the count on the default PopEventBus. While LOG_NETWORKFLOW_COUNT is true,
 * logVolume also appends a "time,type,size" line to one lazily opened file under external storage.
 */
package com.cyrenex.android.net.connector;

import android.os.Environment;

import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.eventbus.PopEvent;
import com.cyrenex.android.common.util.Ulog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkFlowStat {
    public static final String IN = "IN";
    public static final String OUT = "OUT";
    private static final String TAG = "NetworkFlowStat";
    private static PrintStream mPrintStream;
    /**
     * One pattern serves both the log file name and the timestamp at the start of each line.
     */
    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    /**
     * A public mutable switch. The static block sees only its initial value, so a file is opened
     * later by logVolume once the switch is on. countSize reports only while it is on, but the
     * wrappers always post events.
     */
    public static boolean LOG_NETWORKFLOW_COUNT = false;

    static {
        if (LOG_NETWORKFLOW_COUNT) {
            ensurePrintStream();
        }
    }

    /**
     * Sums the key and value byte lengths in the platform charset, so "ETag" with value "abc" adds
     * 4 + 3 = 7.
     */
    public static  void countSize(Map<String, List<String>> headerFields) {
        if(!LOG_NETWORKFLOW_COUNT) {
            return;
        }
        if (headerFields != null) {
            int count = 0;
            Iterator<Map.Entry<String, List<String>>> iterator = headerFields.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                count += entry.getKey().getBytes().length;
                List<String> valuesList = entry.getValue();
                if (valuesList != null) {
                    for (String value : valuesList) {
                        count += value.getBytes().length;
                    }
                }
            }
            logVolume(IN, count);
        }
    }

    /**
     * Synchronized so that concurrent first calls open a single stream. On failure mPrintStream
     * stays null and the next call tries again; the file is opened in append mode.
     */
    private static synchronized void ensurePrintStream() {
        if (mPrintStream != null) {
            return;
        }
        try {
            File externalStorage = Environment.getExternalStorageDirectory();
            File logDir = new File(externalStorage.getAbsolutePath() + "/location/");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
            File logFile = new File(logDir.getAbsolutePath() + "/" + mSimpleDateFormat.format(new Date()) + ".networkflow");
            mPrintStream = new PrintStream(new FileOutputStream(logFile, true));
        } catch (Exception e) {
            Ulog.e(TAG, "Failed to create log file", e);
        }
    }

    private static void logVolume(String type,long size){
        if(LOG_NETWORKFLOW_COUNT){
            ensurePrintStream();
            if (mPrintStream != null) {
                mPrintStream.println(mSimpleDateFormat.format(new Date())+","+type+","+size);
            }
        }

        PopEventBus.getDefault().post(new PopEvent(11,type,String.valueOf(size)));
    }

    /**
     * Only write(int) is overridden, and OutputStream's default bulk write loops through it, so
     * every byte is counted.
     */
    public static class OutputStreamWrapper extends OutputStream{
        private long size;
        private OutputStream mOutputStream;
        public OutputStreamWrapper(OutputStream outputStream){
            mOutputStream = outputStream;
        }

        @Override
        public void close()throws IOException{
            logVolume(OUT,size);
            mOutputStream.close();
        }

        @Override
        public void write(int oneByte)throws IOException{
            mOutputStream.write(oneByte);
            size++;

        }
    }

    /**
     * read() increments size on every call, and InputStream's default bulk read goes through it.
     */
    public static class InputStreamWrapper extends InputStream {
        private long size;
        private InputStream mInputStream;

        public InputStreamWrapper(InputStream inputStream){
            mInputStream = inputStream;
        }

        @Override
        public void close()throws IOException{
            logVolume(IN,size);
            mInputStream.close();
        }

        @Override
        public int read()throws IOException{
            size++;

            return mInputStream.read();

        }
    }
}
