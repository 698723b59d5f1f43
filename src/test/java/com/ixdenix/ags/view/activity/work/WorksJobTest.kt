/*
 * Opens WorkFlyHistoryActivity and WorkFilterTeamActivity under Robolectric against an AgsBackend
 * that start() launches for each test, with AgsNet pointed at the port the backend reports.
 * start() registers and signs in one user and stores it in UserSession before any test body runs,
 * so every AgsNet call that seeds blocks, teams and sorties acts as that user. stop() clears the
 * session and stops the backend. Each test seeds its data through AgsNet, opens a screen with an
 * Intent extra, and checks the screen's views or its result Intent against what AgsNet returns.
 */
package com.ixdenix.ags.view.activity.work

import app.base.waitUntil
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.FormatUtils

/** The works' screens that are in, opened as the works screens open them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WorksJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // The SMS code is read from the backend with the same phone number and argument 2 given to
        // updateDroneLock. Each step must return null (or a null second) before the next runs, so
        // registration depends on this order.
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /**
     * Creates every named group, then reads back the first page of 20 teams and maps name to id.
     * With more than 20 teams some would be missing, and a repeated name keeps only the last id.
     */
    private fun teams(vararg names: String) = runBlocking {
        names.forEach { assertNull(AgsNet.createGroup(it)) }
        AgsNet.getTeamPage(1, 20).first!!.list.associate { it.groupName to it.groupId }
    }

    @Test
    fun aWorksSortiesAreListedWithTheirTotals() {
        val work = runBlocking {
            val team = teams("North").getValue("North")
            assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, "East field", arrayOf(doubleArrayOf(118.1, 24.5, 118.2, 24.5, 118.2, 24.6)),
                doubleArrayOf(), 3.5f, null, null, null, null))))
            val block = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single().blockId
            // The two sorties, n = 7 and n = 8, go to the same block and team, and the string
            // template gives them track latitudes 24.57 and 24.58. The single() below requires
            // that both end up in one work.
            for (n in 7..8) withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
                Sortie("D1", n, 5f, 1, 2f, 3f, listOf("1700000000000,24.5$n,118.10,35.0,5.0", "1700000600000,24.5$n,118.11,35.0,4.5"), block, team, 100, 600, 3f, "")) }
            AgsNet.getBlockWorks(1, 20, null, null, null, null, null, null).first!!.list.single().workId
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkFlyHistoryActivity::class.java).putExtra("workId", work)
        val screen = Robolectric.buildActivity(WorkFlyHistoryActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        val sorties = runBlocking { AgsNet.getWorkHistory(work, 1, 20).first!!.list }
        // The expected text is computed from the backend's own sortie list: summed as Double,
        // narrowed to Float and formatted to one decimal. It therefore follows whatever
        // drugQuantity the backend derives.
        assertEquals(FormatUtils.formatDecimal(sorties.sumOf { it.drugQuantity.toDouble() }.toFloat(), 1),
            screen.findViewById<TextView>(R.id.work_drug).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.work_layout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.drone_layout).visibility)
    }

    @Test
    fun theTeamsFilterKeepsTheGivenTeamsAndReturnsTheChosenOnes() {
        val ids = teams("North", "South")
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkFilterTeamActivity::class.java).putExtra("teamIds", ids.getValue("South").toString())
        val screen = Robolectric.buildActivity(WorkFilterTeamActivity::class.java, intent).setup().get()
        val list = screen.findViewById<ListView>(R.id.team_list)
        waitUntil { list.adapter.count == 2 }
        // Rows are found by name rather than by position, because the adapter's order is not fixed
        // here. getView with a null convert view builds a fresh row on each call.
        fun row(name: String): Int = (0 until list.adapter.count).first { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.team_name).text == name }
        assertTrue(list.adapter.getView(row("South"), null, list).findViewById<CheckBox>(R.id.team_check).isChecked)
        assertTrue(!list.adapter.getView(row("North"), null, list).findViewById<CheckBox>(R.id.team_check).isChecked)
        list.performItemClick(null, row("North"), 0)
        screen.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        // Both ids come back because North was clicked on top of the preselected South. Ids and
        // names are split on commas and compared as sets, so their order does not matter.
        assertEquals(ids.values.toSet(), result.getStringExtra("filter_teamIds")!!.split(",").map { it.toLong() }.toSet())
        assertEquals(setOf("North", "South"), result.getStringExtra("filter_teamNames")!!.split(",").toSet())
    }
}
