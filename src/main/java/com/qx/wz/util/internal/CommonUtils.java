/*
 * Static helpers for a cached tracking number, last known locations per provider, MD5 hex digests,
 * switching radios on through system hooks, and random numbers in a range. The only shared state
 * is the track ID, which the first call to generateTrackId sets and later calls reuse. Each
 * last-location method first checks its matching provider-enabled method and returns null when
 * that provider is off.
 */
package com.qx.wz.util.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.qx.wz.util.WzUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class CommonUtils {
    private static String TAG = CommonUtils.class.getSimpleName();

    /**
     * Holds the cached track ID, where zero means not yet generated. It is kept in a static field
     * and shared by all callers while the class is loaded.
     */
    private static long TRACKID = 0;

    public static long generateTrackId() {
        if (TRACKID <= 0) {
            long miyaoCode = System.currentTimeMillis();
            Random random1 = new Random();
            int rand1 = random1.nextInt(100);
            int rand2 = random1.nextInt(100);
            // The digits are concatenated, not added: rand1 (0–99), then the current millis, then
            // rand2 (0–99). Example: 7, 1234567890123 and 42 give 7123456789012342. The result has
            // at most 17 digits, which fits in a long, and it is positive, so later calls return
            // the cached value.
            TRACKID = Long.parseLong("" + rand1 + miyaoCode + rand2);
        }
        return TRACKID;
    }

    public static final Location getAGPSLastLocation(Context paramContext) {
        LocationManager localLocationManager = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
        // Returns null when the network provider is disabled or there is no LocationManager.
        // Otherwise it returns whatever the system last cached for that provider, which may itself
        // be null.
        if ((isAGPSEnabled(paramContext)) && (localLocationManager != null)) {
            Location localLocation = localLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return localLocation;
        }
        return null;
    }

    public static final Location getGPSLastLocation(Context paramContext) {
        LocationManager localLocationManager = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
        // Follows the same pattern as the AGPS method, but checks and reads the GPS provider.
        if ((isGpsEnabled(paramContext)) && (localLocationManager != null)) {
            return localLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    public static final boolean isAGPSEnabled(Context paramContext) {
        LocationManager localLocationManager = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
        // The "AGPS" check here is the network location provider's enabled state.
        return localLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    public static final boolean isGpsEnabled(Context paramContext) {
        LocationManager localLocationManager = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
        return localLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Creates a MD5 hash key of given string.
     *
     * @param s which encode to MD5; String
     * @return String
     */
    public static String md5(String s) {
        String str = s;
        byte[] digest = null;
        byte[] bytes = str.getBytes();
        try {
            digest = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is treated as fatal, so the method throws an Error instead
            // of returning a value.
            throw new Error("No MD5 support in this VM.");
        }
        StringBuilder hexString = new StringBuilder();
        String hex;
        for (int i = 0; i < digest.length; i++) {
            // toHexString sign-extends negative bytes, so only the last two hex digits are kept.
            // Example: byte -1 gives "ffffffff", which is trimmed to "ff", while byte 10 gives
            // "a", which is padded to "0a". Each byte yields exactly two characters, 32 in all.
            hex = Integer.toHexString(digest[i]);
            if (hex.length() == 1) {
                hexString.append('0');
                hexString.append(hex.charAt(hex.length() - 1));
            } else {
                hexString.append(hex.substring(hex.length() - 2));
            }
        }
        return hexString.toString();
    }

    /**
     * Sends a broadcast through a PendingIntent addressed explicitly to a settings widget
     * component, with the category and data URI that component filters on. A cancelled intent is
     * only printed.
     */
    public static final void openGPS(Context paramContext) {
        Intent localIntent = new Intent();
        localIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        localIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        localIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(paramContext, 0, localIntent, 0).send();
        } catch (PendingIntent.CanceledException localCanceledException) {
            localCanceledException.printStackTrace();
        }

    }

    public static void setNetworkEnable(Context paramContext) {
        // First turns Wi-Fi on if it is off, then calls ConnectivityManager's setMobileDataEnabled
        // through reflection with true. Failures from either step are caught and not rethrown, and
        // the method returns nothing either way.
        WifiManager wifiManager = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);
        try {
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
            ConnectivityManager cm = (ConnectivityManager) paramContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressWarnings({"rawtypes", "unchecked"})
            Method method = ConnectivityManager.class.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(cm, Boolean.valueOf(true));
        } catch (NoSuchMethodException e) {
            WzUtils.getExceptionMsg(e);
        } catch (InvocationTargetException e) {
            WzUtils.getExceptionMsg(e);
        } catch (IllegalAccessException e) {
            WzUtils.getExceptionMsg(e);
        } catch (Exception e) {
            WzUtils.getExceptionMsg(e);
        }
    }

    public static void showRandomInteger(int aStart, int aEnd, Random aRandom) {
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        aRandom.nextDouble();
    }

    /**
     * Generate a random double between the numbers passed as arguments.
     * Numbers can be negative values. <tt>aStart</tt> cannot be greater than
     * <tt>aEnd</tt>.
     */
    public static double showRandomNumber(
            double aStart, double aEnd, Random aRandom) {
        // The precondition is start <= end, and equal bounds give a zero range, so start is always
        // returned. Example: start -2, end 3 and nextDouble 0.5 give range 5, fraction 2.5 and
        // result 0.5. The result lies in [start, end).
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        double range = aEnd - aStart;
        // compute a fraction of the range, 0 <= frac < range
        double fraction = range * aRandom.nextDouble();
        double randomNumber = fraction + aStart;
        return randomNumber;
    }
}
