package com.ixdenix.ags.view.activity.team

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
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
import org.robolectric.android.controller.ActivityController

/** The team job through its screens, as a user does it, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TeamJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // the leader signs up and logs in; Wang is an employee of the same account
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        val code = backend.smsCode("13800000001", 2)!!
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", code, "Li").second)
        val info = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = info
        AgsNet.updateUser(info)
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
    }

    /** Logged out again, so that the background sync of this and earlier tests' starts stays idle. */
    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun waitUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(list: RecyclerView, id: Int) =
        (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun createATeamThenAddAMember() {
        // Teams: none yet; the create button leads to the name screen
        val manage = Robolectric.buildActivity(TeamManageActivity::class.java).setup()
        val teams = manage.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { manage.get().findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        manage.get().findViewById<View>(R.id.fab).performClick()
        val create = open(manage.get(), CreateTeamActivity::class.java).get()
        create.findViewById<EditText>(R.id.et_team_name).setText("North")
        assertEquals("5/10", create.findViewById<TextView>(R.id.tv_count).text.toString())
        create.findViewById<Button>(R.id.btn_save).performClick()
        waitUntil { create.isFinishing }

        // back on the list the new team shows, with the user as its owner
        manage.pause().stop().restart().start().resume()
        waitUntil { teams.adapter!!.itemCount == 1 }
        assertEquals(listOf("North"), names(teams, R.id.nameView))
        assertEquals(create.getString(R.string.identityOwner), teams.row(0).findViewById<TextView>(R.id.roleView).text)
        teams.row(0).performClick()

        val info = open(manage.get(), TeamInfoActivity::class.java)
        waitUntil { info.get().findViewById<TextView>(R.id.group_name).text == "North" }
        assertEquals("1", info.get().findViewById<TextView>(R.id.member_count).text)
        assertEquals(View.VISIBLE, info.get().findViewById<View>(R.id.edit_team).visibility)
        info.get().findViewById<View>(R.id.team_members).performClick()

        // the members: the leader alone, then Wang added from the employees
        val members = open(info.get(), MemberListActivity::class.java)
        val memberList = members.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { memberList.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, memberList.row(0).findViewById<View>(R.id.leader_badge).visibility)
        members.get().findViewById<View>(R.id.add).performClick()
        val add = open(members.get(), AddMemberActivity::class.java).get()
        add.findViewById<View>(R.id.ll_select_employee).performClick()
        val picked = shadowOf(add).peekNextStartedActivityForResult()
        val employees = open(add, EmployeeListActivity::class.java).get()
        val employeeList = employees.findViewById<RecyclerView>(R.id.list)
        waitUntil { employeeList.adapter!!.itemCount == 1 }
        assertEquals(listOf("Wang"), names(employeeList, R.id.nameView))
        employeeList.row(0).performClick()
        employees.findViewById<View>(R.id.fab).performClick()
        assertTrue(employees.isFinishing)
        shadowOf(add).receiveResult(picked.intent, shadowOf(employees).resultCode, shadowOf(employees).resultIntent)
        waitUntil { add.isFinishing }

        members.pause().stop().restart().start().resume()
        waitUntil { memberList.adapter!!.itemCount == 2 }
        assertEquals(listOf("Li", "Wang"), names(memberList, R.id.name_item))
        assertEquals(View.GONE, memberList.row(1).findViewById<View>(R.id.leader_badge).visibility)
        info.pause().stop().restart().start().resume()
        waitUntil { info.get().findViewById<TextView>(R.id.member_count).text == "2" }
    }
}
