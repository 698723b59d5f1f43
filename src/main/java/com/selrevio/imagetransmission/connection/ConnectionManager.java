/*
 * A singleton that owns the one active streaming client and chooses among an AOA accessory, a USB
 * device and a wireless link. USB attach and detach broadcasts arrive through a receiver
 * registered in the constructor. checkConnectWithIntent first tries the intent's extras and then
 * scans the system in the order AOA, USB device, wireless. When a link of another type appears,
 * the old client is released, its surface moves to the new one, and stored listeners are reapplied
 * by initListeners. Surfaces and listeners given before any client exists are kept and handed to
 * the next client created.
 */
package com.selrevio.imagetransmission.connection;

import app.stream.DoubleConnectionClient;
import app.stream.WirelessParam;
import usb.UsbClient;
import aoa.AoaClient;
import support.ConnectionRegistry;
import support.UsbUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Surface;

import com.selrevio.imagetransmission.config.SettingsConfig;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;
import com.selrevio.imagetransmission.log.Logcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Description : 用于处理USB连接事情
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";

    /**
     * Set lazily by getInstance and cleared by release, so the next getInstance builds a new
     * manager and registers the receiver again.
     */
    private static ConnectionManager sInstance;

    /**
     * Only the context from the first getInstance call is kept. It is used for the USB service,
     * the receiver, settings and client construction.
     */
    private Context mContext;

    /**
     * 解码相关配置接口
     */
    private IDecodeConfigListener mDecodeConfigListener;
    /**
     * OSD信息监听接口
     */
    private IOSDInfoListener mOSDInfoListener;
    /**
     * RC协议监听接口
     */
    private IRCProtocolListener mRCProtocolListener;

    /**
     * Stays null until a setWirelessUrl overload runs, and the wireless client is only built when
     * it is non-null.
     */
    private WirelessParam mMultiConnParam;

    /**
     * The single active client. It is null before any link and after release, and it is replaced
     * when the link type changes.
     */
    private ConnectManager mConnectClient;

    /**
     * Built on first request while a dual client is active, then reused on later calls.
     */
    private CameraController mCameraController;

    private ConnectionListener mConnectionListener;

    /**
     * Surfaces that arrive while no client exists are held here and passed to the next client
     * created. The notify...Destroy methods clear them.
     */
    private static Surface mSurfaceToDisplay;
    private static Surface mSecondSurfaceToDisplay;

    /**
     * Routes the four USB actions to their handlers. Device events read EXTRA_DEVICE and accessory
     * events read EXTRA_ACCESSORY, and other actions are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logcat.d(TAG, "action: " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                onUsbDeviceAttached(usbDevice);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                onUsbDeviceDetached(usbDevice);
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                onAoaDetached(accessory);
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                onAoaAttached(accessory);
            }
        }
    };

    /**
     * The receiver is registered here, so USB events flow from the first getInstance until
     * release.
     */
    private ConnectionManager(Context context) {
        mContext = context;
        registerReceiver();
    }

    /**
     * Uses only the first match and returns right after it: a supported accessory, otherwise a
     * supported device, otherwise wireless. For example, with both an accessory and a device
     * attached, only the AOA path runs. If devices are present but none is supported, it falls
     * through to wireless.
     */
    private void checkUsbConnectState() {
        Logcat.d(TAG, "checkUsbConnectState..");
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // AOA accessory check
        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
        // getAccessoryList returns null when no accessory is attached, hence the null check.
        if (null != accessoryList && accessoryList.length != 0) {
            for (UsbAccessory accessory : accessoryList) {
                if (UsbUtils.isSupportedAccessory(accessory)) {
                    onAoaAttached(accessory);
                    return;
                }
            }
        }

        // USB device check
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.size() > 0) {
            for (UsbDevice device : deviceList.values()) {
                if (UsbUtils.isSupportedDevice(device)) {
                    onUsbDeviceAttached(device);
                    return;
                }
            }
        } else {
            Logcat.w(TAG, "no usb device attached");
        }

        // wireless network connect
        if (SettingsConfig.getSupportWirelessConnection(mContext)) {
            // Any existing client, USB or AOA, stops a wireless client from being built here.
            if (null != mMultiConnParam && null == mConnectClient) {
                // Whatever type the client reports, it is forwarded as TYPE_WIRELESS.
                mConnectClient = new DoubleConnectionClient(mContext, mMultiConnParam, new ConnectionListener() {
                    @Override
                    public void onConnected(int type) {
                        ConnectionManager.this.onConnected(ConnectionListener.TYPE_WIRELESS);
                    }

                    @Override
                    public void onDisconnected(int type) {
                        ConnectionManager.this.onDisConnected(ConnectionListener.TYPE_WIRELESS);
                    }
                });

                // Must run after the assignment above, because initListeners calls methods on
                // mConnectClient.
                initListeners();

                Logcat.d(TAG, "mConnectionClient: " + mConnectClient + ", mSurfaceToDisplay: " + mSurfaceToDisplay +
                        "mSecondSurfaceToDisplay: " + mSecondSurfaceToDisplay);
                // The cached main surface goes through onSurfaceCreate and the cached second
                // surface through onSurfaceChanged, the same entry points that the notify methods
                // use.
                if (null != mSurfaceToDisplay) {
                    mConnectClient.onSurfaceCreate(mSurfaceToDisplay);
                }

                if (null != mSecondSurfaceToDisplay) {
                    mConnectClient.onSurfaceChanged(mSecondSurfaceToDisplay);
                }
            }
        }
    }

    /**
     * The context argument matters only when the instance is first created, and later calls return
     * the existing manager.
     */
    public static ConnectionManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (ConnectionManager.class) {
                if (null == sInstance) {
                    sInstance = new ConnectionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Pushes only the listeners that are not null. Because it runs after each new client is
     * created, listeners set earlier carry over when the client is switched.
     */
    private void initListeners() {
        if (null != mRCProtocolListener) {
            mConnectClient.setProtocolListener(mRCProtocolListener);
        }
        if (null != mDecodeConfigListener) {
            mConnectClient.setDecodeConfigListener(mDecodeConfigListener);
        }
        if (null != mOSDInfoListener) {
            mConnectClient.setOsdInfoListener(mOSDInfoListener);
        }
    }

    /**
     * When no client exists, the value is dropped rather than kept.
     */
    private void notifyDecodeTypeChanged(int decodeType) {
        if (null != mConnectClient) {
            mConnectClient.setDecodeType(decodeType);
        }
    }

    /**
     * Ignores unsupported accessories and the accessory the current client already holds, compared
     * with equals against getData. Otherwise it reports TYPE_AOA before connecting. A client of
     * another type is replaced and its surface carried over, an absent client gets a new AoaClient
     * with the cached surface, and an existing AoaClient is reused.
     */
    private void onAoaAttached(UsbAccessory accessory) {
        if (!UsbUtils.isSupportedAccessory(accessory)) {
            Logcat.d(TAG, "onAoaAttached, invalid accessory: " + accessory);
            return;
        }
        if (null != mConnectClient && accessory.equals(mConnectClient.getData())) {
            Logcat.w(TAG, "attached device is same to connected device " + accessory);
            return;
        }
        onConnected(ConnectionListener.TYPE_AOA);
        if (null != mConnectClient && !(mConnectClient instanceof AoaClient)) {
            // The surface is read before release, because the old client is discarded right after.
            Surface surface = mConnectClient.getSurface();
            Logcat.d(TAG, "surface..." + surface);
            mConnectClient.release();
            mConnectClient = new AoaClient(mContext);
            if (null != surface) {
                Logcat.d(TAG, "set surface...");
                mConnectClient.onSurfaceCreate(surface);
            }
            initListeners();
        } else if (null == mConnectClient) {
            mConnectClient = new AoaClient(mContext);
            // The cached main surface is handed over only when the new client reports none
            // available.
            if (null != mSurfaceToDisplay && !mConnectClient.isSurfaceAvailable()) {
                Logcat.d(TAG, "set surface...");
                mConnectClient.onSurfaceCreate(mSurfaceToDisplay);
            }
            initListeners();
        }
        // Reached in all three cases, so a reused AoaClient also connects to the new accessory.
        mConnectClient.connect(accessory);
    }

    /**
     * Calls disconnect only when the accessory is supported and the client is an AoaClient. The
     * client is not released. TYPE_AOA disconnected is reported in every case, even for an
     * unsupported accessory.
     */
    private void onAoaDetached(UsbAccessory accessory) {
        if (UsbUtils.isSupportedAccessory(accessory)) {
            if (null != mConnectClient && mConnectClient instanceof AoaClient) {
                mConnectClient.disconnect(accessory);
            } else {
                Logcat.w(TAG, "mConnectionManager(" + mConnectClient + ") is invalid type");
            }
        } else {
            Logcat.d(TAG, "onAoaDetached, invalid accessory: " + accessory);
        }
        onDisConnected(ConnectionListener.TYPE_AOA);
    }

    /**
     * Events raised before setConnectionListener is called are lost.
     */
    private void onConnected(int type) {
        if (null != mConnectionListener) {
            mConnectionListener.onConnected(type);
        }
    }

    private void onDisConnected(int type) {
        if (null != mConnectionListener) {
            mConnectionListener.onDisconnected(type);
        }
    }

    /**
     * Unlike the AOA path, TYPE_USB connected is reported before the same-device check, so
     * re-attaching the connected device still notifies.
     */
    private void onUsbDeviceAttached(UsbDevice device) {
        if (UsbUtils.isSupportedDevice(device)) {
            onConnected(ConnectionListener.TYPE_USB);
            if (null != mConnectClient && device.equals(mConnectClient.getData())) {
                Logcat.w(TAG, "attached device is same to connected device " + device);
                return;
            }
            // A client of another type is released, and its surface moves to a new UsbClient. A
            // client that is already a UsbClient is reused.
            if (null != mConnectClient && !(mConnectClient instanceof UsbClient)) {
                Surface surface = mConnectClient.getSurface();
                Logcat.d(TAG, "surface..." + surface);
                mConnectClient.release();
                mConnectClient = new UsbClient(mContext);
                if (null != surface) {
                    mConnectClient.onSurfaceCreate(surface);
                }
                initListeners();
            } else if (null == mConnectClient) {
                mConnectClient = new UsbClient(mContext);
                if (null != mSurfaceToDisplay && !mConnectClient.isSurfaceAvailable()) {
                    Logcat.d(TAG, "set surface...");
                    mConnectClient.onSurfaceCreate(mSurfaceToDisplay);
                }
                initListeners();
            }
            mConnectClient.connect(device);
        }
    }

    /**
     * Only supported devices are reported as disconnected, and the client stays in place.
     */
    private void onUsbDeviceDetached(UsbDevice device) {
        if (UsbUtils.isSupportedDevice(device)) {
            if (null != mConnectClient && mConnectClient instanceof UsbClient) {
                mConnectClient.disconnect(device);
            } else {
                Logcat.w(TAG, "mConnectionManager(" + mConnectClient + ") is invalid type");
            }
            onDisConnected(ConnectionListener.TYPE_USB);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
     * Catching it keeps a repeated release from crashing.
     */
    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * An accessory in the intent takes priority over a device. With a null intent or neither
     * extra, it falls back to scanning the current USB state.
     */
    public void checkConnectWithIntent(Intent intent) {
        if (null != intent) {
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            Logcat.d(TAG, "accessory: " + accessory);
            if (null != accessory) {
                onAoaAttached(accessory);
                return;
            }

            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Logcat.d(TAG, "usbDevice: " + usbDevice);
            if (null != usbDevice) {
                onUsbDeviceAttached(usbDevice);
                return;
            }
        }

        checkUsbConnectState();
    }

    /**
     * Returns null unless the active client is the wireless dual client.
     */
    public CameraController getCameraController() {
        if (mConnectClient instanceof DoubleConnectionClient) {
            if (null == mCameraController) {
                mCameraController = new CameraController((DoubleConnectionClient) mConnectClient);
            }
            return mCameraController;
        }
        return null;
    }

    /**
     * Returns a new empty list when there is no client, so callers never receive null.
     */
    public List<ConnAttribute> getConnectionAttrs() {
        if (null != mConnectClient) {
            return mConnectClient.getConnectionList();
        }
        return new ArrayList<>();
    }

    /**
     * With no client this reports true.
     */
    public boolean isSurfaceAvailable() {
        if (null != mConnectClient) {
            return mConnectClient.isSurfaceAvailable();
        }
        return true;
    }

    /**
     * With a client, the surface goes straight to it and is not cached. It is cached only while no
     * client exists.
     */
    public void notifySecondSurfaceCreate(Surface surface) {
        Logcat.d(TAG, "notifySecondSurfaceCreate, surface: " + surface);
        if (null != mConnectClient) {
            mConnectClient.onSurfaceChanged(surface);
        } else {
            Logcat.d(TAG, "device not connected yet, cache surface");
            mSecondSurfaceToDisplay = surface;
        }
    }

    /**
     * Clears the cache whether or not a client exists, so a destroyed surface is never handed to a
     * later client.
     */
    public void notifySecondSurfaceDestroy(Surface surface) {
        Logcat.d(TAG, "notifySecondSurfaceDestroy, surface: " + surface);
        if (null != mConnectClient) {
            mConnectClient.onSurfaceUpdated(surface);
        }
        mSecondSurfaceToDisplay = null;
    }

    /**
     * With a client, the surface goes straight to it. Otherwise it waits in mSurfaceToDisplay.
     */
    public void notifySurfaceCreate(Surface surface) {
        Logcat.d(TAG, "notifySurfaceCreate, surface: " + surface);
        if (null != mConnectClient) {
            mConnectClient.onSurfaceCreate(surface);
        } else {
            Logcat.d(TAG, "device not connected yet, cache surface");
            mSurfaceToDisplay = surface;
        }
    }

    public void notifySurfaceDestroy(Surface surface) {
        Logcat.d(TAG, "notifySurfaceDestroy, surface: " + surface);
        if (null != mConnectClient) {
            mConnectClient.onSurfaceDestroy(surface);
        }
        mSurfaceToDisplay = null;
    }

    /**
     * The receiver is removed first, so no broadcast arrives during teardown. The protocol
     * listener is detached from the client before the client is released. Because sInstance is
     * cleared, this object is not returned again.
     */
    public void release() {
        unregisterReceiver();

        sInstance = null;
        if (null != mConnectClient) {
            mConnectClient.setProtocolListener(null);
            mConnectClient.release();
            mConnectClient = null;
        }
        mSurfaceToDisplay = null;
        mRCProtocolListener = null;
        mDecodeConfigListener = null;
        mOSDInfoListener = null;
        ConnectionRegistry.getInstance().destroy();

    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setDecodeConfigListener(IDecodeConfigListener callback) {
        // The callback is stored so a client created later receives it, and while a client
        // exists it also goes straight to it.
        mDecodeConfigListener = callback;
        if (null != mConnectClient) {
            mConnectClient.setDecodeConfigListener(callback);
        }
    }

    public void setOsdInfoListener(IOSDInfoListener callback) {
        mOSDInfoListener = callback;
        if (null != mConnectClient) {
            mConnectClient.setOsdInfoListener(callback);
        }
    }

    /**
     * A null callback is stored and forwarded like any other value.
     */
    public void setRCProtocolListener(IRCProtocolListener callback) {
        mRCProtocolListener = callback;
        if (null != mConnectClient) {
            mConnectClient.setProtocolListener(callback);
        }
    }

    public void setWirelessUrl(String videoUrl, String rcUrl) {
        setWirelessUrl(videoUrl, rcUrl, SettingsConfig.getCameraNetwork(mContext) + ".12:5864");
    }

    public void setWirelessUrl(String videoUrl, String rcUrl, String remoteAddress) {
        if (null == mMultiConnParam) {
            mMultiConnParam = new WirelessParam();
        }
        mMultiConnParam.setRemoteAddress(remoteAddress);
        mMultiConnParam.setRtspAddress(SettingsConfig.getCameraNetwork(mContext) + ".25:37256");
        mMultiConnParam.setVideoUrl(videoUrl);
        mMultiConnParam.setRcUrl(rcUrl);
    }

    /**
     * Uses all four addresses as given, with no settings lookup.
     */
    public void setWirelessUrl(String videoUrl, String rcUrl, String remoteAddress, String rtspAddress) {
        if (null == mMultiConnParam) {
            mMultiConnParam = new WirelessParam();
        }
        mMultiConnParam.setRemoteAddress(remoteAddress);
        mMultiConnParam.setVideoUrl(videoUrl);
        mMultiConnParam.setRcUrl(rcUrl);
        mMultiConnParam.setRtspAddress(rtspAddress);
    }

    /**
     * Does nothing unless the wireless dual client is active.
     */
    public void updateRCUrl(String rcUrl) {
        if (mConnectClient instanceof DoubleConnectionClient) {
            ((DoubleConnectionClient) mConnectClient).updateRcUrl(rcUrl);
        }
    }

    /**
     * Does nothing unless the wireless dual client is active.
     */
    public void updateVideoUrl(int index, String videoUrl) {
        if (mConnectClient instanceof DoubleConnectionClient) {
            ((DoubleConnectionClient) mConnectClient).updateUrl(index, videoUrl);
        }
    }
}
