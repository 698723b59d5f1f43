/*
 * Decodes a QR code from an image file. create loads the file downscaled toward about 400 pixels
 * on its longer side and converts its pixels to an NV21-style YUV buffer. decode then feeds that
 * buffer to ZXing's QRCodeReader. width, height and yuvData are filled by loadImage and read by
 * decode, so a failed load leaves yuvData null and decode returns an empty string.
 */
package app.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

public final class QrScanner {
    private int width;
    private int height;
    private byte[] yuvData;

    private QrScanner() {
        this.width = 0;
        this.height = 0;
    }

    public static QrScanner create(String imagePath) {
        QrScanner qrScanner = new QrScanner();
        qrScanner.loadImage(imagePath);
        return qrScanner;
    }

    private void convertToYuv(byte[] yuv, int[] argb, int width, int height) {
        // Chroma starts after the full Y plane of width*height bytes; the whole buffer holds
        // width*height*3/2 bytes.
        int uvIndex = width * height;
        int argbIndex = 0;
        int yIndex = 0;
        for (int j = 0; j < height; j++) {
            int index = 0;
            while (index < width) {
                int pixel = argb[argbIndex];
                argbIndex++;
                int R = (0xff0000 & pixel) >> 16;
                int G = (0xff00 & pixel) >> 8;
                int B = pixel & 0xff;
                // Integer BT.601 coefficients with rounding (+128 >> 8): white (255,255,255) gives
                // Y = 235 and black gives 16, and the clamp keeps each value within a byte.
                int Y = Math.max(0, Math.min((R * 66 + G * 129 + B * 25 + 128 >> 8) + 16, 255));
                int U = Math.max(0, Math.min((R * -38 - G * 74 + B * 112 + 128 >> 8) + 128, 255));
                int V = Math.max(0, Math.min((R * 112 - G * 94 - B * 18 + 128 >> 8) + 128, 255));
                yuv[yIndex] = (byte) Y;
                yIndex++;
                // one interleaved V/U pair per 2x2 block
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex] = (byte) V;
                    uvIndex++;
                    yuv[uvIndex] = (byte) U;
                    uvIndex++;
                }
                index++;
            }
        }
    }

    private void loadImage(String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int widthScale = options.outWidth;
            int heightScale = options.outHeight;
            float requiredSize = 400.0F;
            // Sample size is the floor of the larger side over 400, at least 1: a 3000×2000 image
            // gives max(7.5, 5) = 7.5, so inSampleSize is 7.
            float ss = Math.max(widthScale / requiredSize, heightScale / requiredSize);
            if (ss < 1.0d) {
                ss = 1.0f;
            }
            options.inSampleSize = (int) ss;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // Clearing the low bit makes both sides even so that every 2×2 chroma block is
            // complete, e.g. 375 becomes 374. pixels is then read with that even width as its
            // stride.
            this.width = bitmap.getWidth() & ~1;
            this.height = bitmap.getHeight() & ~1;
            int[] pixels = new int[this.width * this.height];
            bitmap.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
            bitmap.recycle();
            int size = ((this.width * this.height) * 3) / 2;
            this.yuvData = new byte[size];
            convertToYuv(this.yuvData, pixels, this.width, this.height);
        } catch (Exception e) {
            Log.e("jdoe", "error: " + e);
        }
    }

    public String decode() {
        try {
            // This source reads only the luminance plane; the crop covers the whole image and no
            // mirroring is applied.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(this.yuvData, this.width, this.height, 0, 0, this.width, this.height, false);
            HashMap<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, true);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
            QRCodeReader reader = new QRCodeReader();
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = reader.decode(bitmap, hints);
            Log.d("jdoe", "result: " + result.getText());
            return result.getText();
        } catch (Exception e) {
            Log.e("jdoe", "error: " + e);
            // An empty string stands for any failure, including no QR code found or an image that
            // did not load.
            return "";
        }
    }
}
