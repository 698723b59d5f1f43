/*
 * Checks that QrScanner, given a PNG file path, decodes the QR code drawn in it. A PNG with no
 * code must decode to an empty string. png() renders text into a 300-pixel code with ZXing and
 * writes it losslessly into a temporary folder that the rule deletes after the test.
 */
package app.device

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrScannerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun png(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // A set module in the matrix becomes a black pixel and an unset one a white pixel.
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = folder.newFile("code.png")
        // PNG is lossless, so the scanner reads exactly the drawn pixels.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun readsTheCodeInAPhotoAndNothingFromABlankOne() {
        assertEquals("ags:team:42", QrScanner.create(png("ags:team:42").path).decode())
        val blank = folder.newFile("blank.png")
        // A fresh bitmap with nothing drawn on it is saved as it is.
        blank.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // When nothing is found, decode() returns an empty string rather than null.
        assertEquals("", QrScanner.create(blank.path).decode())
    }
}
