/*
 * The team screens are driven as a user would drive them, against a fresh backend replacement. The
 * flows are: creating a team and adding an employee; removing a member and handing the leadership
 * over; and listing the team's sorties under a date filter, with one sortie's detail and the
 * user's own report. Screens are chained through open, which takes the intent the previous screen
 * started, checks its class and builds that activity. Results set by one screen are handed to the
 * one that asked with receiveResult. Lists that refresh on return are moved through pause, stop,
 * restart, start and resume. The team helper seeds a team through AgsNet so the later tests begin
 * from a known state.
 */
package com.ixdenix.ags.view.activity.team

import app.base.waitUntil
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.app.AlertDialog
import android.content.DialogInterface
import app.device.formatDate
import app.map.TileServer
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddUserInfo
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import tiles.PlaceholderTileServer

/** The team job through its screens, as a user does it, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TeamJobTest {
    private lateinit var backend: AgsBackend
    /**
     * The logged-in user, set in start.
     */
    private lateinit var me: UserInfo

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // the leader signs up and logs in; Wang is an employee of the same account
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        // The code is read from the backend for the phone and the 2 the lock call was made with.
        val code = backend.smsCode("13800000001", 2)!!
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", code, "Li").second)
        me = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
        // The employee added here belongs to this account and is the one later picked as a member.
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
    }

    /** Logged out again, so that the background sync of this and earlier tests' starts stays idle. */
    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off the shadow's queue, so each call consumes one
        // started activity; the class check fails the test if a different screen was started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun RecyclerView.row(position: Int): View {
        // Laying the list out in a 480 by 1600 box makes it bind its rows so
        // findViewHolderForAdapterPosition finds them.
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads each row's text under the given view id, in adapter order.
     */
    private fun names(list: RecyclerView, id: Int) =
        (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun createATeamThenAddAMember() {
        // Teams: none yet; the create button leads to the name screen
        val manage = Robolectric.buildActivity(TeamManageActivity::class.java).setup()
        val teams = manage.get().findViewById<RecyclerView>(R.id.list)
        // No teams exist yet, so the empty view shows once loading ends.
        waitUntil { manage.get().findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        manage.get().findViewById<View>(R.id.fab).performClick()
        val create = open(manage.get(), CreateTeamActivity::class.java).get()
        create.findViewById<EditText>(R.id.et_team_name).setText("North")
        // The counter shows the name's length over a limit of 10; North has 5 characters.
        assertEquals("5/10", create.findViewById<TextView>(R.id.tv_count).text.toString())
        create.findViewById<Button>(R.id.btn_save).performClick()
        waitUntil { create.isFinishing }

        // back on the list the new team shows, with the user as its owner
        manage.pause().stop().restart().start().resume()
        waitUntil { teams.adapter!!.itemCount == 1 }
        assertEquals(listOf("North"), names(teams, R.id.nameView))
        // The creator is shown with the owner role.
        assertEquals(create.getString(R.string.identityOwner), teams.row(0).findViewById<TextView>(R.id.roleView).text)
        teams.row(0).performClick()

        val info = open(manage.get(), TeamInfoActivity::class.java)
        waitUntil { info.get().findViewById<TextView>(R.id.group_name).text == "North" }
        // A new team counts its creator as its one member.
        assertEquals("1", info.get().findViewById<TextView>(R.id.member_count).text)
        assertEquals(View.VISIBLE, info.get().findViewById<View>(R.id.edit_team).visibility)
        info.get().findViewById<View>(R.id.team_members).performClick()

        // the members: the leader alone, then Wang added from the employees
        val members = open(info.get(), MemberListActivity::class.java)
        val memberList = members.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { memberList.adapter!!.itemCount == 1 }
        // The only member is the leader and carries the badge.
        assertEquals(View.VISIBLE, memberList.row(0).findViewById<View>(R.id.leader_badge).visibility)
        members.get().findViewById<View>(R.id.add).performClick()
        val add = open(members.get(), AddMemberActivity::class.java).get()
        add.findViewById<View>(R.id.ll_select_employee).performClick()
        // The request is only peeked, so open can still take it; picked keeps its request code for
        // routing the result back.
        val picked = shadowOf(add).peekNextStartedActivityForResult()
        val employees = open(add, EmployeeListActivity::class.java).get()
        val employeeList = employees.findViewById<RecyclerView>(R.id.list)
        waitUntil { employeeList.adapter!!.itemCount == 1 }
        assertEquals(listOf("Wang"), names(employeeList, R.id.nameView))
        employeeList.row(0).performClick()
        employees.findViewById<View>(R.id.fab).performClick()
        // The fab sets the result and finishes the employee list.
        assertTrue(employees.isFinishing)
        // The result is handed to the add screen explicitly, matched to picked's request, with the
        // code and intent the employee list set.
        shadowOf(add).receiveResult(picked.intent, shadowOf(employees).resultCode, shadowOf(employees).resultIntent)
        // The add screen finishes once the member is saved.
        waitUntil { add.isFinishing }

        members.pause().stop().restart().start().resume()
        waitUntil { memberList.adapter!!.itemCount == 2 }
        // The leader comes first, then the added employee.
        assertEquals(listOf("Li", "Wang"), names(memberList, R.id.name_item))
        assertEquals(View.GONE, memberList.row(1).findViewById<View>(R.id.leader_badge).visibility)
        // The info screen is cycled the same way so its member count reloads.
        info.pause().stop().restart().start().resume()
        waitUntil { info.get().findViewById<TextView>(R.id.member_count).text == "2" }
    }

    /** The team North, made as the screens above make it, with Wang and the given employees in it. */
    private fun team(vararg employees: Pair<String, String>): Long = runBlocking {
        // Only one team exists, so single() gives its id.
        assertNull(AgsNet.createGroup("North"))
        val team = AgsNet.getTeamPage(1, 20).first!!.list.single().groupId
        // Each pair is a phone and a name, added as an employee of the account.
        employees.forEach { (phone, name) -> assertNull(AgsNet.addUser(AddUserInfo(phone, name, 1))) }
        // Every employee the team offers is joined into one comma-separated id list; if there are
        // none, the add is skipped.
        val ids = AgsNet.getTeamEmployees(team, 1, 20).first!!.list.joinToString(",") { it.userId }
        if (ids.isNotEmpty()) assertNull(AgsNet.addGroupMember(team, ids))
        team
    }

    /**
     * The team info is opened by id, and the helper waits for the name so callers start from a
     * loaded screen.
     */
    private fun teamScreen(team: Long) = Robolectric.buildActivity(TeamInfoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity::class.java).putExtra("extra_group_id", team)).setup()
        .also { info -> waitUntil { info.get().findViewById<TextView>(R.id.group_name).text == "North" } }

    /**
     * Clicks the positive button of the most recently shown dialog.
     */
    private fun okOnTheDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theLeaderRemovesAMemberAndHandsTheTeamOver() {
        // Three members result: the leader, the employee from start and the one added here.
        val team = team("13900000003" to "Zhao")
        val info = teamScreen(team)
        info.get().findViewById<View>(R.id.team_members).performClick()
        val members = open(info.get(), MemberListActivity::class.java)
        val list = members.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 3 }
        // The leader is listed first.
        assertEquals("Li", names(list, R.id.name_item).first())

        // a member: the leader may remove him
        list.row(names(list, R.id.name_item).indexOf("Zhao")).performClick()
        val zhao = open(members.get(), MemberInfoActivity::class.java).get()
        assertEquals(zhao.getString(R.string.group_member), zhao.findViewById<TextView>(R.id.tv_userType).text)
        // A plain member's page offers delete but not the hand-over, which is behind confirm.
        assertEquals(View.GONE, zhao.findViewById<View>(R.id.confirm).visibility)
        zhao.findViewById<View>(R.id.delete).performClick()
        okOnTheDialog()
        waitUntil { zhao.isFinishing }
        // The member list is reloaded by cycling its lifecycle.
        members.pause().stop().restart().start().resume()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Li", "Wang"), names(list, R.id.name_item))

        // the leader's own page: hand the team over to Wang
        list.row(0).performClick()
        // Kept so the leader page's result can be handed back to the member list at the end.
        val memberInfo = shadowOf(members.get()).peekNextStartedActivityForResult()
        val li = open(members.get(), MemberInfoActivity::class.java).get()
        // On the leader's own page there is no delete, only the hand-over.
        assertEquals(View.GONE, li.findViewById<View>(R.id.delete).visibility)
        li.findViewById<View>(R.id.confirm).performClick()
        // Kept so the pick can be handed back to the leader's page.
        val transfer = shadowOf(li).peekNextStartedActivityForResult()
        val pick = open(li, TransferLeaderActivity::class.java).get()
        val candidates = pick.findViewById<RecyclerView>(R.id.list)
        // The two rows are the leader and the one remaining member.
        waitUntil { candidates.adapter!!.itemCount == 2 }
        candidates.row(names(candidates, R.id.nameView).indexOf("Wang")).performClick()
        pick.findViewById<View>(R.id.fab).performClick()
        shadowOf(li).receiveResult(transfer.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // Once the hand-over is done, the confirm button is hidden.
        waitUntil { li.findViewById<View>(R.id.confirm).visibility == View.GONE }
        // The backend's leader id must now belong to the employee added in start.
        assertEquals("Wang", runBlocking { AgsNet.getMembers(team, 1, 20).first!!.list.single { it.userId == AgsNet.getGroupDetail(team).first!!.leaderUserId }.username })

        // back on the list the badge has moved to Wang
        li.onBackPressed()
        // The back press sets the page's result; once the list receives it, the badges are checked
        // at once, without a wait.
        shadowOf(members.get()).receiveResult(memberInfo.intent, shadowOf(li).resultCode, shadowOf(li).resultIntent)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.leader_badge).visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.leader_badge).visibility)
    }

    @Test
    fun theTeamsSortiesByTimeOneSortiesDetailAndMyReport() {
        // A local tile server is started and its address stored under the tile preferences before
        // any screen opens; it is stopped at the end of the test.
        val tiles = PlaceholderTileServer.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences(TileServer.PREFS, 0).edit().putString(TileServer.KEY, tiles.url()).commit()
        // This team holds only the employee added in start.
        val team = team()
        val day = 86_400_000L
        val at = 1_700_000_000_000L
        fun node(t: Long, lat: Double) = "$t,$lat,118.10,35.0,5.0,4.0,0,0,0,0,0,0.1,1.2,0,12,4,1,0"
        // Sortie 7 is at the base time and sortie 8 three days later; each is ten minutes long
        // between two nodes.
        for ((number, t) in listOf(7 to at, 8 to at + 3 * day)) runBlocking {
            withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
                Sortie("D1", number, 5f, 1, 2f, 3f, listOf(node(t, 24.50), node(t + 600_000, 24.51)), 0L, team, 100, 600, 3f, "")) }
        }

        val info = teamScreen(team)
        info.get().findViewById<View>(R.id.work_vehicles).performClick()
        val vehicles = open(info.get(), TeamWorkVehiclesActivity::class.java).get()
        val list = vehicles.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 && vehicles.findViewById<TextView>(R.id.sortieCount).text == "2" }
        // The operator shown is the user who uploaded the sorties.
        assertEquals("Li", list.row(0).findViewById<TextView>(R.id.operator).text)

        // from the day before the later sortie on: only that one is left
        vehicles.findViewById<View>(R.id.timeSelect).performClick()
        vehicles.findViewById<View>(R.id.startTimeRow).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The range starts two days after the first sortie, the day before the second, so 7 drops
        // out and 8 stays.
        val from = Calendar.getInstance().apply { timeInMillis = at + 2 * day }
        // The date picker is found by walking the dialog's view tree; Calendar's month is passed
        // as is to updateDate.
        findDatePicker(picker.window!!.decorView)!!.updateDate(from[Calendar.YEAR], from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the dialog's callback set the start text before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(formatDate(from.timeInMillis), vehicles.findViewById<TextView>(R.id.startTimeText).text)
        vehicles.findViewById<View>(R.id.confirmButton).performClick()
        waitUntil { list.adapter!!.itemCount == 1 && vehicles.findViewById<TextView>(R.id.sortieCount).text == "1" }

        list.row(0).performClick()
        val detail = open(vehicles, FlyHistoryDetailActivity::class.java).get()
        // The one sortie left is number 8.
        waitUntil { detail.findViewById<TextView>(R.id.tvSortieNoValue).text == "8" }
        assertEquals("North", detail.findViewById<TextView>(R.id.tvTeamValue).text)
        assertEquals("D1", detail.findViewById<TextView>(R.id.tvDroneIdValue).text)
        // The progress bar's maximum is expected to match the sortie's two nodes.
        waitUntil { detail.findViewById<ProgressBar>(R.id.progressBar).max == 2 }

        // the user's own report in the team: both sorties, over five years
        info.get().findViewById<View>(R.id.my_report).performClick()
        val report = open(info.get(), MemberReportDetailActivity::class.java).get()
        val rows = report.findViewById<RecyclerView>(R.id.list)
        // The report shows both sorties; the vehicles screen's date filter has no effect here.
        waitUntil { rows.adapter!!.itemCount == 2 && report.findViewById<TextView>(R.id.sortie_count).text == "2" }
        assertEquals("Li", report.findViewById<TextView>(R.id.user_name).text)
        assertEquals(report.getString(R.string.label_report_mannual_generated), rows.row(0).findViewById<TextView>(R.id.status).text)
        tiles.stop()
    }

    /**
     * This is a depth-first search for the first DatePicker; null means there is none in the tree,
     * which the caller's !! turns into a failure.
     */
    private fun findDatePicker(view: View): DatePicker? = when (view) {
        is DatePicker -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findDatePicker(view.getChildAt(it)) }
        else -> null
    }
}
