/*
 * Keeps a TCP socket to one host and port for a subclass, which receives the socket's streams
 * through onStreamReady. The first connect runs on the shared task executor straight from the
 * constructor. A failed connect or a reported break posts message 100 to the handler one second
 * later. Handling it calls reconnect, which lets the subclass clean up, closes the streams and
 * runs the retry loop on the executor. The loop retries each second until connected is set, it is
 * cancelled or its thread is interrupted. stop ends the cycle by dropping the handler and
 * cancelling the loop.
 */
package app.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrevio.imagetransmission.log.Logcat;

import support.ConnectionRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Executor;

public abstract class BaseConnection implements Connection {
    private final String host;
    private final int port;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    protected Context context;
    /**
     * The connecting thread writes this flag and the retry loop on another executor thread reads
     * it, so it is volatile. It is the loop's stop condition once a connect succeeds.
     */
    private volatile boolean connected;
    private final Executor executor;
    /**
     * Null after stop; connect2 and onConnectionBroken check it and schedule nothing once it is
     * gone.
     */
    protected ConnectionHandler handler;
    /**
     * Created on the first reconnect and executed again on later ones, so its running flag shows
     * whether a loop is already going.
     */
    private ReconnectTask reconnectTask;

    public BaseConnection(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
        Logcat.d("WirelessConnection", "host: " + host + ", port: " + port);
        // Created on the constructing thread, so the handler is bound to that thread's Looper and
        // reconnect runs there, while the connect itself runs on the executor.
        handler = new ConnectionHandler(new WeakReference<>(this));
        executor = ConnectionRegistry.getInstance().getTaskExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect2(host, port);
            }
        });
    }

    /**
     * Opens a fresh socket with a 5000 ms connect timeout. connected is set, and the subclass gets
     * the streams, only after both streams are taken.
     */
    private void connect2(String host, int port) {
        try {
            socket = new Socket();
            SocketAddress remoteAddress = new InetSocketAddress(host, port);
            socket.connect(remoteAddress, 5000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connected = true;
            onStreamReady(inputStream, outputStream);
        } catch (IOException e) {
            Logcat.d("WirelessConnection", "fail to connect " + host + ":" + port, e);
            e.printStackTrace();
            connected = false;
            // Removing first keeps at most one pending reconnect message. While the loop runs, the
            // message only reaches reconnect's ignore branch.
            if (handler != null) {
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }

    /**
     * Called on the executor thread that made the connection, right after connected turns true.
     */
    protected abstract void onStreamReady(InputStream inputStream, OutputStream outputStream);

    /**
     * Closes input, then flushes and closes output, then the socket. An IOException from one step
     * skips the steps after it.
     */
    private void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's Looper thread. Streams are closed before a new loop starts, and a call
     * made while the loop is running is only logged.
     */
    private void reconnect() {
        Logcat.d("WirelessConnection", "doReConnect...");
        if (reconnectTask == null) {
            onBeforeReconnect();
            closeStreams();
            reconnectTask = new ReconnectTask();
            executor.execute(reconnectTask);
        } else {
            if (!reconnectTask.isRunning()) {
                onBeforeReconnect();
                closeStreams();
                executor.execute(reconnectTask);
            } else {
                Logcat.d("WirelessConnection", "reconnect mechanism is running, ignore!");
            }
        }
    }
    
    /**
     * Hook called before the streams close, both on reconnect and on stop; empty here.
     */
    protected void onBeforeReconnect() {

    }
    
    /**
     * Like a failed connect, this marks the link down and schedules message 100 one second later,
     * unless stop has already dropped the handler.
     */
    @Override
    public void onConnectionBroken() {
        Logcat.d("WirelessConnection", "onConnectionBroken...");
        connected = false;
        if (handler != null) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }
    
    /**
     * Empty here; subclasses override it to receive handler messages other than 100.
     */
    protected void onMessage(Message message) {
        
    }
    
    /**
     * The pending message 100 is removed before the handler is dropped. The loop is cancelled so
     * it stops retrying.
     */
    public void stop() {
        onBeforeReconnect();
        closeStreams();
        Logcat.d("WirelessConnection", "has do reconnection message ? " + handler.hasMessages(100));
        handler.removeMessages(100);
        handler = null;
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    public String getAddress() {
        return host + ":" + port;
    }

    /**
     * Resolves the weak reference once, in its constructor, and then calls into that connection on
     * the Looper thread it was built on.
     */
    protected static class ConnectionHandler extends Handler {
        private final BaseConnection connection;

        ConnectionHandler(WeakReference<BaseConnection> connectionWeakReference) {
            connection = connectionWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 100 schedules a reconnect, anything else goes to onMessage
            if (msg.what == 100) {
                if (connection != null) {
                    connection.reconnect();
                }
            } else {
                if (connection != null) {
                    connection.onMessage(msg);
                }
            }
        }
    }

    /**
     * One instance is reused across reconnects. running is true while run loops, and reconnect
     * reads it to ignore overlapping calls.
     */
    private class ReconnectTask implements Runnable {
        volatile boolean running = false;
        private volatile Thread runner;

        void cancel() {
            // Interrupts the loop's thread, if it runs, so a wait between attempts ends at once.
            Thread loop = runner;
            if (loop != null) loop.interrupt();
            // Clearing running ends the loop at its next check, even after the sleep's catch has
            // cleared the interrupt flag.
            running = false;
        }

        boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            runner = Thread.currentThread();
            // Each pass tries one connect and then waits one second. A successful connect sets
            // connected, so the loop exits after that wait.
            while (!Thread.currentThread().isInterrupted() && !connected && running) {
                running = true;
                connect2(host, port);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runner = null;
            running = false;
        }
    }
}
