package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An util class for Bluetooth LE and Classic devices finding. The results are returned through
 * {@link ScanListener} and {@link DiscoveryListener}. If Bluetooth adapter is disabled when
 * {@link #startLeScan(ScanListener)} or
 * {@link #startDiscovery(DiscoveryListener)} is called, the request is kept and started once the
 * adapter is turned on.
 * When this util is destroyed, the caller must call {@link #close()} method.
 *
 */
public class BluetoothScanner {

    private static final int MSG_ON_LE_SCAN_RESULT = 100;
    private static final int MSG_CHECK_LE_SCAN_TIMEOUT = 101;

    private static final int MSG_ON_CLASSIC_FOUND = 202;
    private static final int MSG_DISCOVERY_FINISHED = 203;

    /**
     * Used both as the lifetime of an LE entry after its last sighting and as the period of the
     * lost-device check. A device last seen at t=1000 expires at 6000, and the next check after
     * that reports it lost, so loss is reported 5 to 10 seconds after the last sighting.
     */
    private static final int SCAN_RESULT_TIMEOUT = 5000;


    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Classic discovery results keyed by device address, used to suppress repeated reports of the
     * same device.
     */
    private HashMap<String, BluetoothDevice> foundDevices = new HashMap<>();

    private ScanListener scanListener;
    private LeScanCallbackImpl leScanCallback;
    private DiscoveryListener discoveryListener;

    /**
     * LE scan results keyed by device address. Each entry carries the time after which the device
     * counts as lost.
     */
    private HashMap<String, DeviceEntry> scanResults = new HashMap<>();

    /**
     * Set when a start is requested while the adapter is off. The receiver starts the request once
     * the adapter reports STATE_ON.
     */
    private boolean scanPending = false;
    private boolean discoveryPending = false;


    /**
     * A callback interface for Bluetooth Low Energy devices scanning result
     */
    public interface ScanListener {

        /**
         * A new device discovered
         * @param device the new device
         */
        void onDeviceDiscovered(BluetoothDevice device, int rssi);

        /**
         * A previously found device changed its name or signal strength
         */
        void onDeviceUpdated(BluetoothDevice device, int rssi);

        /**
         * The device is lost since it's out of the range
         * @param device the lost device
         */
        void onDeviceLost(BluetoothDevice device);
    }

    /**
     * Callbacks for Classic discovery, called on the thread that runs the handler.
     */
    public interface DiscoveryListener {
        /**
         * A new device discovered
         * @param device the new device
         */
        void onDeviceFound(BluetoothDevice device);

        /**
         * The discovery started by {@link #startDiscovery} has finished
         */
        void onDiscoveryFinished();
    }


    /**
     * Construct the Bluetooth scanner, set a proper context
     * @param context Android context
     */
    public BluetoothScanner(Context context) {
        this.context = context;

        // Without an adapter every public method returns early and no receiver is registered, so
        // close() has nothing to unregister.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }

        this.leScanCallback = new LeScanCallbackImpl();

        // IntentFiler for Bluetooth Classic and LE.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Stays registered until close(). The caller must call close() or the receiver leaks with
        // the context.
        this.context.registerReceiver(receiver, intentFilter);

    }

    /**
     * Check if the Bluetooth device is enabled
     * @return True if the device is currently enabled, otherwise False
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.isEnabled();
    }

    /**
     * Try to enable Bluetooth adapter. This method will start an Android system dialog to
     * finish the whole process.
     * @param activity A parent Activity for the request.
     * @param requestCode Request code for the enable request.
     */
    public static void enableBluetooth(Activity activity, int requestCode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }

        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, requestCode);
        }
    }




    /**
     * Start scanning for BLE devices, CALL IN UI THREAD
     * @param listener callback for the scanning result of {@link ScanListener}
     */
    public void startLeScan(ScanListener listener){
        if (adapter == null || listener == null) {
            return;
        }
        scanListener = listener;
        // Clearing means every device is reported through onDeviceDiscovered again, even if it was
        // seen in an earlier scan.
        scanResults.clear();

        if (adapter.isEnabled()) {
            adapter.startLeScan(leScanCallback);
            // Starts the lost-device check. It reschedules itself, and only stopLeScan removes it.
            handler.sendEmptyMessageDelayed(MSG_CHECK_LE_SCAN_TIMEOUT, SCAN_RESULT_TIMEOUT);
        } else {
            // The listener is kept so the receiver can start the scan later with it.
            scanPending = true;
        }
    }

    /**
     * Start discover devices, CALL IN UI THREAD
     * @param discoveryListener callback for the discovery result of {@link DiscoveryListener}
     */
    public void startDiscovery(DiscoveryListener discoveryListener) {
        if (adapter == null || discoveryListener == null) {
            return;
        }

        this.discoveryListener = discoveryListener;
        foundDevices.clear();

        if (adapter.isEnabled()) {
            adapter.startDiscovery();
        } else {
            discoveryPending = true;
        }
    }

    /**
     * Stop Scanning in UI thread
     */
    public void stopLeScan() {
        if (adapter == null) {
            return;
        }
        adapter.stopLeScan(leScanCallback);
        // Removing the message ends the self-rescheduling check loop.
        handler.removeMessages(MSG_CHECK_LE_SCAN_TIMEOUT);

        scanResults.clear();
        scanListener = null;

        scanPending = false;
    }

    /**
     * Stop discovery in UI thread
     */
    public void cancelDiscovery() {
        if (adapter == null) {
            return;
        }
        adapter.cancelDiscovery();
        foundDevices.clear();
        discoveryListener = null;

        discoveryPending = false;
    }

    /**
     * Unregister the receiver and stop discovery and scanning, CALL IN UI THREAD
     */
    public void close() {
        if (adapter != null) {
            context.unregisterReceiver(receiver);
            cancelDiscovery();
            stopLeScan();
        }
    }




    /**
     * Receives Classic discovery results and adapter state changes, and starts pending
     * scanning or discovery once the adapter is turned on
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action){
                case BluetoothDevice.ACTION_FOUND:
                    // Posted to the handler so that map updates and listener calls run on the
                    // handler's thread.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    handler.obtainMessage(MSG_ON_CLASSIC_FOUND, device).sendToTarget();
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_ON) {
                        // The adapter is on now, so startLeScan starts scanning with the saved
                        // listener.
                        if (scanPending) {
                            startLeScan(scanListener);
                            handler.sendEmptyMessageDelayed(MSG_CHECK_LE_SCAN_TIMEOUT, SCAN_RESULT_TIMEOUT);
                        }

                        if (discoveryPending) {
                            startDiscovery(discoveryListener);
                        }
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    handler.sendEmptyMessage(MSG_DISCOVERY_FINISHED);
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // Clearing on every discovery start means each run reports its devices again.
                    // This also happens for discoveries this class did not start.
                    foundDevices.clear();
                    break;

            }
        }
    };




    /**
     * Helper class for Bluetooth LE found results
     */
    private class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {


        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            long curTime = System.currentTimeMillis();
            // Expiry is the arrival time plus 5000 ms. Posting moves processing from the scan
            // callback onto the handler's thread.
            handler.obtainMessage(MSG_ON_LE_SCAN_RESULT, new DeviceEntry(device, curTime + SCAN_RESULT_TIMEOUT, rssi))
                    .sendToTarget();

        }
    }

    /**
     * Helper class for device storing
     */
    private class DeviceEntry {
        BluetoothDevice device;
        long expiresAt;
        int rssi;

        DeviceEntry(BluetoothDevice device, long expiresAt, int rssi) {
            this.device = device;
            this.expiresAt = expiresAt;
            this.rssi = rssi;
        }

    }


    /**
     * Handles scan results, discovery results and the periodic check for lost BLE devices
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            long curTime = System.currentTimeMillis();

            switch (msg.what) {
                case MSG_CHECK_LE_SCAN_TIMEOUT:
                    Iterator<Map.Entry<String, DeviceEntry>> iter = scanResults.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, DeviceEntry> entry = iter.next();
                        DeviceEntry deviceEntry = entry.getValue();

                        // A device counts as lost only once its expiry is strictly in the past.
                        if (deviceEntry.expiresAt < curTime) {
                            scanListener.onDeviceLost(deviceEntry.device);
                            // Removing through the iterator allows removal while iterating over
                            // the map.
                            iter.remove();
                        }
                    }
                    // Reschedules itself every 5000 ms until stopLeScan removes the message.
                    sendEmptyMessageDelayed(MSG_CHECK_LE_SCAN_TIMEOUT, SCAN_RESULT_TIMEOUT);
                    break;



                case MSG_ON_CLASSIC_FOUND:
                    BluetoothDevice classicDeivce = (BluetoothDevice) msg.obj;
                    handleFoundDevice(classicDeivce);
                    break;

                case MSG_ON_LE_SCAN_RESULT:
                    DeviceEntry scannedEntry = (DeviceEntry) msg.obj;
                    String scannedAddr = scannedEntry.device.getAddress();

                    DeviceEntry lastEntry = scanResults.get(scannedAddr);
                    if (lastEntry != null) {
                        if (lastEntry.device.getAddress().equals(scannedAddr)) {
                            String oldName = lastEntry.device.getName();
                            String newName = scannedEntry.device.getName();
                            int oldRssi = lastEntry.rssi;
                            int newRssi = scannedEntry.rssi;

                            // A null or empty name means the packet carried no name, so the stored
                            // name is treated as unchanged.
                            if (newName == null || newName.equals("") || newName.equals(oldName)) {
                                if (oldRssi == newRssi) {
                                    // Nothing visible changed, so only the expiry is extended and
                                    // no callback fires.
                                    lastEntry.expiresAt = scannedEntry.expiresAt;
                                    break;
                                }
                            }
                            // Name or RSSI changed. The new entry replaces the old one, which also
                            // resets the expiry.
                            scanResults.put(scannedAddr, scannedEntry);
                            if (scanListener != null) {
                                scanListener.onDeviceUpdated(scannedEntry.device, scannedEntry.rssi);
                            }
                        }
                    } else {
                        scanResults.put(scannedAddr, scannedEntry);
                        if (scanListener != null) {
                            scanListener.onDeviceDiscovered(scannedEntry.device, scannedEntry.rssi);
                        }
                    }
                    break;



                case MSG_DISCOVERY_FINISHED:
                    if (discoveryListener != null) {
                        discoveryListener.onDiscoveryFinished();
                    }
                    break;

            }

        }
    };

    /**
     * A device already stored is reported again only when its stored name is null or differs from
     * the new one. Stored "A" with new "A" is skipped. Stored "A" with a new null name is
     * reported. A stored null name is always reported again.
     */
    private void handleFoundDevice(BluetoothDevice devce) {
        boolean shouldUpdate = true;
        String addr = devce.getAddress();

        BluetoothDevice oldDevice = foundDevices.get(addr);
        if (oldDevice != null) {
            String oldName = oldDevice.getName();
            if (oldName != null) {
                String newName = devce.getName();
                shouldUpdate = !oldName.equals(newName);
            }
        }
        if (shouldUpdate) {
            foundDevices.put(addr, devce);
            if (discoveryListener != null) {
                discoveryListener.onDeviceFound(devce);
            }
        }
    }

}
