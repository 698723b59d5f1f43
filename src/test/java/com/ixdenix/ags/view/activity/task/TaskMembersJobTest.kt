/*
 * The monitoring accounts screen and the team assignment screen of one task are exercised against
 * a fresh backend replacement. Setup logs in the main account, adds a second user as an employee
 * and creates one task. That task's id goes into each screen's intent with status 2. Each step
 * acts on a screen and then reads the backend through getAccountList or getTaskGroups, so the
 * tests check what was sent, not only what was drawn.
 */
package com.ixdenix.ags.view.activity.task

import app.base.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.AddUserInfo
import kotlinx.coroutines.runBlocking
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

/** A task's monitoring accounts and teams through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TaskMembersJobTest {
    private lateinit var backend: AgsBackend
    /**
     * Holds the id of the only task, set in start.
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
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", 1L, 1, "", 3.5f, "", "", null, null)))
        task = AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /**
     * Both screens get the same extras: the task under TASKID and 2 under TASKSTATUS.
     */
    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("TASKID", task).putExtra("TASKSTATUS", 2)

    /**
     * These are the phone numbers the backend lists as the task's accounts.
     */
    private fun accounts() = runBlocking { AgsNet.getAccountList(task).first!!.users.map { it.userphone } }

    /**
     * Each call builds a fresh row from the adapter with no view to reuse, rather than reading one
     * already on screen.
     */
    private fun ListView.row(position: Int): View = adapter.getView(position, null, this)

    @Test
    fun addAnAccountByPhoneThenRemoveIt() {
        val screen = Robolectric.buildActivity(TaskAddAcountActivity::class.java, intent(TaskAddAcountActivity::class.java)).setup().get()
        val list = screen.findViewById<ListView>(R.id.account_list)
        // With no accounts yet, the empty layout shows once the list has loaded.
        waitUntil { screen.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }

        // the form: not a phone number is refused, Wang's number is added
        screen.findViewById<View>(R.id.add_account).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.add_layout).visibility)
        // A two-digit entry is refused; the backend is checked right after the click, without
        // waiting, and must still list nothing.
        screen.findViewById<EditText>(R.id.account).setText("12")
        screen.findViewById<View>(R.id.confirm).performClick()
        assertEquals(emptyList<String>(), accounts())
        screen.findViewById<EditText>(R.id.account).setText("13900000002")
        screen.findViewById<View>(R.id.confirm).performClick()
        // The wait covers both the new row and the hidden form, since the form closes after the
        // add succeeds.
        waitUntil { list.adapter.count == 1 && screen.findViewById<View>(R.id.add_layout).visibility == View.GONE }
        assertEquals("13900000002", list.row(0).findViewById<TextView>(R.id.phone).text)
        assertEquals(listOf("13900000002"), accounts())

        // the row's delete takes it off the task
        list.row(0).findViewById<View>(R.id.delete).performClick()
        // The backend is polled until the account is gone, then a newly built screen must show the
        // empty state on load.
        waitUntil { accounts().isEmpty() }
        val reopened = Robolectric.buildActivity(TaskAddAcountActivity::class.java, intent(TaskAddAcountActivity::class.java)).setup().get()
        waitUntil { reopened.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
    }

    /**
     * These are the names of the teams the backend lists for the task.
     */
    private fun taskTeams() = runBlocking { AgsNet.getTaskGroups(task).first!!.groups.map { it.groupName } }

    @Test
    fun assignATeamThenTakeItOff() {
        runBlocking { assertNull(AgsNet.createGroup("North")) }
        // Each call builds a new screen, so the second one loads the task's binding from the
        // backend.
        fun assign() = Robolectric.buildActivity(TaskAssignTeamActivity::class.java, intent(TaskAssignTeamActivity::class.java)).setup().get()
        val screen = assign()
        val list = screen.findViewById<ListView>(R.id.team_list)
        waitUntil { list.adapter.count == 1 }
        assertEquals("North", list.row(0).findViewById<TextView>(R.id.team_name).text)
        assertTrue(!list.row(0).findViewById<CheckBox>(R.id.team_check).isChecked)
        // The click goes through the list's item click handling; the counter then shows 1.
        list.performItemClick(list.row(0), 0, 0)
        assertEquals("1", screen.findViewById<TextView>(R.id.selected_count).text)
        screen.findViewById<View>(R.id.confirm).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf("North"), taskTeams())

        // opened again the team is checked; unchecked and confirmed, it is taken off
        val again = assign()
        val list2 = again.findViewById<ListView>(R.id.team_list)
        // The wait needs the box checked, which comes from the binding stored by the first
        // confirm.
        waitUntil { list2.adapter.count == 1 && list2.row(0).findViewById<CheckBox>(R.id.team_check).isChecked }
        list2.performItemClick(list2.row(0), 0, 0)
        // With nothing selected, the counter shows empty text rather than 0.
        assertEquals("", again.findViewById<TextView>(R.id.selected_count).text)
        again.findViewById<View>(R.id.confirm).performClick()
        waitUntil { again.isFinishing }
        assertEquals(emptyList<String>(), taskTeams())
    }
}
