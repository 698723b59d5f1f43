/*
 * Decodes H.264 or H.265 frames with Android's MediaCodec and renders each output buffer straight
 * onto a Surface. The codec is created in the constructor but is only configured and started when
 * setSurface supplies a surface. Until then, and after clearSurface or release, the volatile
 * reconfiguring flag makes onFrame drop frames. codecLock serialises decoding with these state
 * changes, and setSurface, clearSurface and release raise reconfiguring before taking the lock so
 * that a decode loop waiting for an input buffer exits and lets the lock go. decodeData takes one
 * path with buffer arrays below API 21 and another with per-index buffer getters above it.
 */
package com.selrevio.imagetransmission.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 基于MediaCodec的硬件解码器
 */
public class HardwareDecoder extends VideoDecoder {
    /**
     * Starts true so frames arriving before setSurface are ignored; it is volatile because onFrame
     * and the decode loops read it without holding codecLock.
     */
    private volatile boolean reconfiguring = true; // 判断当前状态
    // 硬解码
    private MediaCodec codec; //解码器对象
    private MediaFormat format; //视频格式对象
    //播放的区域
    private Surface surface;
    private final Object codecLock = new Object();  //同步对象
    /**
     * Counts queued inputs to produce increasing presentation times.
     */
    private int frameCount = 0;
    private long lastFrameTime = 0;

    public HardwareDecoder(Context context, int encodeMime) {
        super(context, encodeMime);
        mEncodeMime = encodeMime;
        mDecodeType = 0;
        createCodec(encodeMime);
    }

    /**
     * After release the codec reference is null, so every later call that checks codec does
     * nothing.
     */
    private void releaseCodec() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    /**
     * Any mime other than H265 selects AVC; the fixed 320x240 is only the size written into the
     * format used by configure.
     */
    private void createCodec(int encodeMime) {
        int width = 320;
        int height = 240;
        String codeType;
        //低于5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            codeType = encodeMime == ENCODE_MIME_H265 ? "video/hevc" : "video/avc";
        } else {
            codeType = encodeMime == ENCODE_MIME_H265 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        //创建对应的视频格式
        format = MediaFormat.createVideoFormat(codeType, width, height);
        try {
            //选择对应的码流来创建解码器
            codec = MediaCodec.createDecoderByType(codeType);
            // The capabilities are read only to log the supported colour formats.
            MediaCodecInfo.CodecCapabilities capababilities = codec.getCodecInfo().getCapabilitiesForType(codeType);
            Logcat.d("HardDecoder", "colorFormats: " + Arrays.toString(capababilities.colorFormats));
        } catch (IOException e) {
            //创建失败则回调
            e.printStackTrace();
            if (mDecodeListener != null) {
                // Creation failure leaves codec null, so setSurface keeps decoding off; at this
                // point no listener can be set yet, because the constructor runs first.
                mDecodeListener.onDecodeFailed(0, 1);
            }
        }
    }

