/*
 * Runs the teams screen under Robolectric against a local backend that start() fills with 21
 * teams. One more team than a 20-team page is exactly enough to need a second page. pull() sends a
 * drag through the refresh layout, names() reads the shown team names, and waitUntil drives the
 * main looper until the network result lands. One test pages forward, then refreshes and pages
 * again. The other stops the backend before a refresh.
 */
package app.base

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.team.TeamManageActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The paged list with pull-to-refresh, through the teams screen against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BaseListActivityTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        // The test uses whatever port the backend reports back, so its address is built from
        // backend.port.
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // The server side is prepared the way the login screen leaves it: device lock,
        // registration with the SMS code, then login. A null result means success.
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        val me = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
        // one team more than the screen's page of 20
        for (i in 1..21) assertNull(AgsNet.createGroup("T%02d".format(i)))
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /** A finger drawn down (dy > 0) or up (dy < 0) over the list. */
    private fun pull(layout: SmartRefreshLayout, dy: Float) {
        // Every event shares one down time, so the layout reads them as one gesture.
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        val y = layout.height / 2f
        // Down, a move halfway, a move to the full distance and up. The move in between makes the
        // drag register as a pull.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEach { (action, d) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y + d, 0)) }
    }

    private fun names(list: RecyclerView): List<String> {
        // The list is laid out 40000 pixels tall so that every position has a bound view holder.
        // Otherwise findViewHolderForAdapterPosition would return null for rows off screen.
        list.measure(0, 0); list.layout(0, 0, 480, 40000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.nameView).text.toString()
        }
    }

    @Test
    fun pullingUpLoadsTheNextPageAndPullingDownReloadsTheFirst() {
        val activity = Robolectric.buildActivity(TeamManageActivity::class.java).setup().get()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The first load shows exactly one page of 20.
        waitUntil { list.adapter!!.itemCount == 20 }
        assertEquals("T01", names(list).first())

        // at the end of the first page a pull up brings the second
        list.scrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idle()
        pull(refresh, -300f)
        assertTrue(refresh.isLoading)
        waitUntil { !refresh.isLoading }
        // T01 to T21 in order: the second page held the one remaining team.
        assertEquals((1..21).map { "T%02d".format(it) }, names(list))
        // all are shown: a further pull up asks for nothing
        pull(refresh, -300f)
        // After the last page, a pull up starts no load.
        assertFalse(refresh.isLoading)

        // a team made elsewhere; a pull down at the top loads the first page again
        runBlocking { assertNull(AgsNet.createGroup("T22")) }
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        pull(refresh, 300f)
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }
        // The refresh replaced the 21 rows with the first page of 20, even though the server now
        // has 22 teams.
        assertEquals(20, list.adapter!!.itemCount)
        list.scrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idle()
        pull(refresh, -300f)
        // The second page now brings T21 and T22, for 22 in all.
        waitUntil { !refresh.isLoading && list.adapter!!.itemCount == 22 }
        assertEquals("T22", names(list).last())
    }

    @Test
    fun aRefreshThatFailsShowsTheErrorKeepsTheListAndStops() {
        val activity = Robolectric.buildActivity(TeamManageActivity::class.java).setup().get()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 20 }
        // With the backend stopped, the refresh request fails.
        backend.stop()
        pull(refresh, 300f)
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        // The failure leaves the 20 rows already shown and the list still visible.
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.visibility)
    }
}
