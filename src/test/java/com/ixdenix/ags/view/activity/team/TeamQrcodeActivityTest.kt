/*
 * Opens the team QR code screen with a team id and name in its intent and checks what it shows:
 * the title, the up arrow in the action bar, and the content of the QR image. The image's bitmap
 * is read back as pixels and decoded with ZXing's QR reader. The decoded text is decrypted with
 * StringCipher and must equal the JSON built from the same id and name.
 */
package com.ixdenix.ags.view.activity.team

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import app.geo.StringCipher
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The team's QR code, through ToolbarBaseActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamQrcodeActivityTest {

    @Test
    fun showsTheTeamNameAndItsCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamQrcodeActivity::class.java)
            .putExtra("extra_group_id", 5L).putExtra("extra_group_name", "North team")
        val activity = Robolectric.buildActivity(TeamQrcodeActivity::class.java, intent).setup().get()
        assertEquals("North team", activity.findViewById<TextView>(R.id.title).text)
        // DISPLAY_HOME_AS_UP is one bit among the display options, so it is masked out rather than
        // compared for equality.
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)

        // The cast fails the test if the image view holds anything other than a BitmapDrawable.
        val bitmap = (activity.findViewById<ImageView>(R.id.qrcodeImage).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the ARGB pixels' luminance into black and white before the reader
        // looks for the code.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("""{"type":"te","id":5,"name":"North team"}""", StringCipher.decryptString(text))
    }
}
