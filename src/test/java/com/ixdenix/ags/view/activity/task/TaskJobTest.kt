/*
 * seed() creates a team, one block, two tasks and two sorties through AgsNet. The test then walks
 * the task list, one task's detail and the screens that detail opens. It goes on through that
 * task's completion and the move of its block work to the other task. Each screen is built from
 * the intent its parent started, taken from the Robolectric shadow, so the extras are the ones the
 * app sets. Checks wait on text the screens fill after their network calls, then compare it with
 * the seeded values or with the backend's own state.
 */
package com.ixdenix.ags.view.activity.task

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The task list, a task's detail with its records, sorties and related works, and its end, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TaskJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // The lock result is not asserted; smsCode below uses the same phone and 2.
        AgsNet.updateDroneLock("13800000001", 2)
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
        // Laying the list out in a 480 by 3200 box makes it bind its rows so
        // findViewHolderForAdapterPosition finds them.
        measure(0, 0); layout(0, 0, 480, 3200)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Lays out every row and returns the first whose view with this id shows the text; first()
     * throws, failing the test, if none does.
     */
    private fun RecyclerView.rowWith(id: Int, text: String) =
        (0 until adapter!!.itemCount).map { row(it) }.first { it.findViewById<TextView>(id).text.toString() == text }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** "Spray" holds the East field, flown twice by North; "Seed" holds no block. */
    private fun seed(): Pair<Long, Long> = runBlocking {
        // The team must exist before the only team is read back with single(); its id goes to
        // Spray's groups and to both sorties.
        assertNull(AgsNet.createGroup("North"))
        val team = AgsNet.getTeamPage(1, 20).first!!.list.single()
        // The four points are written latitude first and span 24.50 to 24.51 and 118.10 to 118.11;
        // the sortie nodes below fall inside that square.
        assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, "East field", arrayOf(doubleArrayOf(24.50, 118.10, 24.50, 118.11, 24.51, 118.11, 24.51, 118.10)),
            doubleArrayOf(), 3.5f, null, null, null, null))))
        val block = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single().blockId
        // Spray carries the block id as a string and Seed carries none, so only Spray shows a
        // block.
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", 1700000000000, 350203, "1", 3.5f, "East", "1", "$block", null)))
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Seed", 1700000000000, 350203, "2", 2f, "West", "4", "", null)))
        // Ids are keyed by task name, so nothing depends on the order of the list.
        val ids = AgsNet.getTaskList(1, 20, null).first!!.list.associate { it.taskName to it.taskId }
        // Only Spray gets the team; Seed is left without one.
        assertNull(AgsNet.updateGroups(ids.getValue("Spray"), listOf(com.ixdenix.ags.model.Group(team.groupId, team.groupName)), emptyList()))
        // Two sorties, numbered 1 and 2, fly over the block under the team's id; the detail counts
        // them as 2 flights.
        for (n in 1..2) withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
            Sortie("D1", n, 5f, 1, 2f, 3f, listOf("1700000000000,24.505,118.105,35.0,5.0", "1700000600000,24.506,118.106,35.0,4.5"), block, team.groupId, 100, 600, 3f, "")) }
        // The pair is returned as (Spray, Seed).
        ids.getValue("Spray") to ids.getValue("Seed")
    }

    @Test
    fun theListATasksDetailItsRecordsItsWorksAndItsEnd() {
        val (spray, seedTask) = seed()
        val list = Robolectric.buildActivity(TaskManageActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.list)
        waitUntil { rows.adapter!!.itemCount == 2 }
        // The title is formatted with the task count, 2.
        assertEquals(list.getString(R.string.taskCount, 2), list.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("North", text(rows.rowWith(R.id.taskName, "Spray"), R.id.taskTeam))
        assertEquals(list.getString(R.string.taskTeamNull), text(rows.rowWith(R.id.taskName, "Seed"), R.id.taskTeam))
        // The crop is compared with the text the row shows, not with the value given to AddTask.
        assertEquals("水稻", text(rows.rowWith(R.id.taskName, "Spray"), R.id.taskCrops))
        // a new task from the list's button
        list.findViewById<View>(R.id.fab).performClick()
        // The new-task form is started for a result, so it is read from
        // nextStartedActivityForResult.
        assertEquals(TaskNewActivity::class.java.name, shadowOf(list).nextStartedActivityForResult.intent.component!!.className)

        // the row opens the task's detail: its figures, and its block on the map
        rows.rowWith(R.id.taskName, "Spray").performClick()
        val detail = Robolectric.buildActivity(TaskDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The detail's fields are read through the decor view; waiting on the name covers the
        // load.
        waitUntil { text(detail.window.decorView, R.id.tv_detail_task_name) == "Spray" }
        // One team, one of one block, 100% area, 2 flights from the two sorties, and 1 block work.
        assertEquals("1", text(detail.window.decorView, R.id.tv_detail_task_team))
        assertEquals("1/1", text(detail.window.decorView, R.id.tv_item_block_num))
        assertEquals("100%", text(detail.window.decorView, R.id.tv_item_area))
        assertEquals("2", text(detail.window.decorView, R.id.tv_detail_task_flight))
        assertEquals("1", text(detail.window.decorView, R.id.tv_detail_task_content))
        // The map is expected to centre within 100 metres of 24.505, 118.105, the block's middle
        // and the first sortie node.
        waitUntil { CoordTransform.geodesicDistance(detail.canvas.center.lat, detail.canvas.center.lng, 24.505, 118.105) < 100 }

        // changed on the task form, given the task's values
        detail.findViewById<View>(R.id.tv_task_update_base_info).performClick()
        val edit = shadowOf(detail).nextStartedActivity
        // Editing reuses the new-task form, which gets the current name under task_name.
        assertEquals(TaskNewActivity::class.java.name, edit.component!!.className)
        assertEquals("Spray", edit.getStringExtra("task_name"))

        // its records: the block's work; its sorties
        detail.findViewById<View>(R.id.linear_task_record).performClick()
        val records = Robolectric.buildActivity(TaskRecordListActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val works = records.findViewById<RecyclerView>(R.id.list)
        waitUntil { works.adapter!!.itemCount == 1 }
        assertEquals("East field", text(works.row(0), R.id.blockNameText))
        // The label is formatted with the record count, 1.
        assertEquals(records.getString(R.string.task_process_record_label, 1), text(records.window.decorView, R.id.recodeLabel))
        detail.findViewById<View>(R.id.linear_task_sortie).performClick()
        val sorties = shadowOf(detail).nextStartedActivity
        assertEquals(TaskSortiesListActivity::class.java.name, sorties.component!!.className)
        // The sortie list is only started here, not built; the check is that it receives Spray's
        // id.
        assertEquals(spray, sorties.getLongExtra("TASKID", 0))

        // finished after the OK; a finished task takes no more works, and the screen says so
        detail.findViewById<View>(R.id.tv_task_complete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's positive button runs the completion, and the state text changes only after
        // the backend answers.
        waitUntil { text(detail.window.decorView, R.id.tv_detail_task_state) == detail.getString(R.string.task_status_complete) }
        assertTrue(runBlocking { AgsNet.getTaskDetail(spray).first!!.isComplete })
        // Once complete, the complete button is hidden and the add-work entry only shows the
        // task_off toast.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_task_complete).visibility)
        detail.findViewById<View>(R.id.linear_task_add_work).performClick()
        assertEquals(detail.getString(R.string.task_off), ShadowToast.getTextOfLatestToast())

        // the other task takes the work through its related works popup
        val other = Robolectric.buildActivity(TaskDetailActivity::class.java,
            android.content.Intent(detail, TaskDetailActivity::class.java).putExtra("TASKID", seedTask)).setup().get()
        // Seed is opened directly by its id rather than from the list.
        waitUntil { text(other.window.decorView, R.id.tv_detail_task_name) == "Seed" }
        other.findViewById<View>(R.id.linear_task_add_work).performClick()
        val popup = other.window.decorView
        val offered = popup.findViewById<RecyclerView>(R.id.work_list)
        // The popup offers the one block work seeded on Spray.
        waitUntil { offered.adapter!!.itemCount == 1 }
        assertEquals("East field", text(offered.row(0), R.id.block_name))
        offered.row(0).performClick()
        popup.findViewById<View>(R.id.confirm_button).performClick()
        // Selecting the work and confirming moves it: Seed's content count becomes 1, and the
        // backend lists the single work under Seed.
        waitUntil { text(other.window.decorView, R.id.tv_detail_task_content) == "1" }
        assertEquals("Seed", runBlocking { AgsNet.getBlockWorks(1, 20, null, null, null, null, null, null).first!!.list.single().taskName })
    }
}
