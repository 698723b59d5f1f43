/*
 * Reads and writes the app's settings in one private SharedPreferences file, each public getter or
 * setter passing its key and a default to a typed private helper. Each helper opens the file again
 * on every call, so the only state held in memory is the decode type, which is cached in a static
 * field. That field uses -1 to mean "not read yet": getDecodeType loads it once, and setDecodeType
 * updates the cache and the file together. setLogEnable writes nothing to the file and only
 * forwards the flag to Logcat.
 */
package com.selrevio.imagetransmission.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrevio.imagetransmission.log.Logcat;

/*
 * Description : 用于对配置项管理
 */
public class SettingsConfig {
    /**
     * 文件名
     */
    private static final String FILE_CONFIG = "settings";
    /**
     * 配置项目key
     */
    private static final String KEY_SUPPORT_WIRELESS = "support_wireless";

    /**
     * Keys for the two video stream URLs. The first has a built-in default in getRtspUrlOne, while
     * the second has none.
     */
    public static final String KEY_RTSP_URL_1 = "rtsp_urls_1";
    public static final String KEY_RTSP_URL_2 = "rtsp_urls_2";

    /**
     * The first three parts of the camera network's addresses (camera .25 and .26, RC .12).
     */
    public static final String KEY_CAMERA_NETWORK = "camera_network";

    /**
     * 选择的解析器类型key
     */
    public static final String KEY_DECODE_TYPE = "decode_type";

    /**
     * 当前选择的解码类型
     */
    private static int mDecodeType = -1;

    /**
     * Every member is static, so instances are never needed.
     */
    private SettingsConfig() {

    }

    /**
     * Returns defValue when the key has never been written.
     */
    private static boolean getBooleanValue(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * On the first call the stored value is read, with 0 if none is stored, and cached. Later
     * calls return the cache without opening the file. For example, with nothing stored, the first
     * call caches 0 and returns 0.
     */
    public static int getDecodeType(Context context) {
        if (mDecodeType == -1) {
            mDecodeType = getIntValue(context, KEY_DECODE_TYPE, 0);
        }
        return mDecodeType;
    }

    private static int getIntValue(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static String getRtspUrlOne(Context context) {
        return getString(context, KEY_RTSP_URL_1, "rtsp://192.168.144.25:8554/main.264");
    }

    /**
     * Returns null until setRtspUrlTwo has stored a value, so callers must handle null.
     */
    public static String getRtspUrlTwo(Context context) {
        return getString(context, KEY_RTSP_URL_2, null);
    }

    private static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * 是否支持无线链接
     *
     * @param context 上下文
     * @return true-支持无线链接，false-不支持无线链接
     */
    public static String getCameraNetwork(Context context) {
        return getString(context, KEY_CAMERA_NETWORK, "192.168.144");
    }

    public static void setCameraNetwork(Context context, String network) {
        saveString(context, KEY_CAMERA_NETWORK, network);
    }

    /**
     * Wireless defaults to on until it is explicitly set to false.
     */
    public static boolean getSupportWirelessConnection(Context context) {
        return getBooleanValue(context, KEY_SUPPORT_WIRELESS, true);
    }

    /**
     * The save helpers use apply(), which updates the in-memory preferences at once and writes to
     * disk in the background without reporting failure.
     */
    private static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The cache is set first, so the next getDecodeType returns this value without reading the
     * file.
     */
    public static void setDecodeType(Context context, int decodeType) {
        mDecodeType = decodeType;
        saveInt(context, KEY_DECODE_TYPE, decodeType);
    }

    public static void setLogEnable(boolean isEnable) {
        Logcat.setLogEnable(isEnable);
    }

    public static void setRtspUrlOne(Context context, String url) {
        saveString(context, KEY_RTSP_URL_1, url);
    }

    /**
     * In SharedPreferences, putString with null removes the key, so passing null restores the
     * getter's default, which for URL 2 is null.
     */
    public static void setRtspUrlTwo(Context context, String url) {
        saveString(context, KEY_RTSP_URL_2, url);
    }

    /**
     * 设置是否支持无线链接
     *
     * @param context   上下文
     * @param supported true-支持无线链接，false-不支持无线链接
     */
    public static void setSupportWirelessConnection(Context context, boolean supported) {
        saveBoolean(context, KEY_SUPPORT_WIRELESS, supported);
    }
}