    /**
     * Both calls leave the codec needing configure again, so callers follow with startCodec when
     * decoding should resume.
     */
    private void resetCodec() {
        if (codec != null) {
            //低于5.0
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //停止
                codec.stop();
            } else {
                //重置
                codec.reset();
            }
        }
    }

    /**
     * 开启解码
     */
    private void startCodec(Surface outputSurface) {
        // configure with no crypto and flags 0 sets the codec up as a decoder that draws onto
        // outputSurface; it must come after a reset or on a freshly created codec.
        if (codec != null) {
            codec.configure(format, outputSurface, null, 0);//关联surface
            codec.start();
        }
    }

    //用于处理硬解码解码数据
    private void decodeData(byte[] data) {
        //inputBuffers，outputBuffers 用于接收处理数据，
        // 作用类似于数组，提供了一个Buffer的ByteBuffer[] 数组
        MediaCodec.BufferInfo info;
        //判断是否是关键帧
        boolean saveFrame = isKeyFrame(data);
        //低于5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21, buffers are reached through arrays fetched once here, and an index
            // from dequeueInputBuffer addresses this array.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            codec.getOutputBuffers();
            // Each pass waits up to 1000 microseconds for an input slot. The loop repeats,
            // draining output as it goes, until the frame is queued or reconfiguring turns true.
            while (!reconfiguring) {
                try {
                    boolean hadInput = false;
                    //获取可用的输入缓冲区索引
                    int index = codec.dequeueInputBuffer(1000);
                    if (index >= 0) {
                        hadInput = true;
                        ByteBuffer buffer = inputBuffers[index];
                        buffer.clear();
                        if (data != null) {
                            buffer.put(data);
                            // Presentation times grow by 200 microseconds per input, so the third
                            // frame gets 600.
                            codec.queueInputBuffer(index, 0, data.length, ++frameCount * 200, 0);
                        } else {
                            //空数据表示流结束
                            codec.queueInputBuffer(index, 0, 0, ++frameCount * 200, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }


                    info = new MediaCodec.BufferInfo();
                    int outIndex = codec.dequeueOutputBuffer(info, 1000);
                    if (outIndex >= 0) {
                        // Passing true renders the decoded picture to the configured surface as
                        // the buffer is returned.
                        codec.releaseOutputBuffer(outIndex, true);
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codec.getOutputBuffers();
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        //获取输出
                        codec.getOutputFormat();
                    }
                    // At most one output buffer is drained per pass, so decoded pictures may stay
                    // inside the codec until later calls.
                    if (hadInput) {
                        break;
                    }
                } catch (IllegalStateException e) {
                    //解码异常
                    Logcat.e("HardDecoder", "decode frame, in illegal state");
                    //重置
                    resetCodec();
                    // On an illegal codec state the codec is reset and restarted on the current
                    // surface, and this frame is dropped; without a surface the codec stays
                    // unconfigured.
                    if (surface != null) {
                        startCodec(surface);
                    }
                    break;
                }
            }
        } else {
            while (!reconfiguring) {
                try {
                    boolean hadInput = false;
                    //获取可用的输入缓冲区索引
                    int index = codec.dequeueInputBuffer(1000);
                    Logcat.d("HardDecoder", "inputBufferId: " + index + ", isKeyFrame: " + saveFrame);
                    //找到了可用的索引， 有必要在给 InputBuffer 填充数据
                    if (index >= 0) {
                        hadInput = true;
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        // A null buffer skips the rest of the pass and asks for another index, so
                        // the frame is never queued against it.
                        if (buffer == null) continue;
                        buffer.clear();
                        if (data != null) {
                            buffer.put(data);
                            codec.queueInputBuffer(index, 0, data.length, ++frameCount * 200, 0);
                        } else {
                            codec.queueInputBuffer(index, 0, 0, ++frameCount * 200, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }


                    info = new MediaCodec.BufferInfo();
                    int outIndex = codec.dequeueOutputBuffer(info, 1000);
                    Logcat.d("HardDecoder", "outputBufferId: " + outIndex);
                    if (outIndex >= 0) {
                        codec.getOutputBuffer(outIndex);
                        codec.getOutputFormat(outIndex);
                        codec.releaseOutputBuffer(outIndex, true);
                    }

                    if (hadInput) {
                        break;
                    }
                } catch (IllegalStateException e) {
                    Logcat.e("HardDecoder", "decodeFrame exception");
                    //重置
                    resetCodec();
                    if (surface != null) {
                        startCodec(surface);
                    }
                    break;
                }
            }
        }
        Logcat.d("HardDecoder", "decode end>>>>>>>>>>");
    }

    /**
     * reconfiguring is raised before locking so a decode loop holding the lock ends. Afterwards
     * codec is null, so a later setSurface leaves decoding off.
     */
    @Override
    public void release() {
        super.release();
        reconfiguring = true;
        synchronized (codecLock) {
            reconfiguring = true;
            releaseCodec();
            format = null;
        }
    }

    /**
     * Stops and then resets under the lock, leaving the codec unconfigured until setSurface starts
     * it again; reconfiguring is not changed here.
     */
    @Override
    public void stop() {
        super.stop();
        synchronized (codecLock) {
            if (codec != null) {
                codec.stop();

            }
            resetCodec();
        }
    }

    //surface渲染
    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
        this.surface = surface;
        // Raised before locking so that a decode loop waiting for an input slot lets go of
        // codecLock.
        reconfiguring = true;
        synchronized (codecLock) {
            // A codec that was already running must be reset before it can be configured with the
            // new surface.
            resetCodec();
            //surface区域
            Logcat.d("HardDecoder", this + "onSurfaceCreate, mDecoder: " + codec);
            startCodec(surface);
            // Only now may onFrame decode, and only if a codec exists; this is set under the codec lock.
            reconfiguring = codec == null;
        }
    }

    @Override
    public void clearSurface(Surface surface) {
        super.clearSurface(surface);
        this.surface = null;
        Logcat.d("HardDecoder", this + "onSurfaceDestroy, surface: " + surface);
        // Stays true afterwards, so onFrame ignores frames until a new surface is set.
        reconfiguring = true;
        synchronized (codecLock) {
            if (codec != null) {
                try {
                    // Pending buffers are discarded before the codec is reset and stopped; an
                    // illegal state here is only printed.
                    codec.flush();
                    resetCodec();
                    codec.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //判断是否关键桢
    @Override
    public boolean isKeyFrame(byte[] content) {
        boolean result = false;
        // Reads byte 4, the NAL header right after a four-byte start code; input shorter than 5
        // bytes is never a key frame.
        if (content != null && content.length >= 5) {
            if (mEncodeMime == ENCODE_MIME_H265) {
                // H.265 keeps the NAL type in bits 1 to 6, and types 16 to 21 are the random
                // access point types: a header byte 0x26 gives (0x26 & 0x7E) >> 1 = 19.
                int type = (content[4] & 0x7E) >> 1;
                result = type >= 16 && type <= 21;
            } else {
                int type = content[4] & 0xff;
                Logcat.d("HardDecoder", "type: " + type);
                // 0x65 is an H.264 header with reference priority 3 and NAL type 5, an IDR slice.
                result = type == 0x65;
            }
        }

        return result;
    }


    @Override
    public void onFrame(byte[] content) {
        super.onFrame(content);
        long current = System.currentTimeMillis();
        long diff = current - lastFrameTime;
        Logcat.d("HardDecoder", "diff >>>>>>>> " + diff + ", length" );
        lastFrameTime = current;
        //没有忙碌则解码
        if(!reconfiguring) {
            // The flag is checked before locking, so frames that arrive during reconfiguration are
            // dropped instead of waiting for the lock.
            synchronized (codecLock) {
                //解码方法
                decodeData(content);
            }
        }
    }

}
