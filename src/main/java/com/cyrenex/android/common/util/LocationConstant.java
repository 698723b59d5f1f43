/*
 * Holds shared string defaults: the location mode names and the default server host and port, all
 * public and non-final.
 */
package com.cyrenex.android.common.util;

public class LocationConstant {
    //定位模式
    public static String DEFAULT_MODE = "local";
    //take old mode data
    public static String OLD_MODE = "old";
    //进行上传
    public static String SERVER_MODE = "upload";

    public static String DEFAULT_SERVER_IP = "api.example";
    public static String DEFAULT_SERVER_PORT = "8000";

}
