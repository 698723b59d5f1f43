/*
 * Attaches the controller as a USB device and opens the first port of the driver that the factory
 * picks for it. It then wraps that port, together with a short-header parser, as the link's
 * wrapper. The parser is made in initialize() and the wrapper only once a port is open. The device
 * field and getData() are set only after a successful open, and createConnection() reads the USB
 * name from that field.
 */
package usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.transport.RcWrapperV1;

import com.selrevio.imagetransmission.connection.BaseConnectManager;
import com.selrevio.imagetransmission.connection.ConnAttribute;
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.contract.parser.ShortHeaderRCParser;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;

/**
 * The RC as a USB device: short-header packets over the driver's first port.
 */
public class UsbClient extends BaseConnectManager<UsbDevice> {
    private UsbDevice device;

    public UsbClient(Context context) {
        super(context);
    }

    /**
     * The parser exists from the start, so a surface handed over before connect reaches it.
     */
    @Override
    protected void initialize() {
        parser = new ShortHeaderRCParser(context, ConnectionListener.TYPE_USB);
    }

    @Override
    protected ConnAttribute createConnection() {
        ConnAttribute attribute = new ConnAttribute(ConnectionListener.TYPE_USB);
        // The name is null until a device has opened.
        attribute.setName(device != null ? device.getDeviceName() : null);
        attribute.setByteCount(getWrapperLossCount());
        attribute.setLossCount(getLossCount());
        return attribute;
    }

    @Override
    protected void onDeviceReady(UsbDevice data) {
        DeviceDriverProvider driver = UsbDriverFactory.getInstance().createDriver(data);
        // When no driver matches, the method only logs, so device and wrapper keep their earlier
        // values.
        if (driver == null) {
            Logcat.e("UsbClient", "no driver for " + data);
            return;
        }
        // Only the first transport is used, even if the driver offers more.
        ClientBase port = driver.getTransports().get(0);
        try {
            // The connection has to be set before open(). A port may reject a device that could
            // not be opened, and that ends up in the catch below.
            port.setConnection(usbManager.openDevice(data));
            port.open();
        } catch (IOException e) {
            Logcat.e("UsbClient", "cannot open " + data + ": " + e.getMessage());
            return;
        }
        // Set only after open() succeeded, so a failed open leaves getData() unchanged.
        device = data;
        wrapper = new RcWrapperV1(parser, port);
    }

    @Override
    public UsbDevice getData() {
        return device;
    }
}
