/*
 * Extends BaseParser with ownership of one VideoDecoder: a HardwareDecoder when the decode type is
 * 0, otherwise a SoftDecoder. It registers itself as the decoder's listener, so a hardware failure
 * with error code 1 swaps in a SoftDecoder on the same surface. onDecodeTypeChanged rebuilds the
 * decoder on request, and both paths end in onDecoderUpdated for subclasses. A surface that
 * arrives before any decoder exists is cached and applied by initDecoder.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;
import android.view.Surface;

import app.transport.BaseWrapper;
import com.selrevio.imagetransmission.config.SettingsConfig;
import com.selrevio.imagetransmission.decoder.DecodeFormat;
import com.selrevio.imagetransmission.decoder.HardwareDecoder;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;
import com.selrevio.imagetransmission.decoder.IDecodeListener;
import com.selrevio.imagetransmission.decoder.SoftDecoder;
import com.selrevio.imagetransmission.decoder.VideoDecoder;
import com.selrevio.imagetransmission.log.Logcat;
import remote.protocol.Message2;

/**
 * 包含视频流解码模块, 供具有视频流解码功能的指令解析类使用
 */
public abstract class RCDecoderParser extends BaseParser implements IDecodeListener {

    private static final String TAG = "RCDecoderParser";

    // The native "softdecoder" library is not to be had: SoftDecoder runs its stand-in in stubs/.

    private Surface mSurface;
    private DecodeFormat mDecodeFormat;
    private IDecodeConfigListener mConfigListener;

    /**
     * Reused whenever a decoder is rebuilt, so a replacement gets the same encode type.
     */
    private int mEncodeMime = 1;
    protected VideoDecoder mDecoder;
    protected BaseWrapper mWrapper;

    public RCDecoderParser(Context context) {
        this(context, true);
    }

    /**
     * With initDecoder false no decoder exists until a subclass calls initDecoder; until then
     * getSurface returns null and surfaces are cached.
     */
    public RCDecoderParser(Context context, boolean initDecoder) {
        super(context);
        if (initDecoder) {
            initDecoder(SettingsConfig.getDecodeType(context), 1);
        }
    }

    public Surface getSurface() {
        return mDecoder != null ? mDecoder.getSurface() : null;
    }

    /**
     * The config listener is notified only if it was set beforehand, so the call from the
     * constructor reports nothing. One DecodeFormat instance is kept and only its mime changes.
     */
    protected void initDecoder(int decodeType, int encodeType) {
        mEncodeMime = encodeType;
        mDecoder = decodeType == 0
                ? new HardwareDecoder(mContext, encodeType)
                : new SoftDecoder(mContext, encodeType);
        Logcat.d(TAG, "initDecoder: " + mDecoder);
        mDecoder.setDecodeListener(this);
        if (mSurface != null) {
            mDecoder.setSurface(mSurface);
        }
        if (mDecodeFormat == null) {
            mDecodeFormat = new DecodeFormat();
        }
        mDecodeFormat.setMediaMime(encodeType);
        if (mConfigListener != null) {
            mConfigListener.onDecodeFormat(mDecodeFormat);
        }
    }

    public boolean isSurfaceAvailable() {
        return mDecoder != null ? mDecoder.isAvailable() : true;
    }

    /**
     * Replaces the decoder without going through initDecoder, so mDecodeFormat and the config
     * listener are not updated.
     */
    @Override
    public void onDecodeFailed(int decoder, int errorCode) {
        // 切换到软解码
        if (decoder == 0 && errorCode == 1) {
            Surface surface = mDecoder.getSurface();
            mDecoder = new SoftDecoder(mContext, mEncodeMime);
            mDecoder.setDecodeListener(this);
            mDecoder.setSurface(surface);

            onDecoderUpdated(mDecoder);
        }
    }

    /**
     * Needs an existing decoder. The old one is stopped and released before initDecoder builds the
     * replacement, and its surface is moved over.
     */
    public void onDecodeTypeChanged(int decodeType) {
        if (decodeType == mDecoder.getDecodeType()) {
            Logcat.w(TAG, "current decode type equals to be set, ignore!");
            return;
        }

        Surface surface = mDecoder.getSurface();
        mDecoder.stop();
        mDecoder.release();
        initDecoder(decodeType, mEncodeMime);
        mDecoder.setSurface(surface);

        onDecoderUpdated(mDecoder);
    }

    // 当解码方式变动时需要做的业务
    protected abstract void onDecoderUpdated(VideoDecoder decoder);

    public void onSurfaceCreate(Surface surface) {
        Logcat.d(TAG, "onSurfaceCreate, surface: " + surface);
        if (mDecoder != null) {
            mDecoder.setSurface(surface);
        } else {
            mSurface = surface;
            Logcat.d(TAG, "onSurfaceCreate, mDecoder is null, cache the surface!!!");
        }
    }

    public void onSurfaceDestroy(Surface surface) {
        Logcat.d(TAG, "onSurfaceDestroy, surface: " + surface);
        if (mDecoder != null) {
            mDecoder.clearSurface(surface);
        } else {
            Logcat.w(TAG, "onSurfaceDestroy, mDecoder is null");
        }
    }

    @Override
    public abstract Message2 parse(byte[] data);

    @Override
    public void release() {
        if (mDecoder != null) {
            mDecoder.release();
        }
        mSurface = null;
    }

    public void setDecodeConfigListener(IDecodeConfigListener listener) {
        mConfigListener = listener;
    }

    @Override
    public void setWrapper(BaseWrapper wrapper) {
        mWrapper = wrapper;
    }
}
