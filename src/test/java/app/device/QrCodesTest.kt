/*
 * Checks QrCodes both ways. An account code drawn as a bitmap is read back with ZXing and parsed
 * into its id and name. A plain text code, arbitrary text and an encrypted cloud-station JSON must
 * all parse to no account.
 */
package app.device

import android.graphics.Bitmap
import app.geo.StringCipher
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixdenix.ags.model.QrCodeModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodesTest {

    private fun read(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer turns the colour pixels into black and white modules before the QR
        // reader decodes them.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun accountCodeReadsBackAndTextCodeIsNoAccount() {
        // This is a full round trip: the code is drawn, read back from its pixels, then parsed.
        val account = QrCodes.parseQrResult(read(QrCodes.createBitmapForPayload(42L, "North team")))!!
        assertEquals(42L, account.id)
        assertEquals("North team", account.name)
        // A text code scans fine, but parseQrResult still returns null for it.
        assertNull(QrCodes.parseQrResult(read(QrCodes.createTextQrBitmap(7L, "Field"))))
        assertNull(QrCodes.parseQrResult("not a code"))
    }

    @Test
    fun cloudStationCodeIsNoAccount() {
        // The station code is encrypted the same way, yet its JSON has another shape, so it is not
        // taken as an account.
        val station = StringCipher.encryptString(Gson().toJson(QrCodeModel.CloudStation("1024", "secret")))
        assertNull(QrCodes.parseQrResult(station))
    }
}
