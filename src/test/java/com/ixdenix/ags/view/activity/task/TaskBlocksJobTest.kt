/*
 * The block picker and the sortie list of one task are driven against a fresh backend replacement.
 * Each test starts from two uploaded blocks, East and West, and a single task whose id is kept in
 * task. The picker is opened with that id, status 2 and the ids of blocks already bound; its
 * confirm sends the checked set and finishes the screen. Results are read back from the backend
 * with getTaskBlocks rather than from the screen. The sortie test uploads two flights on a bound
 * block and checks the count, the drone and a non-zero work time.
 */
package com.ixdenix.ags.view.activity.task

import app.base.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A task's blocks and the sorties flown on them, through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TaskBlocksJobTest {
    private lateinit var backend: AgsBackend
    /**
     * Set in start from the only task on the list; taskBlocks and blockScreen read it.
     */
    private var task = 0L

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        val me = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
        // Both blocks get the same three-point ring, so they differ only by name, which is how the
        // tests tell them apart.
        for (name in listOf("East field", "West field")) assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, name,
            arrayOf(doubleArrayOf(118.1, 24.5, 118.2, 24.5, 118.2, 24.6)), doubleArrayOf(), 3.5f, null, null, null, null))))
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", 1L, 1, "", 3.5f, "", "", null, null)))
        // single() fails the setup if the list holds anything but this one task.
        task = AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun RecyclerView.row(position: Int): View {
        // Laying the list out in a 480 by 1600 box makes it bind its rows; a row outside would be
        // null and fail the !!.
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * These are the names the backend holds for the task; the !! calls fail the test if the reply
     * or its block list is null.
     */
    private fun taskBlocks() = runBlocking { AgsNet.getTaskBlocks(task).first!!.blocks!!.map { it.blockName } }

    /**
     * The first test passes no ids; the others pass one block id turned into a string.
     */
    private fun blockScreen(ids: String) = Robolectric.buildActivity(TaskAddBlockActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TaskAddBlockActivity::class.java)
            .putExtra("TASKID", task).putExtra("TASKSTATUS", 2).putExtra("TASKBLOCKIDS", ids)).setup().get()

    @Test
    fun addABlockThenSwapItForAnother() {
        val screen = blockScreen("")
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        // The two rows can come in either order, so East's position is found by name and West is
        // taken as 1 - east.
        val names = (0 until 2).map { list.row(it).findViewById<TextView>(R.id.blockName).text.toString() }
        val east = names.indexOf("East field")
        list.row(east).performClick()
        // One click checks one block, and the counter shows 1.
        assertEquals("1", screen.findViewById<TextView>(R.id.countText).text)
        screen.findViewById<View>(R.id.confirm).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf("East field"), taskBlocks())

        // opened with the task's block checked: West checked, East unchecked, both sent
        val eastId = runBlocking { AgsNet.getTaskBlocks(task).first!!.blocks!!.single().blockId }
        val again = blockScreen(eastId.toString())
        val list2 = again.findViewById<RecyclerView>(R.id.list)
        waitUntil { list2.adapter!!.itemCount == 2 }
        assertTrue(list2.row(east).findViewById<CheckBox>(R.id.checkBox).isChecked)
        // The bound row starts checked, so clicking West and then East leaves only West checked.
        list2.row(1 - east).performClick()
        list2.row(east).performClick()
        again.findViewById<View>(R.id.confirm).performClick()
        waitUntil { again.isFinishing }
        // The confirm replaced the binding: East is gone and West is in.
        assertEquals(listOf("West field"), taskBlocks())
    }

    @Test
    fun aBoundBlockLeftOutOfASearchStaysBound() {
        val east = runBlocking { AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single { it.blockName == "East field" }.blockId }
        // East is bound straight through AgsNet, with nothing unbound, before the screen opens
        // with its id.
        runBlocking { assertNull(AgsNet.updateBlockBinding(task, listOf(east), emptyList())) }
        val screen = blockScreen(east.toString())
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        val search = screen.findViewById<EditText>(R.id.searchEdit)
        search.setText("West")
        // The IME search action narrows the list to West, so East's row is no longer shown.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { list.adapter!!.itemCount == 1 }
        list.row(0).performClick()
        screen.findViewById<View>(R.id.confirm).performClick()
        waitUntil { screen.isFinishing }
        // East, hidden by the search, still stays in the binding sent on confirm; sorted() makes
        // the check independent of order.
        assertEquals(listOf("East field", "West field"), taskBlocks().sorted())
    }

    @Test
    fun theSortiesOnTheTasksBlocksWithTheirTotals() {
        val block = runBlocking { AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single { it.blockName == "East field" }.blockId }
        runBlocking { assertNull(AgsNet.updateBlockBinding(task, listOf(block), emptyList())) }
        // The sorties are dated one day before now.
        val at = System.currentTimeMillis() - 86_400_000L
        // Each node is one comma-separated string: time in milliseconds, latitude, longitude, then
        // fields that are the same in every node.
        fun node(t: Long) = "$t,24.50,118.10,35.0,5.0,4.0,0,0,0,0,0,0.1,1.2,0,12,4,1,0"
        for (number in 1..2) runBlocking {
            // uploadSortie is the only call here moved onto Dispatchers.IO.
            withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
                Sortie("D1", number, 5f, 1, 2f, 2f, listOf(node(at), node(at + 600_000)), block, 0L, 100, 600, 2f, "")) }
        }
        val screen = Robolectric.buildActivity(TaskSortiesListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TaskSortiesListActivity::class.java).putExtra("TASKID", task)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        // The total label is formatted with the sortie count, 2.
        assertEquals(screen.getString(R.string.task_sorties_total, 2), screen.findViewById<TextView>(R.id.recodeLabel).text)
        assertEquals("D1", list.row(0).findViewById<TextView>(R.id.drone).text)
        // Only checks that the work time is not "0", not its exact value.
        assertTrue(screen.findViewById<TextView>(R.id.work_time).text.toString() != "0")
    }
}
