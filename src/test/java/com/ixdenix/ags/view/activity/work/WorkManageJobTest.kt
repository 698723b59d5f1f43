/*
 * Checks the works list, work detail and related task screens with Robolectric against an
 * AgsBackend on a free port, with one user registered and logged in before each test. seed()
 * uploads two teams, two blocks, three sorties and two tasks, and returns a map from team and task
 * names to their ids. The test filters the list to one team by handing the team screen's result
 * back directly, opens that work's detail and checks its figures, map centre and sortie history
 * link. It then relates a task through the popup and changes it on the related task screen,
 * reading the result back from the backend with workTask() after each change.
 */
package com.ixdenix.ags.view.activity.work

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.waitUntil
import app.geo.CoordTransform
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The works list filtered by team, a work's detail, its related task chosen and changed, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WorkManageJobTest {
    /**
     * A fresh backend is started in start() and stopped in stop() for each test.
     */
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        // Port 0 lets the backend take a free port, which is then read back for the base URL.
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        AgsNet.updateDroneLock("13800000001", 2)
        // Registers with the SMS code the backend issued for the phone and requires the pair's
        // second value to be null before logging in.
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun RecyclerView.row(i: Int): View {
        // A fixed measure and layout make the RecyclerView bind its rows; the 3200 height leaves
        // room for the rows the test reads.
        measure(0, 0); layout(0, 0, 480, 3200)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** North flies the East field twice (done), South the West field once (30%); tasks Spray and Seed. */
    private fun seed(): Map<String, Long> = runBlocking {
        for (t in listOf("North", "South")) assertNull(AgsNet.createGroup(t))
        // Team ids come back from the first page of 20, keyed by name.
        val teams = AgsNet.getTeamPage(1, 20).first!!.list.associate { it.groupName to it.groupId }
        // Each block is a square 0.01 degrees on a side; the East field has area 3.5 and the West
        // field 10.
        for ((name, lng, area) in listOf(Triple("East field", 118.10, 3.5f), Triple("West field", 118.20, 10f)))
            assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, name, arrayOf(doubleArrayOf(24.50, lng, 24.50, lng + 0.01, 24.51, lng + 0.01, 24.51, lng)),
                doubleArrayOf(), area, null, null, null, null))))
        val blocks = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.associate { it.blockName to it.blockId }
        for ((n, block, team) in listOf(Triple(1, "East field", "North"), Triple(2, "East field", "North"), Triple(3, "West field", "South"))) {
            // The node longitudes append a digit to this, so the East field's track runs at
            // 118.104 to 118.106 and the West field's at 118.204 to 118.206, inside each block.
            val lng = if (block == "East field") "118.10" else "118.20"
            // Each sortie has area 3: two of them on the East field's 3.5 complete it, and one on
            // the West field's 10 gives 3/10 = 30%.
            withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null), Sortie("D1", n, 5f, 1, 2f, 3f,
                listOf("1700000000000,24.504,${lng}4,35.0,5.0", "1700000600000,24.506,${lng}6,35.0,4.5"), blocks.getValue(block), teams.getValue(team), 100, 600, 3f, "")) }
        }
        for (t in listOf("Spray", "Seed")) assertNull(AgsNet.addTaskSuspend(AddTask(null, t, 1700000000000, 350203, "1", 3f, "", "1", "", null)))
        // Team and task names differ, so merging both maps into one loses no key.
        teams + AgsNet.getTaskList(1, 20, null).first!!.list.associate { it.taskName to it.taskId }
    }

    /** Taps the task named in the related task popup on the screen, and OKs it. */
    private fun relateTo(screen: Activity, task: String) {
        // The popup's list is found through the window's decor view, since the popup is not part
        // of the activity's content view.
        val offered = screen.window.decorView.findViewById<View>(R.id.refreshLayout).findViewById<RecyclerView>(R.id.list)
        // Both seeded tasks must be offered; first throws if the named task is not among the two
        // rows.
        waitUntil { offered.adapter!!.itemCount == 2 }
        (0 until 2).map { offered.row(it) }.first { text(it, R.id.taskName) == task }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Reads the West field's single work from the backend and returns the task it is related to.
     */
    private fun workTask() = runBlocking { AgsNet.getBlockWorks(1, 20, "West", null, null, null, null, null).first!!.list.single().taskName }

    @Test
    fun theWorksByTeamAWorksDetailAndItsTask() {
        val ids = seed()
        val manage = Robolectric.buildActivity(WorkManageActivity::class.java).setup().get()
        val list = manage.findViewById<RecyclerView>(R.id.list)
        // One work per block: the East field's and the West field's.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(manage.getString(R.string.work_title, 2), text(manage.window.decorView, R.id.title))

        // choosing works with none ticked: the screen asks for one
        list.row(0).performLongClick()
        manage.findViewById<View>(R.id.btn_team).performClick()
        assertEquals(manage.getString(R.string.related_task), ShadowToast.getTextOfLatestToast())
        manage.onBackPressed()

        // South's works only, through the filter popup and the teams screen
        manage.findViewById<View>(R.id.ll_filter).performClick()
        manage.window.decorView.findViewById<View>(R.id.content_layout).performClick()
        // The team screen is never run; its result is fed back with South's id and name as it
        // would return them.
        val teams = shadowOf(manage).nextStartedActivityForResult
        assertEquals(WorkFilterTeamActivity::class.java.name, teams.intent.component!!.className)
        shadowOf(manage).receiveResult(teams.intent, Activity.RESULT_OK,
            Intent().putExtra("filter_teamIds", "${ids.getValue("South")}").putExtra("filter_teamNames", "South"))
        manage.window.decorView.findViewById<View>(R.id.confirm).performClick()
        // With only South chosen, one work remains.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("West field", text(list.row(0), R.id.tv_block_name))
        assertEquals("30%", text(list.row(0), R.id.tv_progress))

        // its detail: figures, block on the map, and its sorties
        list.row(0).performClick()
        // Built from the intent the row click started, so the detail screen gets the work's id.
        val open = shadowOf(manage).nextStartedActivity
        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, open).setup().get()
        waitUntil { text(detail.window.decorView, R.id.block_name_value) == "West field" }
        assertEquals("30%", text(detail.window.decorView, R.id.progress_value))
        assertEquals("1", text(detail.window.decorView, R.id.flight_count_value))
        assertEquals("South", text(detail.window.decorView, R.id.group_value))
        // 24.505, 118.205 is the centre of the West field's square; the map must centre within 100
        // m of it.
        waitUntil { CoordTransform.geodesicDistance(detail.canvas.center.lat, detail.canvas.center.lng, 24.505, 118.205) < 100 }
        detail.findViewById<View>(R.id.fly_history_layout).performClick()
        val sorties = shadowOf(detail).nextStartedActivity
        assertEquals(WorkFlyHistoryActivity::class.java.name, sorties.component!!.className)
        // The sortie history screen receives the same workId as the detail.
        assertEquals(open.getLongExtra("workId", 0), sorties.getLongExtra("workId", 0))

        // no task yet: one is chosen in the popup
        detail.findViewById<View>(R.id.related_task_layout).performClick()
        // With no task related yet, tapping the row opens the task popup directly.
        relateTo(detail, "Spray")
        waitUntil { text(detail.window.decorView, R.id.related_task_value) == "Spray" }
        // Checks the backend, so the relation must have been saved, not only shown.
        assertEquals("Spray", workTask())

        // then changed on the related task screen
        detail.findViewById<View>(R.id.related_task_layout).performClick()
        // Once a task is related, the same row starts the related task screen instead.
        val related = Robolectric.buildActivity(WorkRelatedTaskActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val task = related.findViewById<ListView>(R.id.list)
        // The screen lists just the one related task.
        waitUntil { task.adapter.count == 1 }
        assertEquals("Spray", text(task.adapter.getView(0, null, task), R.id.taskName))
        related.findViewById<View>(R.id.relatedButton).performClick()
        relateTo(related, "Seed")
        // The popup result replaces the related task, so the list still holds one row, now the
        // second task.
        waitUntil { task.adapter.count == 1 && text(task.adapter.getView(0, null, task), R.id.taskName) == "Seed" }
        assertEquals("Seed", workTask())
    }
}
