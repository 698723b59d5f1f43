/*
 * Gates a connection on Android USB permission, then hands a ready UsbDevice or UsbAccessory to a
 * subclass through onDeviceReady. Surface, listener and decode-type calls go to the current
 * parser, and outgoing packets go to the current wrapper; this class only reads and releases those
 * two fields. Subclasses supply createConnection, initialize and onDeviceReady. When permission is
 * missing, connect registers a broadcast receiver and requests permission, and the receiver checks
 * permission again before calling onDeviceReady. release unregisters that receiver and releases
 * both the wrapper and the parser.
 */
package com.selrevio.imagetransmission.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Surface;
import android.widget.Toast;

import app.transport.BaseWrapper;

import com.selrevio.imagetransmission.contract.parser.BaseRCParser;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;
import com.selrevio.imagetransmission.log.Logcat;

import remote.protocol.Message2;
import com.ixdenix.ags.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * describe Connect manager to connect rc
 */
public abstract class BaseConnectManager<T> implements ConnectManager<T> {
    protected Context context;
    protected BaseWrapper wrapper;
    protected BaseRCParser parser;
    protected UsbManager usbManager;
    protected IRCProtocolListener protocolListener;
    protected IDecodeConfigListener decodeConfigListener;

    /**
     * initialize runs last, after context and usbManager are set, so subclass setup can use them;
     * subclass fields with initializers are not yet assigned at that point.
     */
    public BaseConnectManager(Context context) {
        this.context = new WeakReference<Context>(context).get();
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.initialize();
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which
     * happens when release runs without an earlier permission request; the exception is only
     * logged.
     */
    private void unregisterUsbReceiver() {
        try {
            this.context.unregisterReceiver(this.usbPermissionReceiver);
        } catch (IllegalArgumentException e) {
            Logcat.e("BaseConnectManager", e.getMessage());
        }
    }

    /**
     * Each call registers the same receiver object with a new filter for one action; connect calls
     * it whenever permission is missing.
     */
    private void registerUsbReceiver(String ACTION_USB_PERMISSION) {
        IntentFilter localIntentFilter = new IntentFilter(ACTION_USB_PERMISSION);
        this.context.registerReceiver(this.usbPermissionReceiver, localIntentFilter);
    }

    protected abstract ConnAttribute createConnection();

    protected abstract void initialize();

    /**
     * Builds a fresh one-element list from createConnection on every call; nothing is cached.
     */
    @Override
    public List<ConnAttribute> getConnectionList() {
        List<ConnAttribute> list = new ArrayList<>();
        ConnAttribute attribute = createConnection();
        list.add(attribute);
        return list;
    }

    protected abstract void onDeviceReady(T data);

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }

