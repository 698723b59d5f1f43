/*
 * Opens CropsActivity against a freshly started AgsBackend and waits for its five crops. It checks
 * that the ids passed in the cropIds extra come up ticked, that a row tap or a box tap changes the
 * selection, and that the floating button returns the ticked ids. The backend is started before
 * each test and stopped after it, with AgsNet.baseUrl pointed at its port in between.
 */
package com.ixdenix.ags.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import backend.AgsBackend
import com.ixdenix.ags.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The crop picker, through ListBaseActivity, with the crops CacheModel fetches from the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CropsActivityTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheCropsWithTheGivenOnesCheckedAndReturnsTheOneChosen() {
        // The extra "2, 4", with its space, ticks the rows at positions 1 and 3, the second and
        // fourth crops. In the same way, ticking positions 0 and 2 below comes back as "1,3".
        val intent = Intent(RuntimeEnvironment.getApplication(), CropsActivity::class.java).putExtra("cropIds", "2, 4")
        val activity = Robolectric.buildActivity(CropsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val end = System.currentTimeMillis() + 10000
        // Polls for up to ten seconds, running the main looper between checks so the fetched crops
        // can reach the adapter.
        while (list.adapter!!.itemCount < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The list must be measured and laid out, tall enough for all five rows, before
        // findViewHolderForAdapterPosition returns a holder for each. The layout is repeated after
        // a click so the rows show the changed state.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals(listOf("水稻", "小麦", "玉米", "棉花", "果树"), (0 until 5).map { row(it).findViewById<TextView>(R.id.crop_name).text.toString() })
        assertEquals(listOf(false, true, false, true, false), (0 until 5).map { row(it).findViewById<CheckBox>(R.id.checkbox).isChecked })
        assertTrue(activity.findViewById<android.view.View>(R.id.fab).isEnabled)

        // a row tap keeps that crop alone
        row(2).performClick()
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        assertEquals(listOf(false, false, true, false, false), (0 until 5).map { row(it).findViewById<CheckBox>(R.id.checkbox).isChecked })
        // unticking its box leaves nothing to save
        row(2).findViewById<CheckBox>(R.id.checkbox).performClick()
        assertFalse(activity.findViewById<android.view.View>(R.id.fab).isEnabled)
        row(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        row(2).findViewById<CheckBox>(R.id.checkbox).performClick()

        activity.findViewById<android.view.View>(R.id.fab).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1,3", shadowOf(activity).resultIntent.getStringExtra("crop"))
    }
}
