/*
 * Runs a read loop over an input stream and an output stream that a subclass supplies in onOpen.
 * Each chunk read is handed to onData, and after every read attempt all byte arrays queued through
 * enqueueWrite from any thread are written out. The loop ends on a stop request, end of stream or
 * a failed write, after which onClose runs.
 */
package app.link;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedDeque;

abstract public class StreamThread extends Thread {

    protected InputStream input;
    protected OutputStream output;
    /**
     * A concurrent deque, because callers add from their own threads while the run thread polls.
     */
    private final ConcurrentLinkedDeque<byte[]> writeQueue;

    private boolean stopRequested;
    private final int bufferSize;

    public StreamThread(int bufferSize) {
        this.bufferSize = bufferSize;
        this.writeQueue = new ConcurrentLinkedDeque<>();
    }

    /**
     * The flag is checked once per loop pass, so the stop takes effect only after the current read
     * returns or times out.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    abstract public void onOpen();

    abstract public void onClose();

    abstract public void onData(byte[] data);


    public final void enqueueWrite(byte[] data) {
        writeQueue.add(data);
    }

    /**
     * Writes the queued arrays in FIFO order until the queue is empty; an IOException is rethrown
     * unchecked and ends the loop in run.
     */
    private void drainWriteQueue() {
        try {
            byte[] data;

            while ((data = writeQueue.poll()) != null) {
                this.getOutput().write(data);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    protected final OutputStream getOutput() {
        return output;
    }

    protected final void setOutput(OutputStream output) {
        this.output = output;
    }

    protected final InputStream getInput() {
        return input;
    }

    protected final void setInput(InputStream input) {
        this.input = input;
    }

    @Override
    public void run() {
        // onOpen must set input and output; if it throws, neither the loop nor onClose runs.
        onOpen();

        int bufferSize = this.bufferSize;
        byte[] read_buffer = new byte[bufferSize];

        Log.d("jdoe", "socket start running");

        while (!stopRequested) {

            try {
                int read_length = getInput().read(read_buffer);

                // A result of -1 means end of stream.
                if (read_length < 0) {
                    break;
                }

                if (read_length > 0) {
                    // The shared buffer is reused, so each chunk is copied out; a 20-byte read
                    // into a 512-byte buffer yields a 20-byte array.
                    byte[] allocated = new byte[read_length];

                    System.arraycopy(read_buffer, 0, allocated, 0, read_length);
                    onData(allocated);
                }

            } catch (Exception e) {
                // no-op: a local socket's read timeout throws a plain IOException, not a
                // SocketTimeoutException, so a failed read cannot be told from an idle one here.
            }

            // Read failures, timeouts included, are swallowed above, but a write failure is logged
            // and ends the loop.
            try {
                drainWriteQueue();
            } catch (Exception e) {
                Log.e("jdoe", "socket write failed", e);
                break;
            }
        }

        onClose();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