    /**
     * Only UsbAccessory and UsbDevice are handled; any other type returns with no effect. If
     * permission is already held, onDeviceReady runs at once; otherwise it can run later from
     * usbPermissionReceiver, once the permission broadcast arrives.
     */
    @Override
    public void connect(T data) {
        if (data instanceof UsbAccessory) {
            UsbAccessory accessory = (UsbAccessory) data;
            if (!usbManager.hasPermission(accessory)) {
                String ACTION_USB_PERMISSION = "com.selrevio.image.accessory.ACTION_USB_PERMISSION";
                registerUsbReceiver(ACTION_USB_PERMISSION);
                // Both request paths use request code 1000 but distinct actions;
                // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 1000, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT);
                usbManager.requestPermission(accessory, permissionIntent);
                return;
            }
        } else if (data instanceof UsbDevice) {
            UsbDevice device = (UsbDevice) data;
            if (!usbManager.hasPermission(device)) {
                String ACTION_USB_PERMISSION = "com.selrevio.image.device.ACTION_USB_PERMISSION";
                registerUsbReceiver(ACTION_USB_PERMISSION);
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 1000, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT);
                usbManager.requestPermission(device, permissionIntent);
                return;
            }
        } else {
            return;
        }
        onDeviceReady(data);
    }

    /**
     * Releases only the wrapper; the parser and its listeners stay in place, and the argument is
     * not used.
     */
    @Override
    public void disconnect(T data) {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
    }

    @Override
    public Surface getSurface() {
        return parser != null ? parser.getSurface() : null;
    }

    /**
     * Without a parser, the listener is only held in the field so subclasses can pass it on once
     * they create one.
     */
    @Override
    public void setDecodeConfigListener(IDecodeConfigListener listener) {
        if (parser != null) {
            parser.setDecodeConfigListener(listener);
        } else {
            decodeConfigListener = listener;
        }
    }

    @Override
    public void setProtocolListener(IRCProtocolListener listener) {
        if (parser != null) {
            parser.setRCProtocolListener(listener);
        } else {
            protocolListener = listener;
        }
    }

    /**
     * Returns 0 when no parser exists.
     */
    protected long getLossCount() {
        return (parser != null) ? parser.getLossCount() : 0;
    }

    protected long getWrapperLossCount() {
        return (wrapper != null) ? wrapper.takeReceivedByteCount() : 0;
    }

    @Override
    public void setOsdInfoListener(IOSDInfoListener listener) {
        //for override
    }

    @Override
    public void setDecodeType(int type) {
        if (parser != null) {
            parser.onDecodeTypeChanged(type);
        } else {
            Logcat.e("BaseConnectManager", "parser is null!!!");
        }
    }

    @Override
    public void onSurfaceCreate(Surface surface) {
        if (this.parser != null) this.parser.onSurfaceCreate(surface);
    }

    @Override
    public void onSurfaceChanged(Surface surface) {
    }

    @Override
    public void onSurfaceDestroy(Surface surface) {
        if (this.parser != null) this.parser.onSurfaceDestroy(surface);
    }

    /**
     * Packets are dropped with a log when no wrapper exists, for example after disconnect or
     * release.
     */
    protected void sendPacket(Message2 message) {
        if (wrapper != null) {
            wrapper.enqueuePacket(message);
        } else {
            Logcat.e("BaseConnectManager", "mWrapper is null, device not connected!!!");
        }
    }

    @Override
    public boolean isSurfaceAvailable() {
        // With no parser this reports true, so callers see the surface as available before any
        // connection exists.
        return (parser != null) ? parser.isSurfaceAvailable() : true;
    }

    /**
     * The receiver is unregistered first, so a late permission broadcast cannot reach
     * onDeviceReady after teardown.
     */
    @Override
    public void release() {
        unregisterUsbReceiver();
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        if (parser != null) {
            parser.release();
            parser = null;
        }
        decodeConfigListener = null;
    }

    /**
     * Handles both permission actions: a device denial shows a short toast, and an accessory
     * denial returns silently. The device or accessory is read from the intent extras, and its
     * permission is checked again through UsbManager before the unchecked cast to T and the
     * onDeviceReady call.
     */
    private BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String ACTION_USB_PERMISSION = intent.getAction();
            Object data = null;
            if ("com.selrevio.image.device.ACTION_USB_PERMISSION".equals(ACTION_USB_PERMISSION)) {
                boolean permission = intent.getBooleanExtra("permission", false);
                if (!permission) {
                    Toast.makeText(BaseConnectManager.this.context, R.string.usbPermissionDenied, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    data = (UsbDevice) intent.getParcelableExtra("device");
                }
            } else if ("com.selrevio.image.accessory.ACTION_USB_PERMISSION".equals(ACTION_USB_PERMISSION)) {
                boolean permission = intent.getBooleanExtra("permission", false);
                if (permission) {
                    data = (UsbAccessory) intent.getParcelableExtra("accessory");
                } else {
                    return;
                }
            } else {
                return;
            }
            // instanceof is false for null, so a missing extra leaves granted false and the
            // broadcast is ignored.
            boolean granted = (data instanceof UsbDevice && usbManager.hasPermission((UsbDevice) data))
                    || (data instanceof UsbAccessory && usbManager.hasPermission((UsbAccessory) data));
            if (!granted) {
                return;
            }
            onDeviceReady((T) data);
        }
    };
}
