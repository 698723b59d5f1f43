/*
 * Base class for frame decoders that stores the encoding constant, the decode type, the current
 * surface and a failure listener. It gives empty default hooks that a subclass overrides to start,
 * stop and feed a real codec.
 */
package com.selrevio.imagetransmission.decoder;

import android.content.Context;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 视频解码器基类
 */
abstract public class VideoDecoder {
    private Context mContext;
    /**
     * HardwareDecoder treats any value other than ENCODE_MIME_H265 as H.264.
     */
    public static final int ENCODE_MIME_H264 = 1; //编码格式264
    public static final int ENCODE_MIME_H265 = 2; //编码格式265

    protected int mEncodeMime;
    protected int mDecodeType;
    protected Surface mSurface; //surface用于图像显示

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    private String mVideoDirectory;
    /**
     * It is null until setDecodeListener is called, so subclasses check it before reporting a
     * failure.
     */
    protected IDecodeListener mDecodeListener;

    public VideoDecoder(Context context, int encodeMime) {
        mContext = context;
        mEncodeMime = encodeMime;
        mDecodeType = 0;
    }

    //释放资源
    public void release() {
    }

    //是否有效
    public boolean isAvailable() {
        // Always true here; subclasses may override it.
        return true;
    }

    //停止解码
    public void stop() {
    }

    //获取解码方式
    public int getDecodeType() {
        return mDecodeType;
    }

    //获取surface
    public Surface getSurface()  {
        return mSurface;
    }

    //设置surface
    public void setSurface(Surface surface)  {
        mSurface = surface;
    }

    //清除surface
    public void clearSurface(Surface surface)  {
        // The argument is ignored and the stored surface is always cleared.
        mSurface = null;
    }

    public void onTimestamp(long timestamp) {}

    //收到一帧数据
    public void onFrame(byte[] content) {
    }

    public void setDecodeListener(IDecodeListener decodeListener) {
        mDecodeListener = decodeListener;
    }

    /**
     * 判断是否关键帧
     * @param content 裸流
     * @return true mean key frame
     */
    public abstract boolean isKeyFrame(byte[] content);
}
