/*
 * Drives the message screen under Robolectric against an in-process backend. Setup registers and
 * logs in a user, uploads one sortie, and has the backend post one notice and one warning; the
 * test then opens the screen on its second tab and reads what the pager shows. The two helpers
 * walk the view tree depth first, so assertions find texts and refresh layouts wherever the tabs
 * put them. Teardown clears the user from the session and the network client, then stops the
 * backend.
 */
package com.ixdenix.ags.view.activity.mine

import app.base.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The messages of the mine page, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MessageJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start(): Unit = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.init(RuntimeEnvironment.getApplication())
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Registration below reads its code back from the backend with the same phone and 2 as
        // this call; the !! fails setup if the backend holds none.
        AgsNet.updateDroneLock("13800000001", 2)
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        val info = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = info
        AgsNet.updateUser(info)
        // Two track points, one hour and fifty minutes ago, 600000 ms apart; only the first field
        // of each row differs.
        val at = System.currentTimeMillis() - 3600_000L
        val nodes = listOf(at, at + 600_000).map { "$it,24.5,118.1,35.0,5.0,4.0,0,0,0,0,0,0.1,1.2,0,12,4,1,0" }
        withContext(Dispatchers.IO) {
            AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null), Sortie("D1", 1, 5f, 1, 2f, 3f, nodes, 0L, 0L, 100, 600, 3f, ""))
        }
        backend.postNotice("Rain", "No flights tomorrow")
        backend.postWarning("D1", 1, "Siming", "entered a no-fly zone")
        // Makes the runBlocking lambda yield Unit whatever postWarning returns, so start stays a
        // void method as JUnit 4 requires of @Before.
        Unit
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        AgsNet.updateUser(null)
        backend.stop()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A SmartRefreshLayout matches before the ViewGroup case, so layouts nested inside one are not
     * collected.
     */
    private fun refreshLayouts(v: View): List<SmartRefreshLayout> = when (v) {
        is SmartRefreshLayout -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { refreshLayouts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun warningsAndNoticesListedInTheirTabs() {
        val screen = Robolectric.buildActivity(MessageActivity::class.java,
            Intent().putExtra("extra_message_type", 1)).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.currentItem)
        waitUntil { "No flights tomorrow" in texts(pager) }
        assertTrue("From  (AGS)" in texts(pager))

        pager.currentItem = 0
        waitUntil { "entered a no-fly zone" in texts(pager) }
        // The warning row must show the drone id, the place and the registered user's name.
        assertTrue(listOf("D1", "Siming", "Li").all { it in texts(pager) })
        // one notice and one warning are all there is, so neither tab loads more
        assertFalse(refreshLayouts(pager).any { it.autoLoadMore() })
    }
}
