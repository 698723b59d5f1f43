package nativelib;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native software H.264 decoder (the "softdecoder" library, not to be had): turns
 * Annex-B access units into I420 pictures (Y, then U, then V) through jcodec's decoder.
 */
public class H264SoftDecoder {
    private final H264Decoder decoder = new H264Decoder();
    private byte[][] buffer;
    private int width;
    private int height;

    /**
     * @return the picture in I420, or null while no parameter sets have arrived or the unit does
     * not decode
     */
    public synchronized byte[] decode(byte[] annexB, int offset, int length) {
        ByteBuffer data = ByteBuffer.wrap(annexB, offset, length);
        try {
            if (buffer == null) {
                VideoCodecMeta meta = decoder.getCodecMeta(data.duplicate());
                if (meta == null) return null;
                buffer = Picture.create((meta.getSize().getWidth() + 15) & ~15,
                        (meta.getSize().getHeight() + 15) & ~15, ColorSpace.YUV420J).getData();
            }
            Picture picture = decoder.decodeFrame(data, buffer);
            if (picture == null) return null;
            picture = picture.cropped();
            width = picture.getWidth();
            height = picture.getHeight();
            byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
            byte[] i420 = new byte[y.length + u.length + v.length];
            // jcodec keeps samples as signed values around 0; I420 stores them from 0 to 255.
            for (int i = 0; i < y.length; i++) i420[i] = (byte) (y[i] + 128);
            for (int i = 0; i < u.length; i++) i420[y.length + i] = (byte) (u[i] + 128);
            for (int i = 0; i < v.length; i++) i420[y.length + u.length + i] = (byte) (v[i] + 128);
            return i420;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Converts an I420 picture to ARGB pixels (BT.601, full range).
     */
    public static int[] toArgb(byte[] i420, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                int l = i420[y * w + x] & 0xFF;
                int u = (i420[w * h + c] & 0xFF) - 128;
                int v = (i420[w * h * 5 / 4 + c] & 0xFF) - 128;
                int r = Math.max(0, Math.min(255, l + (1436 * v >> 10)));
                int g = Math.max(0, Math.min(255, l - (352 * u + 731 * v >> 10)));
                int b = Math.max(0, Math.min(255, l + (1815 * u >> 10)));
                argb[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
