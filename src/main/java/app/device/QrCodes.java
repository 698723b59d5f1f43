/*
 * Builds and reads QR codes whose text is an object serialized by Gson and passed through
 * StringCipher. The two create methods wrap an account id and content in a QrCodeModel.Result
 * tagged "ac" or "te" and render it as a 400×400 bitmap. The parse methods reverse the cipher and
 * JSON steps and return null on any failure.
 */
package app.device;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixdenix.ags.model.QrCodeModel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.geo.StringCipher;

public class QrCodes {
    private static Bitmap encodeQrBitmap(String content) {
        try {
            // lets the catch below name the encoder's checked exception
            if (false) {
                throw (WriterException) null;
            }
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException ex) {
            ex.printStackTrace();
        }

        // Reached only when the encoder throws; callers must handle a null bitmap.
        return null;
    }

    public static Bitmap createBitmapForPayload(long accountId, String content) {
        QrCodeModel.Result qrResult = new QrCodeModel.Result("ac", accountId, content);
        String qrContent = toJsonString(qrResult);
        return encodeQrBitmap(qrContent);
    }

    private static String toJsonString(QrCodeModel.Result result) {
        String json = new Gson().toJson(result);
        return StringCipher.encryptString(json);
    }

    private static <T> T parseJson(String content, Class<T> classOfT) {
        try {
            String decrypted = StringCipher.decryptString(content);
            // A null from the cipher is treated as unreadable content rather than passed to Gson.
            if (decrypted == null) {
                return null;
            }

            return new Gson().fromJson(decrypted, classOfT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static QrCodeModel.QrResult parseQrResult(String content) {
        QrCodeModel.Result result = parseJson(content, QrCodeModel.Result.class);
        if (result == null) {
            return null;
        }

        // Only codes tagged "ac" are accepted, so text codes from createTextQrBitmap parse to null
        // here.
        if (!"ac".equals(result.type)) {
            return null;
        }

        return new QrCodeModel.QrResult(result.id, result.name);
    }

    public static QrCodeModel.CloudStation parseCloudStation(String content) {
        // No tag check: any decryptable JSON is mapped onto CloudStation fields.
        return parseJson(content, QrCodeModel.CloudStation.class);
    }

    public static Bitmap createTextQrBitmap(long accountId, String content) {
        QrCodeModel.Result qrResult = new QrCodeModel.Result("te", accountId, content);
        String qrContent = toJsonString(qrResult);
        return encodeQrBitmap(qrContent);
    }
}
