/*
 * Decodes each incoming frame to I420 in native code, converts it to ARGB and draws it as a bitmap
 * on the surface. It also tells key frames apart for both H.264 and H.265.
 */
package com.selrevio.imagetransmission.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.selrevio.imagetransmission.log.Logcat;

import nativelib.H264SoftDecoder;

/**
 * 软件解码器: decodes each frame in software and draws the picture onto the surface.
 */
public class SoftDecoder extends VideoDecoder {
    private final H264SoftDecoder decoder = new H264SoftDecoder();

    public SoftDecoder(Context context, int encodeMime) {
        super(context, encodeMime);
        mDecodeType = 1;
    }

    @Override
    public void onFrame(byte[] content) {
        // Frames of any other codec are dropped with a warning.
        if (mEncodeMime != ENCODE_MIME_H264) {
            Logcat.w("SoftDecoder", "only H.264 decodes in software");
            return;
        }
        byte[] i420 = decoder.decode(content, 0, content.length);
        Surface surface = mSurface;
        // Nothing is drawn when decode returns null, or when the surface is missing or no longer
        // valid.
        if (i420 == null || surface == null || !surface.isValid()) {
            return;
        }
        // Width and height are read after decode, from the same decoder.
        int w = decoder.getWidth();
        int h = decoder.getHeight();
        int[] argb = H264SoftDecoder.toArgb(i420, w, h);
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = surface.lockCanvas(null);
        // The picture is stretched to fill the whole canvas.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean isKeyFrame(byte[] content) {
        if (content == null || content.length < 5) {
            return false;
        }
        if (mEncodeMime == ENCODE_MIME_H265) {
            // Both checks read the NAL header at byte 4, just after a four-byte start code. H.265
            // types 16 to 21 are the random-access pictures, and H.264 type 5 is IDR.
            int type = (content[4] & 0x7E) >> 1;
            return type >= 16 && type <= 21;
        }
        return (content[4] & 0x1F) == 5;
    }
}
