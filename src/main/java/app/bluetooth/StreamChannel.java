/*
 * Runs a connection on a background thread and passes the bytes it reads to a StreamListener,
 * while subclasses supply connecting, the two streams and closing. start stores the listener and
 * launches ReaderTask. The task connects, reports onConnected, forwards reads until end of stream,
 * closes, and then reports onDisconnected. Writes go straight to the subclass's output stream on
 * the calling thread.
 */
package app.bluetooth;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamChannel {

    protected StreamListener listener;

    public interface StreamListener {

        /**
         * Invoked after {@link StreamChannel#connect()} success
         */
        void onConnected();

        /**
         * Invoked when data was read from the input stream
         */
        void onData(byte[] bytes, int count);

        /**
         * Invoked when reading has finished or the connection was lost
         */
        void onDisconnected();
    }

    /**
     * Connects, then passes everything read from the input stream to the listener
     */
    private class ReaderTask implements Runnable {
        @Override
        public void run() {
            try {
                byte[] buffer = new byte[1024];
                connect();
                InputStream iStream = getInputStream();
                listener.onConnected();

                int count;
                // read returns -1 at end of stream, which ends the loop, and zero-length reads are
                // skipped. The same 1024-byte buffer is reused, so only its first count bytes are
                // valid and they change on the next read.
                while ((count = iStream.read(buffer)) >= 0) {
                    if (count > 0) {
                        listener.onData(buffer, count);
                    }
                }
                close();
            } catch (IOException e) {
                Log.e(StreamChannel.class.getSimpleName(), "Connection Lost");
                e.printStackTrace();
            }

            // Reached both after a normal close and after an IOException from connecting, getting
            // the stream or reading, so the listener hears onDisconnected either way.
            listener.onDisconnected();
        }
    }

    protected abstract void connect() throws IOException;
    protected abstract InputStream getInputStream() throws IOException;
    protected abstract OutputStream getOutputStream() throws IOException;
    protected abstract void close() throws IOException;

    public boolean write(byte[] buffer) {
        return writeBytes(buffer, buffer.length);
    }

    public void disconnect() {
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false instead of throwing when the stream cannot be obtained or the write fails.
     */
    public boolean writeBytes(byte[] buffer, int length) {
        try {
            OutputStream oStream = getOutputStream();
            oStream.write(buffer, 0, length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is set before the thread starts because ReaderTask calls it without a null
     * check.
     */
    public void start(StreamListener listener, boolean canceable) {
        this.listener = listener;
        new Thread(new ReaderTask()).start();
    }

}
