/*
 * Runs a framed link over a Connection using tasks on a shared executor. ReadTask copies each
 * chunk read from the connection into receiveQueue. ProcessTask hands queued chunks, in arrival
 * order, to the subclass's handleReceived. WriteTask stamps each queued Message2 with a sequence
 * number, encodes and sends it, resends packets that need an ack, and then parks them in sentQueue
 * so nextPacket can reuse them before calling createPacket. An optional heartbeat task feeds
 * heartbeat packets into the same write queue, and release stops every task by flag and clears the
 * shared state.
 */
package app.transport;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.log.Logcat;

import usb.Connection;
import support.ByteUtils;
import support.ConnectionRegistry;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import remote.protocol.Message2;

/**
 * Subclasses supply the receive handling and the packet factory; the three core tasks start only
 * when the constructor gets a non-null connection.
 */
public abstract class BaseWrapper {

    private static final String TAG = "BaseWrapper";

    private Connection connection;

    // send / receive data
    private BlockingQueue<Message2> writeQueue; // 待用户写入队列
    /**
     * Unbounded; WriteTask adds a packet once sending and any retries are done, whether or not an
     * ack came.
     */
    private BlockingQueue<Message2> sentQueue; // 已写队列，复用

    /**
     * Bounded by entry count, not bytes: 512000 chunks, each up to 16384 bytes; a full queue
     * blocks the read thread in enqueueReceived.
     */
    protected BlockingQueue<byte[]> receiveQueue; // 待处理队列

    private Executor executor;

    private ReadTask readTask;
    private ProcessTask processTask;
    private WriteTask writeTask;
    private HeartbeatTask heartbeatTask;

    // sequence to send succeeded
    private int sequence = 0;

    protected BaseParser parser;

    /**
     * WriteTask waits on this lock for at most 200 ms per try; a notify on it ends the wait early,
     * otherwise the flag is only seen after the timeout.
     */
    protected final Object ackLock = new Object();
    protected volatile boolean ackReceived = false;

    private long lastReadTime = 0L;
    /**
     * Bytes read since the last takeReceivedByteCount call, incremented on the read thread.
     */
    private long receivedByteCount = 0;

    public BaseWrapper(BaseParser parser, Connection connection) {
        writeQueue = new LinkedBlockingDeque<>();
        sentQueue = new LinkedBlockingDeque<>();
        receiveQueue = new LinkedBlockingQueue<>(512000);

        this.connection = connection;
        this.parser = parser;

        // Each task loops until cancelled and holds its thread, so the executor needs a free
        // thread for every running task (up to four) for them all to run at once.
        executor = ConnectionRegistry.getInstance().getTaskExecutor();
        // With a null connection no task runs, so queued packets are never sent and nothing is
        // received.
        if (connection != null) {
            readTask = new ReadTask();
            executor.execute(readTask);

            processTask = new ProcessTask();
            executor.execute(processTask);

            writeTask = new WriteTask();
            executor.execute(writeTask);
        }
    }

