/*
 * Static helpers for an Android app: permission checks, package metadata, telephony and Bluetooth
 * lookups, network and Bluetooth toggles, MD5 hex signing, and random and string formatting. Each
 * method is independent and takes any Context it needs, with no shared state.
 * generateMapRequestUrl is the only method that calls another helper; it signs its query with md5.
 * Failures are handled per method: some return "" or a fixed default, getIMEI and getPhoneNum
 * return null, getVersionCode and md5 throw Error, and setNetwork logs through Ulog.
 */
package com.cyrenex.android.common.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PublicLib {

    /**
     * Permission names meant to be passed to allPermissionsGranted before calling the Wi-Fi and
     * connectivity helpers below.
     */
    public static final String[] WIFI_REQUIRED_PERMISSIONS = {
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.CHANGE_WIFI_STATE"
    };

    /**
     * 返回请求权限是否都有
     */
    public static boolean allPermissionsGranted(Context context, String[] requiredPermissions) {
        // Stops at the first permission that is not granted. An empty array returns true, and a
        // null array throws NullPointerException.
        for (String permission : requiredPermissions) {
            if (!permissionGranted(context, permission)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Every query parameter is fixed, so each call returns the same URL. The sign parameter is the
     * 32-character lowercase hex digest from md5.
     */
    public static String generateMapRequestUrl() {
        final String service = "http://203.0.113.12/ws/mapapi/indoor_maps";
        final String servicetype = "autonavi";
        final String output = "json";
        final String allfloors= "true";
        final String poiid = "B023B173VP";
        final String key = "YOUR_MAP_API_KEY";
        final String channel = "openapi";
        // sign = md5(channel + poiid + "@" + key)
        final String baseSign = channel + poiid + "@" + key;
        final String sign = md5(baseSign);
        final String url = service + "?output=" + output
                + "&poiid=" + poiid + "&sign=" + sign
                + "&channel=" + channel
                + "&allfloors=" + allfloors + "&servicetype=" + servicetype;

        return url;
    }

    public static String getAppKey(Context context) {
        ApplicationInfo appInfo = null;
        String apiKey = "";
        try {
            // Reads the application meta-data from the manifest. The key is returned as a string,
            // or as "" when the entry is absent or the package lookup fails.
            appInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA).applicationInfo;
            Object obj = appInfo.metaData.get("com.cyrenex.api.appKey");
            if (obj != null) {
                apiKey = obj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return apiKey;
    }

    public static String getAppPackageName(Context ctx) {
        String packageName = "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            packageName = info.packageName;

        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        // The package name is replaced by a fixed default when the lookup fails or yields nothing.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.qx.wz.rtcm";
        }
        
        return packageName;
    }

    /**
     * Returns "name(address)" strings for devices whose name contains the fixed marker text. Null
     * devices and devices without a name are skipped, so an empty set or no match gives an empty
     * list.
     */
    public static List<String> getBtBox(Set<BluetoothDevice> btDevices) {
        List<String> devices = new ArrayList<>();
        for (final BluetoothDevice device : btDevices) {
            if ((device == null) || TextUtils.isEmpty(device.getName())) {
                continue;
            }
            if (device.getName().contains("QX BeiDou Box")) {
                devices.add(device.getName() + "(" + device.getAddress() + ")");
            }
        }
        return devices;
    }

    /**
     * Exceptions from the telephony lookup are not caught here, unlike getIMEI. Only a null id is
     * turned into "".
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    public static String getIMEI(Context context) {
        String IMEI = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() == null) {
                IMEI = "";
            } else {
                IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
            Ulog.w("get phone state:",
                    "Fail to get IMEI:" + e.getMessage());
        }

        return IMEI;
    }

    /**
     * Each colon-separated hex group is printed as a decimal number with no padding or separator
     * after the "wifi" prefix. For example, "aa:0b" gives "wifi" + 170 + 11 = "wifi17011". A group
     * that is not hex throws NumberFormatException.
     */
    public static String getMacAddress(String mac) {
        String[] hex = mac.split(":");

        StringBuilder sb = new StringBuilder();
        sb.append("wifi");
        for (int i = 0; i < hex.length; i++) {
            int value = Integer.parseInt(hex[i], 16);
            sb.append(value);
        }
        return sb.toString();
    }

    public static String getPhoneNum(Context context) {
        String phoneNum = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getLine1Number() == null) {
                phoneNum = "";
            } else {
                phoneNum = tm.getLine1Number();
            }
        } catch (Exception e) {
            Ulog.w("get phone state:",
                    "Fail to get phone number:" + e.getMessage());
        }

        return phoneNum;
    }

    /**
     * Builds a new mutable map on each call with ten entries. The layer values run from -3 to -1
     * and from 1 to 7, and no entry maps to 0.
     */
    public static Map<String, Integer> getSourceIdToLayer() {
        Map<String, Integer> map = new HashMap<>();
        map.put("GD0000320100300001", -3);
        map.put("GD0000320100200001", -2);
        map.put("GD0000320100100001", -1);
        map.put("GD0000320110100002", 1);
        map.put("GD0000320110200003", 2);
        map.put("GD0000320110300004", 3);
        map.put("GD0000320110400005", 4);
        map.put("GD0000320110500006", 5);
        map.put("GD0000320110600007", 6);
        map.put("GD0000320110700008", 7);
        return map;
    }

    public static String getThrowableMsg(Throwable e) {
        if (e == null) {
            throw new NullPointerException("e is null");
        }
        
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        // Writes the full stack trace, including causes, into the StringWriter, so the returned
        // text matches what printStackTrace would print.
        e.printStackTrace(printWriter);
        String msg = sw.toString();
        printWriter.close();
        
        return msg;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as unrecoverable and wrapped in an Error rather
            // than a checked exception.
            throw new Error("Get versionCode error : " + e.getMessage());
        }
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // Falls back to "1.0.0" both when the lookup throws and when versionName is null or empty.
        return TextUtils.isEmpty(versionName) ? "1.0.0" : versionName;
    }

    public static boolean isBtAvailable() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            // Returns false both when the device has no adapter and when the adapter is switched
            // off.
            return btAdapter.isEnabled();
        }
        return false;
    }

    public static boolean isLocationMock(Context context) {
        String LOCATION_SERVICE = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        String ReGeRouteStr = "1";
        // The constant is the receiver of equals, so a null setting value yields false instead of
        // throwing.
        return ReGeRouteStr.equals(LOCATION_SERVICE);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception, such as a missing service or permission, is reported as no network.
            return mgr.getActiveNetworkInfo() != null && mgr.getActiveNetworkInfo().isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    public static String md5(String md5) {
        try {
            // Hashes the platform-default encoding of the input.
            byte[] bytes = md5.getBytes();
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Integer.toHexString sign-extends negative bytes, so 0xF0 gives "fffffff0".
                // Taking the last two characters yields "f0". A positive byte like 0x0A gives "a",
                // which is padded to "0a", so every byte adds exactly two characters.
                String s = Integer.toHexString(digest[i]);
                if (s.length() == 1) {
                    sb.append('0');
                    sb.append(s.charAt(s.length() - 1));
                } else {
                    sb.append(s.substring(s.length() - 2));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new Error("No MD5 support in this VM.");
        }
    }

    /**
     * 返回单个权限是否已授予
     */
    public static boolean permissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true without a call when the adapter is already in the requested state. Otherwise it
     * returns the result of enable() or disable(). Requires a default Bluetooth adapter, because
     * the result of getDefaultAdapter is used directly.
     */
    public static boolean setBluetooth(boolean paramBoolean) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean enable = adapter.isEnabled();
        if (paramBoolean && !enable) {
            return adapter.enable();
        } else {
            if (enable && !paramBoolean) {
                return adapter.disable();
            }
        }
        return true;
    }

    public static void setNetwork(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on only if it is currently off.
        if ((wifi != null) && (!wifi.isWifiEnabled())) {
            wifi.setWifiEnabled(true);
        }

        ConnectivityManager mWifiManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class ownerClass = ConnectivityManager.class;

            Class[] argsClass = new Class[]{boolean.class};

            // setMobileDataEnabled is looked up by reflection on ConnectivityManager and invoked
            // with true. Only the three reflection exceptions below are caught, and they are
            // logged through Ulog, which prints only when Ulog.isDebug is true.
            Method method = ownerClass.getDeclaredMethod("setMobileDataEnabled", argsClass);
            method.setAccessible(true);
            method.invoke(mWifiManager, true);
        } catch (NoSuchMethodException e) {
            Ulog.w("set Mobile network failed", " " + e.getMessage());
        } catch (InvocationTargetException e) {
            Ulog.w("set Mobile network failed", " " + e.getMessage());
        } catch (IllegalAccessException e) {
            Ulog.w("set Mobile network failed", " " + e.getMessage());
        }
    }

    public static void showRandomInteger(int aStart, int aEnd, Random aRandom) {
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // The bound arithmetic is done in long so that aEnd - aStart + 1 cannot overflow int. For
        // example, 0 to Integer.MAX_VALUE gives 2147483648.
        long range = (long) aEnd - (long) aStart + 1L;
        long fraction = (long) (range * aRandom.nextDouble());
        int randomNumber = (int) (fraction + aStart);
    }

    public static double showRandomNumber(double aStart, double aEnd,
            Random aRandom) {
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // nextDouble is in [0, 1), so the result lies in [aStart, aEnd). For example, 2 to 5 with
        // 0.5 drawn gives 1.5 + 2 = 3.5. Equal bounds always return aStart.
        double range = aEnd - aStart;

        double scaledValue = aRandom.nextDouble() * range;
        double randomNumber = scaledValue + aStart;

        return randomNumber;
    }
}
