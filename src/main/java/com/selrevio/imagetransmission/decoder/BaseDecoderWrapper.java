/*
 * Runs a background consumer that takes queued frames in arrival order, decodes each one through
 * the subclass's decodeFrameTimed, and then paces or thins the backlog. Subclasses feed the shared
 * deque through enqueue. The constructor submits the consumer to the registry's task executor at
 * once. For connection type 2 the loop never sleeps and only discards non-key frames once more
 * than 30 are waiting. For any other type it sleeps between frames, by an amount scaled from
 * DecodeConfig according to how many frames are cached, and stopDecoding ends the loop and empties
 * the deque.
 */
package com.selrevio.imagetransmission.decoder;

import com.selrevio.imagetransmission.log.Logcat;
import support.ConnectionRegistry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

abstract public class BaseDecoderWrapper {
    private Executor executor;
    // 编码流线程
    private FrameThread frameThread;
    private final BlockingQueue<FrameEntry> frameQueue = new LinkedBlockingDeque<>();
    private DecodeConfig decodeConfig;
    protected VideoDecoder decoder;
    /**
     * Only read for logging; the constructor and setDecoder keep it in step with the decoder.
     */
    private volatile int decodeType;
    private int connectionType = 1;
    /**
     * A null decoder makes every frame count as non-key, so an overflow pass removes all of them.
     */
    private boolean isKeyFrame(byte[] content) {
        if (decoder == null) {
            return false;
        }
        return decoder.isKeyFrame(content);
    }

    /**
     * The decoder must be non-null because its decode type is read here. The consumer is submitted
     * before any subclass constructor body runs, so it just polls the empty deque until enqueue is
     * first called.
     */
    public BaseDecoderWrapper(VideoDecoder decoder, int connectionType) {
        this.connectionType = connectionType;
        executor = ConnectionRegistry.getInstance().getTaskExecutor();
        this.decoder = decoder;
        this.decodeType = decoder.getDecodeType();
        decodeConfig = new DecodeConfig();

        frameThread = new FrameThread();
        executor.execute(frameThread);
    }

    /**
     * 解码帧
     *
     * @param frame    帧数据
     * @param rtpDiff /解码时长,时间差
     */
    public abstract void decodeFrame(byte[] frame, int rtpDiff);

    /**
     * 解码一帧数据，返回耗时
     */
    protected abstract long decodeFrameTimed(byte[] frame);

    /**
     * 停止解码
     */
    public void stopDecoding() {
        if (frameThread != null) {
            // The consumer's thread is interrupted and sees stopRequested, so it exits within one
            // poll timeout or sleep.
            frameThread.quit();
        }
        // Frames still waiting are discarded; a frame being decoded at that moment still finishes.
        frameQueue.clear();
    }

    /**
     * 解码
     */
    public abstract void queueFrame(final byte[] frame, int rtpDiff);

    public abstract long getDelay();

    /**
     * 设置配置
     */
    public void setDecodeConfig(DecodeConfig decodeConfig) {
        this.decodeConfig = decodeConfig;
    }

    /**
     * Later key-frame checks in the consumer use the new decoder; the argument must be non-null.
     */
    public void setDecoder(VideoDecoder decoder) {
        this.decoder = decoder;
        this.decodeType = decoder.getDecodeType();
    }

    /**
     * 从先进先出队列中取帧解码，并按缓存数量控制解码节奏
     */
    private class FrameThread implements Runnable {
        private volatile boolean stopRequested = false;
        /**
         * Set by run so that quit can interrupt a poll or sleep in progress; quit copies it to a
         * local because run clears it on exit.
         */
        private volatile Thread runner;

        public void quit() {
            Thread loop = runner;
            if (loop != null) loop.interrupt();
            stopRequested = true;
        }

