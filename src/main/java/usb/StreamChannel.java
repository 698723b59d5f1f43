/*
 * Adapts a pair of Java streams to the usb Connection interface. Reads and writes go straight to
 * the streams; a SocketException is caught, reported to the listener through onConnectionBroken,
 * and turned into a return of 0, while other IOExceptions propagate. The listenerNotified flag,
 * never reset, stops repeat notifications, and close nulls both streams and the listener so later
 * calls return 0.
 */
package usb;

import app.stream.Connection;

import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class StreamChannel implements usb.Connection {

    private Connection listener;
    private volatile InputStream inputStream;
    private volatile OutputStream outputStream;
    private volatile boolean listenerNotified;

    public StreamChannel(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.listenerNotified = false;
    }

    @Override
    public int write(final byte[] src, int timeoutMillis) throws IOException {
        // timeoutMillis is never used; a blocking stream write takes no timeout.
        if(outputStream == null)
            return 0;
        try {
            outputStream.write(src);
            // OutputStream.write either writes every byte or throws, so the full length is
            // reported.
            return src.length;
        } catch (SocketException se) {
            se.printStackTrace();
            if (listener != null && !listenerNotified) {
                listener.onConnectionBroken();
                listenerNotified = true;
            }else{
                Logcat.e("WirelessPort", "mWirelessConnectionListener = " + listener +", mNotifiedListener = " + listenerNotified);
            }
        }
        return 0;
    }

    @Override
    public int read(final byte[] dst, int timeoutMillis) throws IOException{
        if(inputStream == null)
            return 0;
        try {
            // A -1 at end of stream is returned to the caller unchanged.
            return inputStream.read(dst);
        } catch (SocketException se) {
            se.printStackTrace();
            if (listener != null && !listenerNotified) {
                listener.onConnectionBroken();
                listenerNotified = true;
            }else{
                Logcat.e("WirelessPort", "mWirelessConnectionListener = " + listener +", mNotifiedListener = " + listenerNotified);
            }
        }
        return 0;
    }

    public void setListener(Connection listener){
        this.listener = listener;
    }

    public void close(){
        inputStream = null;
        outputStream = null;
        listener = null;
    }
}
