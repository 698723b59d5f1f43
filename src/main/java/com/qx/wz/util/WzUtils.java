/*
 * Static helpers that read device and environment facts from Android system services: app
 * metadata, telephony details, cell IDs, external storage sizes, Bluetooth and network state, and
 * stack-trace text. No state is kept between calls, and each method fetches its service afresh.
 * The paired-device lookups form a chain: the no-argument address lookup gets bonded devices from
 * the default adapter and filters them through the Set overload, and isMagicBoxPaired searches
 * that result. The cell ID lookup passes the telephony cell list to a private converter. Failures
 * are mostly caught and turned into empty, null or false results, and which one you get differs
 * from method to method.
 */
package com.qx.wz.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WzUtils {
    private static String TAG = "WzUtils";

    /**
     * 获取通过 MetaData 设置的 AppKey
     *
     * @return AppKey, or an empty string if it is not set
     */
    public static String getAppKey(Context context) {
        if (context == null) {
            return "";
        }
        // The flag value passed to getPackageInfo is used as given, and the metadata bundle is
        // read from the returned applicationInfo. If the package is not found, the exception is
        // printed and the method falls through to the empty string.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            16512);
            if (packageInfo != null && packageInfo.applicationInfo != null
                    && packageInfo.applicationInfo.metaData != null) {
                // Any value type stored under the key is accepted and converted with toString, so
                // a numeric metadata value comes back as its decimal text.
                Object oAppKey = packageInfo.applicationInfo.metaData.get("com.cyrenex.api.appKey");
                if (oAppKey != null) {
                    return oAppKey.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取所有基站的 Cell ID 列表
     *
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> getCellIdList(Context context) {
        // Unlike most helpers here, this does not null-check context. It returns null when there
        // is no telephony service, and also null (not an empty list) when the system reports no
        // cells, through toCellIdList.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return toCellIdList(telephonyManager.getAllCellInfo());
    }

    /**
     * 获取异常的提示信息
     *
     * @return String
     */
    public static String getExceptionMsg(Exception e) {
        if (e == null) {
            return null;
        }
        // The whole stack trace is printed into an in-memory writer, so the result is multi-line
        // trace text rather than just the exception message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String message = sw.toString();
        pw.close();
        return message;
    }

    /**
     * 获取SDCARD剩余存储空间
     *
     * @return long
     */
    public static long getExternalStorageAvailaleSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The StatFs long getters are used from API 18 on, and older versions fall back to the int
        // getters, widened to long. The product is computed in long, so large volumes do not
        // overflow. Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes.
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取存储卡的根目录
     *
     * @return String
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取SDCARD总的存储空间
     *
     * @return long
     */
    public static long getExternalStorageTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // This uses the same block arithmetic as the available-size method but with the total
        // block count, so space already in use is counted too.
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long totalBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getBlockCountLong() : stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * @return String
     */
    public static String getIMEI(Context context) {
        // A null context gives an empty string, and if the telephony call throws, the trace is
        // printed and the empty string is kept. A null device ID from the system is passed back as
        // null.
        if (context == null) {
            return "";
        }
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * @return String
     */
    public static String getOperator(Context context) {
        String ProvidersName = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String IMSI = tm.getSimOperator();
            // An empty SIM operator code gives the literal "unknow". A non-empty code outside the
            // four listed gives null, and so does a missing telephony service.
            if (TextUtils.isEmpty(IMSI))
                return "unknow";
            // Codes are compared as exact strings, and two of them map to the same provider name.
            if (IMSI.equals("46000") || IMSI.equals("46002")) {
                ProvidersName = "China Mobile";
            } else if (IMSI.equals("46001")) {
                ProvidersName = "China Unicom";
            } else if (IMSI.equals("46003")) {
                ProvidersName = "China Telecom";
            }
        }
        return ProvidersName;
    }

    /**
     * Returns a collection of paired bluetooth devices
     *
     * @return Set<BluetoothDevice> devices
     */
    public static Set<BluetoothDevice> getPairedBluetoothDevice() {
        // Returns null both when there is no adapter and when getBondedDevices throws, so callers
        // must null-check the result.
        Set<BluetoothDevice> devices = null;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                devices = bluetoothAdapter.getBondedDevices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * Returns a list of paired magic box's mac address
     *
     * @return List<String> pairedMagicBoxAdd
     */
    public static List<String> getPairedMagicBoxAddress() {
        // Starts from an empty list, so the result is never null: no adapter, no bonded devices or
        // an exception all leave it empty. The overload is only called with a non-empty set, and
        // for such a set it does not return null.
        List<String> pairedMagicBoxAdd = new ArrayList<>();
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = null;
            if (bluetoothAdapter == null) {
                devices = null;
            } else {
                devices = bluetoothAdapter.getBondedDevices();
            }
            if (devices != null && devices.size() > 0) {
                pairedMagicBoxAdd = getPairedMagicBoxAddress(devices);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairedMagicBoxAdd;
    }

    /**
     * Returns a list of paired magic box's mac address
     *
     * @return List<String> pairedMagicBoxAdd; null if the specified Set is null/empty
     */
    public static List<String> getPairedMagicBoxAddress(Set<BluetoothDevice> devices) {
        // Null or empty input gives null here, unlike the no-argument version, which gives an
        // empty list.
        if (devices == null || devices.size() <= 0) {
            return null;
        }
        List<String> pairedMagicBoxAdd = new ArrayList<>();
        try {
            for (BluetoothDevice device : devices) {
                // A device matches when its name is non-empty and contains the fixed marker text
                // anywhere, so a name with extra text before or after the marker still matches.
                // Each match adds its address once, in the set's iteration order.
                if (device != null && !TextUtils.isEmpty(device.getName()) && device.getName().contains("QX BeiDou Box")) {
                    pairedMagicBoxAdd.add(device.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairedMagicBoxAdd;
    }

    /**
     * 获取当前手机的电话号码
     *
     * @return String
     */
    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return "";
        }
        String phoneNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getLine1Number() != null) {
                phoneNum = tm.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
            phoneNum = null;
        }
        return phoneNum;
    }

    /**
     * 获取当前电话的类型
     *
     * @return String
     */
    public static String getPhoneType(Context context) {
        // Starts at "NONE", which PHONE_TYPE_NONE and any type not listed keep. The result is null
        // only when there is no telephony service.
        String phoneType = "NONE";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
            }
        } else {
            phoneType = null;
        }
        return phoneType;
    }

    /**
     * 获取Throwable异常的提示信息
     *
     * @return String
     */
    public static String getThrowableMsg(Throwable t) {
        // Same steps as getExceptionMsg, but it accepts any Throwable, including Errors.
        if (t == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        String message = sw.toString();
        pw.close();
        return message;
    }

    /**
     * Returns whether current bluetooth adapter is available
     *
     * @return boolean isAvailable
     */
    public static boolean isBluetoothAdapterAvailable() {
        boolean isAvailable = false;
        try {
            // Reports whether the adapter is turned on, not just present. It is false when there
            // is no adapter, when the adapter is off, or when the query throws.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                isAvailable = bluetoothAdapter.isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Returns true only when the given address equals one of the addresses from
     * getPairedMagicBoxAddress(), using case-sensitive string equality. A null or empty address
     * returns false without any Bluetooth query. The loop relies on that lookup never returning
     * null.
     */
    public static boolean isMagicBoxPaired(String mustPairedMagicBoxAdd) {
        boolean isMagicBoxPaired = false;
        try {
            if (!TextUtils.isEmpty(mustPairedMagicBoxAdd)) {
                List<String> pairedMagicBoxAdds = getPairedMagicBoxAddress();
                for (int i = 0; i < pairedMagicBoxAdds.size(); i++) {
                    if (mustPairedMagicBoxAdd.equals(pairedMagicBoxAdds.get(i))) {
                        isMagicBoxPaired = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMagicBoxPaired;
    }

    /**
     * Returns whether current network is available
     *
     * @return boolean isAvailable
     */
    public static boolean isNetworkAvailable(Context context) {
        // Gives false for a null context, for no active network, or for any exception, which is
        // ignored without printing.
        if (context == null) {
            return false;
        }
        boolean isAvailable = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();
            if (network != null) {
                isAvailable = network.isAvailable();
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * Acts only when the adapter's state differs from the request, and then returns the result of
     * enable or disable. If the state already matches, or there is no default adapter (the
     * resulting exception is caught), it returns false.
     */
    public static boolean setBluetoothAdapterEnable(boolean isOpen) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean isEnabled = adapter.isEnabled();
            if (isOpen && !isEnabled) {
                return adapter.enable();
            } else if (!isOpen && isEnabled) {
                return adapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any Throwable from the sleep, such as an interruption or a negative duration, is swallowed,
     * so the call may return early without any sign to the caller.
     */
    public static void sleepInMillis(long mills) {
        try {
            Thread.sleep(mills);
        } catch (Throwable e) {
            //神马也不做
        }
    }

    /**
     * Collects one ID per cell of the four handled types, in list order, and other CellInfo
     * subtypes add nothing. Null or empty input gives null. Example: a list with one LTE cell and
     * then one GSM cell yields two IDs, first the LTE getCi value and then the GSM getCid value.
     */
    private static ArrayList<Integer> toCellIdList(List<CellInfo> cellInfoList) {
        if (cellInfoList == null || cellInfoList.size() <= 0) {
            return null;
        }
        ArrayList<Integer> cellIdList = new ArrayList<Integer>();
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo instanceof CellInfoGsm) {
                cellIdList.add(((CellInfoGsm) cellInfo).getCellIdentity().getCid());
            }
            if (cellInfo instanceof CellInfoLte) {
                cellIdList.add(((CellInfoLte) cellInfo).getCellIdentity().getCi());
            }
            if (cellInfo instanceof CellInfoWcdma) {
                cellIdList.add(((CellInfoWcdma) cellInfo).getCellIdentity().getCid());
            }
            if (cellInfo instanceof CellInfoCdma) {
                cellIdList.add(((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId());
            }
        }
        return cellIdList;
    }
}
