/*
 * Drives the main screen's jobs in Robolectric against an AgsBackend, with AgsNet pointed at the
 * port the backend reports after it starts. Every test begins from the same @Before state: one
 * registered account named "Li" with phone 13800000001, two D1 sorties on the server, and no user
 * in UserSession or AgsNet, so tests that need an account call login() themselves. A screen is
 * reached by clicking a view, taking the intent that click started from the current activity's
 * shadow with open(), and building the target from that intent. Dialogs are answered through
 * ShadowDialog, and results that arrive asynchronously are polled with waitUntil.
 */
package com.ixdenix.ags.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.EditText
import android.widget.RadioGroup
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ags.sync.AgsRepository
import app.base.waitUntil
import app.repo.net.AgsNet
import app.resources2.UserSession
import app.video.MapViewBase
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.view.activity.blocks.BlocksActivity
import com.ixdenix.ags.view.activity.blocks.MeasureActivity
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.activity.drones.DeviceManageActivity
import com.ixdenix.ags.view.activity.employee.EmployeeManageActivity
import com.ixdenix.ags.view.activity.orders.OrdersActivity
import com.ixdenix.ags.view.activity.task.TaskManageActivity
import com.ixdenix.ags.view.activity.team.TeamManageActivity
import com.ixdenix.ags.view.activity.tftz.TftzManageActivity
import com.ixdenix.ags.view.activity.work.WorkManageActivity
import com.ixdenix.ags.view.activity.mine.DailyReportActivity
import com.ixdenix.ags.view.activity.mine.MessageActivity
import com.ixdenix.ags.view.activity.mine.MineActivity
import com.ixdenix.ags.view.activity.mine.MySortieListActivity
import com.ixdenix.ags.view.activity.mine.PersonSettingActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start's jobs from the main screen, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    /**
     * Created anew in start() and stopped in stop(), so no server state is shared between tests.
     */
    private lateinit var backend: AgsBackend

    @Before
    fun start(): Unit = runBlocking {
        // The port is only known once the backend has started, which is why baseUrl is built from
        // backend.port after this call.
        backend = AgsBackend.start(0)
        AgsNet.init(RuntimeEnvironment.getApplication())
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // The drone lock is set for the same phone, and with the same 2, that smsCode is asked for
        // next; the test expects the registration result's second element to be null.
        AgsNet.updateDroneLock("13800000001", 2)
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        // Logging in here lets the two sorties below upload under this account; the session is
        // dropped again at the end of setup.
        login()
        // two sorties of drone D1 flown an hour ago
        val at = System.currentTimeMillis() - 3600_000L
        // For n = 1 and 2 the sorties get numbers 1 and 2, and tracks that start at at+1 and at+2
        // ms and end 600 000 ms (ten minutes) later, each uploaded on Dispatchers.IO inside the
        // blocking scope.
        for (n in 1..2) withContext(Dispatchers.IO) {
            AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null), Sortie("D1", n, 5f, 1, 2f, 3f,
                listOf("${at + n},24.5,118.1,35.0,5.0", "${at + n + 600_000},24.51,118.11,35.0,4.5"), 0L, 0L, 100, 600, 3f, ""))
        }
        // Both the session and AgsNet's user are cleared, so each test starts logged out;
        // withNoAccountAModuleAsksForTheLoginAndSettingsDoNot depends on this.
        UserSession.INSTANCE.user = null
        AgsNet.updateUser(null)
    }

    /**
     * Signs in with the setup password and stores the user both in UserSession and in AgsNet;
     * first!! throws if the login returns no user.
     */
    private fun login() = runBlocking {
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    /** The launcher, with the permissions it asks for granted. */
    private fun main(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Every permission the package requests is read from its PackageInfo and granted before
        // the activity is built, so MainActivity's setup() runs with all of them held.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Clears the session the same way setup does before stopping the backend.
        UserSession.INSTANCE.user = null
        AgsNet.updateUser(null)
        backend.stop()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        // Consumes the next started intent of from, so later nextStartedActivity calls see only
        // newer starts; the class name check fails the test if the click opened some other screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun okOnLatestDialog() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun minePageCountsMessagesAndShowsSorties() {
        // A notice and a warning are posted before logging in; with the two setup sorties the mine
        // page is then expected to read "2" flights, "1" message and "1" member message.
        backend.postNotice("Rain", "No flights tomorrow")
        backend.postWarning("D1", 1, "Siming", "entered a no-fly zone")
        login()
        val main = main()
        main.findViewById<View>(R.id.mine).performClick()
        val mine = open(main, MineActivity::class.java)
        // The counts arrive asynchronously, so the member count's becoming visible is awaited
        // before anything is read.
        waitUntil { mine.findViewById<View>(R.id.member_message_count).visibility == View.VISIBLE }
        assertEquals(listOf("Li", "2", "1", "1"), listOf(R.id.user_name, R.id.fly_count, R.id.message_count, R.id.member_message_count).map { text(mine, it) })

        // the warnings open, and are marked read
        mine.findViewById<View>(R.id.message_layout).performClick()
        // The message row starts its screen with extra_message_type 0; the default of -1 would
        // show the extra was missing. Afterwards only message_count hides, while
        // member_message_count stays visible.
        assertEquals(0, shadowOf(mine).nextStartedActivity.getIntExtra("extra_message_type", -1))
        waitUntil { mine.findViewById<View>(R.id.message_count).visibility == View.GONE }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.member_message_count).visibility)

        // my sorties: one chosen by its check box, then both, and sent to the sortie map; the daily report counts them today
        mine.findViewById<View>(R.id.my_sortie).performClick()
        val sorties = open(mine, MySortieListActivity::class.java)
        // Both the title count and the spray sortie count have to reach 2 before the list is used.
        waitUntil { text(sorties, R.id.title_tvTitle) == "My sorties (2)" && text(sorties, R.id.mySortieList_u_spraySortieCount) == "2" }
        val list = sorties.findViewById<RecyclerView>(R.id.list)
        // A RecyclerView creates no row holders until it is measured and laid out, so a 480×1600
        // pass comes before each lookup by position.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        // The long click on row 0 starts choosing without choosing that row: once row 1's box is
        // ticked the label reads "1 chosen" and share sends only items[1].id.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // Laid out again after the long click, so that row 1's holder reflects the choosing mode.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.sortie_check).performClick()
        assertEquals("1 chosen", text(sorties, R.id.selected_num))
        sorties.findViewById<View>(R.id.share).performClick()
        assertArrayEquals(longArrayOf((list.adapter as MapViewBase).items[1].id), shadowOf(sorties).nextStartedActivity.getLongArrayExtra("ids"))
        // After select_all, share starts SortieMapActivity with both ids.
        sorties.findViewById<View>(R.id.select_all).performClick()
        sorties.findViewById<View>(R.id.share).performClick()
        val map = shadowOf(sorties).nextStartedActivity
        assertEquals(SortieMapActivity::class.java.name, map.component!!.className)
        assertEquals(2, map.getLongArrayExtra("ids")!!.size)
        sorties.findViewById<View>(R.id.tv_dailyReport).performClick()
        val report = open(sorties, DailyReportActivity::class.java)
        val days = report.findViewById<LinearLayout>(R.id.daily_list)
        // Both sorties were flown an hour ago, so the first row, today, counts 2 and the next row
        // counts 0.
        waitUntil { days.childCount == DailyReportActivity.DAYS }
        assertEquals("2", days.getChildAt(0).findViewById<TextView>(R.id.sortie_count).text)
        assertEquals("0", days.getChildAt(1).findViewById<TextView>(R.id.sortie_count).text)
    }

    @Test
    fun personSettingsUpgradeTheAppAndLogOut() {
        login()
        val main = main()
        main.findViewById<View>(R.id.mine).performClick()
        val mine = open(main, MineActivity::class.java)
        mine.findViewById<View>(R.id.setting).performClick()
        // The request intent is kept so that the settings result can be delivered back to the mine
        // page through receiveResult at the end.
        val request = shadowOf(mine).nextStartedActivity
        val settings = Robolectric.buildActivity(PersonSettingActivity::class.java, request).setup().get()

        // the published version is the installed one: nothing to fetch
        backend.publish("app.json", """{"version":"1.0","url":"upgrade/ags-1.0.apk"}""".toByteArray())
        settings.findViewById<View>(R.id.upgradeItem).performClick()
        // With the published version equal to the installed one, only the latest-version toast
        // appears and no dialog is shown.
        waitUntil { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.main_latest_version) }

        // a newer one is asked about, downloaded from the backend and handed to the installer
        val apk = ByteArray(20000) { it.toByte() }
        backend.publish("ags-2.0.apk", apk)
        backend.publish("app.json", """{"version":"2.0","url":"upgrade/ags-2.0.apk"}""".toByteArray())
        settings.findViewById<View>(R.id.upgradeItem).performClick()
        // Both isShowing and the title are checked, because the latest dialog may still be an
        // earlier one.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && shadowOf(ShadowDialog.getLatestDialog()).title == settings.getString(R.string.main_found_new_version) }
        okOnLatestDialog()
        // OK starts the download; once it is done, the start of the unknown-app-sources settings
        // screen is recorded, and that is awaited here.
        waitUntil { shadowOf(settings).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(settings).nextStartedActivity.action)
        // The downloaded bytes are expected in the public Downloads directory under the name
        // ags-2.0.apk.
        val file = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "ags-2.0.apk")
        assertArrayEquals(apk, file.readBytes())

        // logout, asked first, ends the session and the mine page
        settings.findViewById<View>(R.id.logoutButton).performClick()
        // Logging out goes through a confirmation dialog; after OK the settings screen finishes
        // and the session user is null.
        okOnLatestDialog()
        waitUntil { settings.isFinishing }
        assertNull(UserSession.INSTANCE.user)
        // The settings screen's result code and intent are handed to the mine page, which finishes
        // on receiving them.
        shadowOf(mine).receiveResult(request, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(mine.isFinishing)
    }

    @Test
    fun manageHubOpensItsScreensAndSyncsWhatIsKeptLocally() {
        login()
        val main = main()
        main.findViewById<View>(R.id.manage).performClick()
        val manage = open(main, ManageActivity::class.java)
        val rows = manage.findViewById<ViewGroup>(R.id.itemContainer)
        // Collects the TextView cells row by row from itemContainer and keeps only the visible
        // ones, so the list follows reading order and lines up with the eight labels and screens
        // below.
        val cells = (0 until rows.childCount).flatMap { r -> (rows.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
            .filter { it.visibility == View.VISIBLE }
        assertEquals(listOf("Drones", "Teams", "Employees", "Fields", "Works", "Tasks", "Orders", "Third-party drones"), cells.map { it.text.toString() })
        // Index-aligned with cells: the click on cell i has to start screens[i].
        val screens = listOf(DeviceManageActivity::class.java, TeamManageActivity::class.java, EmployeeManageActivity::class.java, BlocksActivity::class.java,
            WorkManageActivity::class.java, TaskManageActivity::class.java, OrdersActivity::class.java, TftzManageActivity::class.java)
        cells.forEachIndexed { i, cell ->
            cell.performClick()
            assertEquals(screens[i].name, shadowOf(manage).nextStartedActivity.component!!.className)
        }

        // a sortie flown offline is kept locally until the sync sends it
        val at = System.currentTimeMillis() - 600_000L
        // With false, saveSortie only keeps the sortie locally. Drone D3 tells it apart from the
        // setup's D1 sorties; its track starts ten minutes ago and ends 300 000 ms later.
        runBlocking(Dispatchers.IO) { AgsRepository.saveSortie(Sortie("D3", 1, 5f, 1, 2f, 3f, listOf("$at,24.5,118.1,35.0,5.0", "${at + 300_000},24.51,118.11,35.0,4.5"), 0L, 0L, 100, 300, 3f, ""), false) }
        manage.findViewById<View>(R.id.syncButton).performClick()
        // Polls the server's first page of 20 sorties until one for D3 appears, which shows the
        // sync sent it.
        waitUntil { runBlocking { AgsNet.getSortieItems(1, 20, null, null) }.first!!.list.any { it.droneId == "D3" } }
    }

    @Test
    fun withNoAccountAModuleAsksForTheLoginAndSettingsDoNot() {
        // No login() call, so the session is still empty from setup.
        val main = main()
        main.findViewById<View>(R.id.setup).performClick()
        // Settings open directly, with no login screen first.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // mine: the login first, a wrong password refused, then the mine page
        main.findViewById<View>(R.id.mine).performClick()
        val request = shadowOf(main).nextStartedActivity
        // The mine button instead starts the login screen, carrying target "mine" and type "pass".
        assertEquals(listOf("mine", "pass"), listOf(request.getStringExtra("target"), request.getStringExtra("type")))
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        login.findViewById<EditText>(R.id.phone).setText("13800000001")
        login.findViewById<EditText>(R.id.password).setText("wrong1234")
        login.findViewById<View>(R.id.login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "wrong phone or password" }
        login.findViewById<EditText>(R.id.password).setText("secret1")
        login.findViewById<View>(R.id.login).performClick()
        // After a correct password the login screen finishes and starts MineActivity itself.
        waitUntil { login.isFinishing }
        assertEquals(MineActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // logged in: measure and the flights through the team choice
        assertNull(runBlocking { AgsNet.createGroup("North") })
        // Each of the three buttons opens a SingleChoiceDialog; the first radio entry is checked
        // and confirmed, and the paired screen has to start.
        for ((id, screen) in listOf(R.id.measure to MeasureActivity::class.java, R.id.manual to FlightManualActivity::class.java, R.id.auto to FlightAutoActivity::class.java)) {
            main.findViewById<View>(id).performClick()
            waitUntil { (ShadowDialog.getLatestDialog() as? SingleChoiceDialog)?.isShowing == true }
            val choice = ShadowDialog.getLatestDialog() as SingleChoiceDialog
            val teams = choice.findViewById<RadioGroup>(R.id.W5)
            teams.check(teams.getChildAt(0).id)
            choice.findViewById<View>(R.id.N0).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aFreshStartAsksAboutTheUpgradeAndQuitAsksFirst() {
        // Published before main() is built, so the check made while the main screen starts finds
        // version 2.0.
        backend.publish("app.json", """{"version":"2.0","url":"upgrade/ags-2.0.apk"}""".toByteArray())
        val main = main()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && shadowOf(ShadowDialog.getLatestDialog()).title == main.getString(R.string.main_found_new_version) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Declining the upgrade starts nothing.
        assertNull(shadowOf(main).nextStartedActivity)

        main.findViewById<View>(R.id.close).performClick()
        val quit = ShadowDialog.getLatestDialog() as AlertDialog
        // The close button asks with the main_quit message, and declining keeps the main screen
        // from finishing.
        assertEquals(main.getString(R.string.main_quit), shadowOf(quit).message)
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !quit.isShowing }
        assertFalse(main.isFinishing)
    }
}