    private void sendBytes(byte[] data) {
        Logcat.d(TAG, "sendData: " + ByteUtils.toHex(data));

        if (connection != null) {
            try {
                // An IOException is only logged, so that send is lost; the ack retry loop in
                // WriteTask is the only resend path.
                connection.write(data, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logcat.d(TAG, "mOutputStream = null");
        }
    }

    /**
     * The deque is unbounded, so put does not wait for space; if the thread is interrupted the
     * message is dropped after logging.
     */
    public void enqueuePacket(Message2 msg) {
        try {
            writeQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count since the previous call and restarts it, e.g. reads of 100 and 50 bytes
     * give 150, then 0 if nothing more arrives.
     */
    public long takeReceivedByteCount() {
        long count = receivedByteCount;
        receivedByteCount = 0;
        return count;
    }

    /**
     * Cancel only sets a flag; the heartbeat loop notices it after its current sleep ends.
     */
    protected void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    protected void enqueueReceived(byte[] packet) {
        try {
            receiveQueue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected abstract void handleReceived(byte[] header);

    protected abstract Message2 createPacket();

    /**
     * Prefers a recycled sent packet, waiting at most 5 ms for one, and otherwise falls back to a
     * fresh packet from the subclass.
     */
    public Message2 nextPacket() {
        Message2 packet = null;
        try {
            packet = sentQueue.poll(5, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return packet != null ? packet : createPacket();
    }

    /**
     * An existing task is kept and only its interval changed; the new interval applies from that
     * loop's next sleep.
     */
    protected void startHeartbeat(long interval) {
        Logcat.d(TAG, "startHeartThread: " + interval);
        if (heartbeatTask == null) {
            heartbeatTask = new HeartbeatTask();
        }
        heartbeatTask.setInterval(interval);
        executor.execute(heartbeatTask);
    }

    /**
     * Tasks stop only at their next loop check, so a chunk already taken may still be handled or a
     * packet still sent. Nulling the connection makes a still-running ReadTask skip reads.
     */
    public void release() {
        Logcat.e(TAG, "release...." + this);

        if (readTask != null) {
            readTask.cancel();
            readTask = null;
        }

        receiveQueue.clear();

        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }

        if (writeTask != null) {
            writeTask.cancel();
            writeTask = null;
        }

        if (processTask != null) {
            processTask.cancel();
            processTask = null;
        }

        sentQueue.clear();
        writeQueue.clear();

        sequence = 0;
        connection = null;

        receivedByteCount = 0;
    }

    private class ReadTask implements Runnable {

        private volatile boolean cancelled = false;

        ReadTask() {
            Logcat.d(TAG, "ReadTask created");
        }

        void cancel() {
            Logcat.d(TAG, "interrupt ReadTask thread");
            cancelled = true;
        }

        @Override
        public void run() {
            int len = 0;
            // The read buffer is reused across reads, so each chunk is copied out with subArray
            // before queueing; queueing temp itself would let the next read overwrite it.
            byte[] temp = new byte[16384];
            while (!cancelled) {
                try {
                    if (connection != null) {
                        // The second argument, 50, is passed as the read timeout; a result of zero
                        // or less queues nothing and the loop reads again.
                        len = connection.read(temp, 50);
                        long now = System.currentTimeMillis();
                        long interval = lastReadTime;
                        lastReadTime = now;

                        if (len > 0) {
                            receivedByteCount += len;
                            if (receivedByteCount > Long.MAX_VALUE) {
                                receivedByteCount = 0;
                            }
                            // wrap data to queue.
                            byte[] result = ByteUtils.subArray(temp, 0, len);
                            enqueueReceived(result);
                        }
                    } else {
                        Logcat.e(TAG, "mConnectionPort = null!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            Logcat.d(TAG, "ReadTask task finished");
        }
    }

    private class HeartbeatTask implements Runnable {

        private volatile boolean cancelled = false;
        private long intervalMs = 500;

        void cancel() {
            cancelled = true;
        }

        public void setInterval(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            while (!cancelled) {
                // Builds each heartbeat from a recycled or new packet; a null result from
                // buildHeartbeat ends this loop for good, not just one beat.
                Message2 available = nextPacket();
                Message2 packet = available.buildHeartbeat(available);
                if (packet == null) {
                    break;
                }

                enqueuePacket(packet);

                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logcat.d(TAG, "heartbeat task finished");
        }
    }

    private class ProcessTask implements Runnable {

        private volatile boolean cancelled = false;

        ProcessTask() {
            Logcat.d(TAG, "ProcessTask()");
        }

        void cancel() {
            Logcat.d(TAG, "process canceled...");
            cancelled = true;
        }

        @Override
        public void run() {
            while (!cancelled) {
                try {
                    // The 5 ms poll lets an idle loop check the cancel flag at least that often;
                    // one thread runs handleReceived, so chunks never overlap.
                    byte[] packet = receiveQueue.poll(5, TimeUnit.MILLISECONDS);
                    if (packet != null) {
                        handleReceived(packet);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logcat.d(TAG, "process task finished");
        }
    }

    private class WriteTask implements Runnable {

        private volatile boolean cancelled = false;

        void cancel() {
            Logcat.d(TAG, "write canceled...");
            cancelled = true;
        }

        @Override
        public void run() {
            while (!cancelled) {
                try {
                    Message2 packet = writeQueue.poll(5, TimeUnit.MILLISECONDS);
                    if (packet != null) {
                        // Pre-increment: after release resets the counter, the first packet gets
                        // sequence 1.
                        packet.setSequence(++sequence);

                        byte[] data = packet.encode();
                        sendBytes(data);

                        // Each 200 ms wait without an ack triggers one resend, five at most. That
                        // is six sends over about one second, and the last resend is not waited
                        // on.
                        if (packet.needsAck()) {
                            // Reset for each packet so an ack seen for an earlier packet does not
                            // end this wait.
                            ackReceived = false;
                            int count = 1;
                            while (!ackReceived && count <= 5) {
                                synchronized (ackLock) {
                                    if (!ackReceived) {
                                        try {
                                            ackLock.wait(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (!ackReceived) {
                                    // Every resend carries a new sequence number, so the packet is
                                    // re-encoded rather than resending the old bytes.
                                    packet.setSequence(++sequence);
                                    byte[] rp = packet.encode();
                                    sendBytes(rp);
                                    Logcat.d(TAG, "retry send data, count = " + count);
                                    count++;
                                }
                            }
                        }
                        // Parked for reuse by nextPacket even if no ack arrived.
                        sentQueue.put(packet);
                    } else {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logcat.d(TAG, "write task finished");
        }
    }
}
