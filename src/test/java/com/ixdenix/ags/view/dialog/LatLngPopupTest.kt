/*
 * Shows LatLngPopup inside the activity's content view and works its buttons and fields there.
 * Closing is detected when the popup's views disappear from that view. The change listener
 * collects every reported coordinate, so the tests can check both the live nudges and the value
 * left after Cancel or OK.
 */
package com.ixdenix.ags.view.dialog

import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The coordinate editor popup, shown over the screen through the XPopup stand-in. */
@RunWith(RobolectricTestRunner::class)
class LatLngPopupTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)

    @Test
    fun nudgesReportLiveAndCancelRestoresTheStartAndCloses() {
        val reported = mutableListOf<Triple<Double, Double, Double>>()
        var dismissed = 0
        LatLngPopup(30.0, 114.0, 12.5).setOnLatLngChange { lat, lng, alt -> reported += Triple(lat, lng, alt) }
            .setOnDismiss { dismissed++ }.showPopup(activity)
        assertEquals("30.0000000", content().findViewById<EditText>(R.id.etLat).text.toString())

        // A single btnIncX press moves only the longitude upward, and the change is reported at
        // once, before any OK.
        content().findViewById<android.view.View>(R.id.btnIncX).performClick()
        assertTrue(reported.last().second > 114.0)
        assertEquals(30.0, reported.last().first, 1e-9)

        content().findViewById<android.view.View>(R.id.btnCancel).performClick()
        assertNull(content().findViewById(R.id.etLat))
        // Cancel reports the starting values once more, so the last report restores 30.0, 114.0
        // and 12.5. The dismiss callback runs exactly once.
        assertEquals(Triple(30.0, 114.0, 12.5), reported.last())
        assertEquals(1, dismissed)
    }

    @Test
    fun okReportsTypedValuesAndBadTextKeepsItOpen() {
        var result: Triple<Double, Double, Double>? = null
        LatLngPopup(30.0, 114.0, null).setOnLatLngChange { lat, lng, alt -> result = Triple(lat, lng, alt) }.showPopup(activity)
        // Text that is not a number keeps the popup open on OK and reports nothing. Once the text
        // is valid, the null altitude given at construction is reported as 0.0.
        content().findViewById<EditText>(R.id.etLng).setText("east")
        content().findViewById<android.view.View>(R.id.btnOK).performClick()
        assertNotNull(content().findViewById(R.id.etLat))
        assertNull(result)
        content().findViewById<EditText>(R.id.etLng).setText("114.5")
        content().findViewById<android.view.View>(R.id.btnOK).performClick()
        assertEquals(Triple(30.0, 114.5, 0.0), result)
        assertNull(content().findViewById(R.id.etLat))
    }
}
