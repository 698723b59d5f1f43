package aoa;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.os.ParcelFileDescriptor;

import app.transport.RcWrapperV2;

import com.selrevio.imagetransmission.connection.BaseConnectManager;
import com.selrevio.imagetransmission.connection.ConnAttribute;
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.contract.parser.RCPacketParser;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import usb.StreamChannel;

/**
 * The RC as a USB accessory (AOA): its packets, video included, run over the accessory's file
 * descriptor.
 */
public class AoaClient extends BaseConnectManager<UsbAccessory> {
    private UsbAccessory accessory;
    private ParcelFileDescriptor descriptor;

    public AoaClient(Context context) {
        super(context);
    }

    /**
     * The parser exists from the start, so a surface handed over before connect reaches it.
     */
    @Override
    protected void initialize() {
        parser = new RCPacketParser(context, ConnectionListener.TYPE_AOA);
    }

    @Override
    protected ConnAttribute createConnection() {
        ConnAttribute attribute = new ConnAttribute(ConnectionListener.TYPE_AOA);
        attribute.setName(accessory != null ? accessory.getModel() : null);
        attribute.setByteCount(getWrapperLossCount());
        attribute.setLossCount(getLossCount());
        return attribute;
    }

    @Override
    protected void onDeviceReady(UsbAccessory data) {
        descriptor = usbManager.openAccessory(data);
        if (descriptor == null) {
            Logcat.e("AoaClient", "cannot open accessory " + data);
            return;
        }
        accessory = data;
        FileDescriptor fd = descriptor.getFileDescriptor();
        wrapper = new RcWrapperV2(parser, new StreamChannel(new FileInputStream(fd), new FileOutputStream(fd)));
    }

    @Override
    public UsbAccessory getData() {
        return accessory;
    }
}
