/*
 * Wraps an Android serial port with a reader thread and a writer thread. The Builder collects port
 * settings. open() builds the port, starts the writer that drains writeQueue into the output
 * stream, starts the reader that pushes received chunks to the Listener, then calls onOpen.
 * write() only enqueues, and only while running, so data written before open() or after close() is
 * dropped. close() stops both threads and releases the streams and the port.
 */
package serial.link;

import android.serialport.SerialPort;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import logging.LogConfig;
import support.ByteUtils;

public class SerialLink {
    private Listener listener;
    private ReadThread reader;
    private SerialPort port;
    private InputStream input;
    private OutputStream output;

    /**
     * Port settings copied from the Builder and read only when open() builds the port.
     */
    private String portName;
    private int baudRate;
    private int dataBits;
    private int parity;
    private int stopBits;
    private int flowControl;
    private int fifoSize;
    private int bufferSize = 2048;
    private int flags;

    /**
     * Created without a capacity, so its bound is Integer.MAX_VALUE.
     */
    private final LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();

    // Sends queued packets while the link is running, then closes the link
    private final Runnable writeTask = new Runnable() {
        // take() blocks until a packet arrives or close() interrupts this thread; either exit path
        // ends in close() unless the link was already closed, so the port is released when writing stops.
        public void run() {
            try {
                while (running) {
                    //try to pick new packet
                    byte[] packet = writeQueue.take();
                    // Output is cleared by close(), so a packet taken during shutdown is skipped
                    // rather than written.
                    if (output != null && packet != null) {
                        try {
                            output.write(packet);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (LogConfig.getInstance().isDebug()) {
                            Log.d(LogConfig.getInstance().getTag(),
                                    "MessageQueue=> hex: " + ByteUtils.toHex(packet));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // Same monitor as close(), so checking writer and closing cannot interleave
                    // with an outside close() call.
                    synchronized (SerialLink.this) {
                        // An outside close() clears writer before interrupting this thread, so
                        // this exit then skips a second close.
                        if (writer == Thread.currentThread()) {
                            close();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Private; instances come only from Builder.build().
     */
    private SerialLink(String portName, int baudRate, int dataBits, int parity, int stopBits, int flowControl, int fifoSize, int bufferSize, int flags) {

        this.portName = portName;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flags = flags;
        this.flowControl = flowControl;
        this.fifoSize = fifoSize;
        this.bufferSize = bufferSize;
    }


    /**
     * Volatile because open() and close() set it on caller threads while the writer loop and
     * write() read it.
     */
    private volatile boolean running;
    private Thread writer;

    class ReadThread extends Thread {
        @Override
        public void run() {
            // One buffer is reused for every read, so a listener must copy any bytes it keeps
            // before onData returns.
            byte[] buffer = new byte[bufferSize];

            while (!isInterrupted()) {
                try {
                    // Input is nulled by close(), which ends the thread.
                    if (input == null) return;
                    int size = input.read(buffer);
                    // End of stream (-1) and zero-length reads dispatch nothing.
                    if (0 < size) {
                        dispatchData(buffer, size);
                    }
                } catch (IOException e) {
                    // A read error is printed and reading is retried.
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchData(byte[] data, int size) {
        if (listener != null) {
            listener.onData(data, size);
        }
    }

    public static Builder create(String portName, int baudRate) {
        return new Builder(portName, baudRate);
    }

    public void write(byte[] data) {
        // Null data and anything written while not running are silently dropped.
        if (data != null && running) {
            if (!writeQueue.offer(data)) {
                if (LogConfig.getInstance().isDebug()) {
                    Log.d(LogConfig.getInstance().getTag(), "Unable to send mavlink packet. Packet queue is full!");
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /**
         * Default no-op, so a listener only needs onData; it is called at the end of open().
         */
        default void onOpen() {
        }

        void onData(byte[] data, int length);
    }

    public synchronized void close() throws IOException {
        // Cleared first so the writer loop and write() stop accepting work before the threads are
        // interrupted.
        running = false;
        // The listener is dropped here, so after a reopen no data is delivered until setListener
        // is called again.
        listener = null;
        if (writeQueue != null) {
            writeQueue.clear();
        }
        if (writer != null && writer.isAlive()) {
            writer.interrupt();
            writer = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (null != output) {
            output.close();
            output = null;
        }
        if (null != input) {
            input.close();
            input = null;
        }
        if (null != port) {
            port.close();
            port = null;
        }
    }

    public void open() {
        port = SerialPort.newBuilder(portName, baudRate)
                .flags(flags)
                .parity(parity)
                .dataBits(dataBits)
                .stopBits(stopBits)
                .flowCon(flowControl)
                .fifoSize(fifoSize)
                .build();
        input = port.getInputStream();
        output = port.getOutputStream();
        // Must be true before the writer starts, or its loop would exit at once and close the
        // link.
        running = true;
        writer = new Thread(writeTask);
        writer.start();
        // The reader is started only when the port supplies an input stream.
        if (null != input) {
            reader = new ReadThread();
            reader.start();
        }
        // The listener is notified only after both threads are running.
        if (listener != null) {
            listener.onOpen();
        }
    }

    /**
     * Defaults are 8 data bits, parity 0, 1 stop bit, no flags, flow control 0 and a 2048-byte
     * read buffer; only bufferSize and flags can be changed.
     */
    public static final class Builder {
        private String portName;
        private int baudRate;
        private int dataBits = 8;
        private int parity = 0;
        private int stopBits = 1;

        private int flags = 0;
        private int flowControl = 0;
        private int fifoSize = -1;
        private int bufferSize = 2048;

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        private Builder(String portName, int baudRate) {
            this.portName = portName;
            this.baudRate = baudRate;
        }

        /**
         * Builds the link without opening it; open() must be called before write() has any effect.
         */
        public SerialLink build() {
            SerialLink serialLink = new SerialLink(portName, baudRate, dataBits, parity, stopBits, flowControl, fifoSize, bufferSize, flags);
            return serialLink;
        }
    }
}
