/*
 * Loads a versioned native signing library once, when the class initializes. It records in a
 * shared status code whether loading and the version check worked. buildSignature checks its key
 * arguments and returns null unless that status is NORMAL. Otherwise it passes through a helper
 * that pulls any "extra" map entry out as bytes before a native method computes the result.
 */
package com.qx.wz.wznativeglue;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public class WzNativeGlueUtil {
    /**
     * Starts at NORMAL and is changed only in the static initializer, so any failure there lasts
     * for the life of the class.
     */
    private static int sCode = 0;
    public static final int NORMAL = 0;
    public static final int VERSIONWRONG = 1;
    public static final int NOSO = 2;
    private static final String VERSION = "1.1.0";

    static {
        // getSoVersion returns the constant VERSION, so the library loaded is qxsignature-v1.1.0.
        String so_version = getSoVersion();
        if (isEmpty(so_version)) {
            throw new IllegalArgumentException("so verion is null");
        }
        /*Load so */
        try {
            System.loadLibrary("qxsignature-v" +so_version);
        } catch (Throwable t) {
            // If loading fails, nativeVersion below throws UnsatisfiedLinkError, so this NOSO is
            // then replaced by VERSIONWRONG.
            sCode = NOSO;
            Log.e("QXLOG", "load signature failed");
        }

        /* check lib version */
        try {
            // The native version string must equal the Java-side one exactly.
            if (!so_version.equals(nativeVersion())) {
                sCode = VERSIONWRONG;
                Log.e("QXLOG", "so version is wrong");
            }
        } catch (Throwable t) {
            sCode = VERSIONWRONG;
            Log.e("QXLOG", "so version is wrong");
        }
    }

    public static int getsCode () {
        return sCode;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getSoVersion() {
        return VERSION;
    }

    public static boolean isLibLoadedSuccess() {
        return  sCode == NORMAL;
    }

    /**
     * Entries other than "extra" are joined as key=value& pairs. The value of "extra" is sent as
     * bytes in the platform default charset. A null map leaves extra empty, so the native side
     * gets an empty array.
     */
    private static String callUnknow1(final String path, final Map<String, String> map,
                                     final String appKey, final String appSecret) {

        StringBuilder stringBuilder = new StringBuilder();
        String extra = "";
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if ("extra".equals(entry.getKey())) {
                    extra = entry.getValue();
                    continue;
                }
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(entry.getValue());
                stringBuilder.append("&");
            }
        }

        return nativeUnknow1(appSecret, path, map, extra.getBytes(), appKey);
    }

    /**
     * For a map holding a=1 and b=2, this sends a=1&b=2& in the map's iteration order, ending with
     * an ampersand.
     */
    private static String callUnknow0(final String path, final Map<String, String> map,
                                      final String appKey, final String appSecret) {
        StringBuilder stringBuilder = new StringBuilder();
        String extra = "";
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if ("extra".equals(entry.getKey())) {
                    extra = entry.getValue();
                    continue;
                }
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(entry.getValue());
                stringBuilder.append("&");
            }
        }

        return nativeUnknow0(appSecret, path, stringBuilder.toString(), extra.getBytes(), appKey);
    }

    public static String buildSignature(final String path, final Map<String, String> query,
                                        final String body, final String appKey, final String appSecret) {
        // This check runs before the library status, so blank keys throw even when the library is
        // missing.
        if (isEmpty(appKey) || isEmpty(appSecret)) {
            throw new IllegalArgumentException("Invalid appKey or appSecret");
        }

        if (!isLibLoadedSuccess()) {
            return null;
        }

        return callUnknow1(path, query, body, appSecret);
    }

    private static boolean isEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty.
        return (str == null) ? true : "".equals(str.trim());
    }

    /**
     * Resolved from the loaded library, so calling these without a successful load throws
     * UnsatisfiedLinkError.
     */
    static native String nativeVersion();

    static native String nativeUnknow1(String appkey, String path, Object map, byte[] body, String key);

    static native String nativeUnknow0(String appkey, String path, String map, byte[] body, String key);

}