        @Override
        public void run() {
            runner = Thread.currentThread();
            while (!Thread.currentThread().isInterrupted() && !stopRequested) {

                try {
                    // The wait is at most 300 microseconds, so an empty deque is rechecked about
                    // every 0.3 ms.
                    FrameEntry frameEntry = frameQueue.poll(300, TimeUnit.MICROSECONDS);
                    if (frameEntry != null) {
                        // 解码一帧, 耗时
                        long decodeTime = decodeFrameTimed(frameEntry.getData());
                        // Size is taken after decoding, so it counts only the frames still waiting
                        // behind the one just decoded.
                        int queueSize = frameQueue.size();

                        Logcat.d("BaseDecoderWrapper", "connectionType: " + connectionType + ", queueSize: " + queueSize);
                        //连接类型为2时，缓存超过30帧走丢帧逻辑
                        if(connectionType == 2) {
                            // Iteration over LinkedBlockingDeque is weakly consistent, so removing
                            // entries while walking it does not throw; key frames that survive get
                            // timestamp 0.
                            if (queueSize > 30) {
                                for (FrameEntry entry : frameQueue) {
                                    //如果不是关键帧 则移除队列
                                    if(!isKeyFrame(entry.getData())) {
                                        frameQueue.remove(entry);
                                    } else {
                                        entry.timestamp = 0;
                                    }
                                }
                            }
                        } else {
                            // LinkedBlockingDeque guards itself with an internal lock, not this
                            // monitor, so enqueue is not held up while the consumer sleeps inside
                            // this block.
                            synchronized (frameQueue) {
                                long sleepTime = 0;
                                Logcat.d("BaseDecoderWrapper", "queueSize: " + queueSize + ", mDecodeType: " + decodeType + ", decodeTime: " + decodeTime);
                                Logcat.d("BaseDecoderWrapper", "decode config: " + decodeConfig);
                                if (queueSize > 0) { // 队列中还有缓存
                                    FrameEntry frameEntryPeek = frameQueue.peek();
                                    if (frameEntryPeek == null) {
                                        // The head can vanish between size and peek if
                                        // stopDecoding clears the deque; continue then skips
                                        // pacing for this frame.
                                        continue;
                                    }
                                    int rtpDiff = frameEntryPeek.getTimestamp();
                                    // Sleep is the gap to the next frame minus the time spent
                                    // decoding: a head timestamp of 40 with a 10 ms decode gives
                                    // 30.
                                    sleepTime = rtpDiff - decodeTime;
                                    Logcat.d("BaseDecoderWrapper", "queueSize: " + queueSize + ", rtpDiff: " + rtpDiff + ", decodeTime: " + decodeTime + ", sleepTime: " + sleepTime);
                                    // Cache levels are checked in increasing order, so the first
                                    // level the backlog fits picks the rate. The rate is cut to
                                    // whole percent, so 30 at rate 0.8 becomes 30 * 80 / 100 = 24
                                    // ms, and a rate above 1 lengthens the pause.
                                    if(queueSize <= decodeConfig.getCacheL1()) {
                                        sleepTime = sleepTime * (int)(decodeConfig.getDecodeRate1() * 100) / 100;
                                    } else if(queueSize <= decodeConfig.getCacheL2()) {
                                        sleepTime = sleepTime * (int)(decodeConfig.getDecodeRate2() * 100) / 100;
                                    } else if(queueSize <= decodeConfig.getCacheL3()){
                                        sleepTime = sleepTime * (int)(decodeConfig.getDecodeRate3() * 100) / 100;
                                    } else if (queueSize <= decodeConfig.getCacheL4()) {
                                        // At this level decode time is no longer subtracted; the
                                        // raw gap is scaled by rate 4.
                                        sleepTime = rtpDiff * (int) (decodeConfig.getDecodeRate4() * 100) / 100;
                                    } else if (queueSize <= decodeConfig.getCacheL5()) {
                                        // A backlog up to level 5 is decoded back to back with no
                                        // sleep.
                                        sleepTime = 0;
                                    } else {
                                        // Past level 5, non-key frames are dropped and each key
                                        // frame's gap is cleared. The head's timestamp is then 0
                                        // and no sleep follows, unless a new frame arrived during
                                        // the pass.
                                        for (FrameEntry entry : frameQueue) {
                                            //如果不是关键帧 则移除队列
                                            if(!isKeyFrame(entry.getData())) {
                                                frameQueue.remove(entry);
                                            } else {
                                                entry.timestamp = 0;
                                            }
                                        }
                                        FrameEntry fEntryPeek = frameQueue.peek();
                                        if (fEntryPeek != null) {
                                            int timestamp = fEntryPeek.getTimestamp();
                                            sleepTime =  timestamp;
                                        } else {
                                            sleepTime = 0;
                                        }
                                    }
                                    Logcat.d("BaseDecoderWrapper", "final sleep time: " + sleepTime);
                                    // Only sleeps strictly between 0 and 300 ms are kept. A
                                    // negative value, when decoding took longer than the gap, or a
                                    // gap of 300 or more skips straight to the next frame.
                                    if (sleepTime <= 0 || sleepTime >= 300) {
                                        continue;
                                    }
                                    Thread.sleep(sleepTime);
                                } else {
                                    // With nothing queued, the pause is based on the frame just
                                    // decoded: timestamp 40 and a 15 ms decode give 25, which is
                                    // then scaled by rate 1.
                                    int timestamp = frameEntry.getTimestamp();
                                    Logcat.d("BaseDecoderWrapper", "rtpDiff: " + timestamp + ", decodeTime: " + decodeTime);
                                    // A timestamp outside 1 to 299 leaves decodeTime as it is, so
                                    // the pause then equals the decode duration times rate 1.
                                    if (timestamp > 0 && timestamp < 300) {
                                        decodeTime = timestamp - decodeTime;
                                    }

                                    sleepTime = decodeTime * (int)(decodeConfig.getDecodeRate1() * 100) / 100;
                                    Logcat.d("BaseDecoderWrapper", "sleepTime: " + sleepTime);
                                    if (sleepTime <= 0 || sleepTime >= 300) {
                                        continue;
                                    }
                                    Thread.sleep(sleepTime);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Catching the interrupt clears the thread's interrupt flag, so the loop then
                    // ends only through stopRequested.
                    e.printStackTrace();
                    Logcat.d("BaseDecoderWrapper", "frame thread interrupted");
                }

            }
            runner = null;
        }
    }

    /**
     * Pairs a frame's bytes with the gap used to pace it; the consumer writes timestamp directly
     * to zero it when thinning the backlog.
     */
    public static class FrameEntry {
        private int timestamp;
        private byte[] data;

        public FrameEntry(byte[] data, int timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * add on this unbounded deque does not block the caller, and frames are decoded in the order
     * they are added.
     */
    protected void enqueue(FrameEntry frameEntry) {
        frameQueue.add(frameEntry);
    }
}
