/*
 * Drives the tftz project screens with Robolectric against an AgsBackend started on a free port,
 * and checks results both on screen and through AgsNet calls. The setup signs up the drone owner,
 * uploads one flight each for D2 and D3 a day apart, signs up a second user who creates the
 * project, and adds only D2 to it. Tests then move between screens the way a user does: a click
 * starts an activity, open() builds the one the intent names, and returnResult() hands a finished
 * screen's result back. Background loading is awaited with waitUntil, which runs the main looper
 * between checks.
 */
package com.ixdenix.ags.view.activity.tftz

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.formatDate
import app.geo.CoordTransform
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.github.mikephil.charting.charts.LineChart
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTftz
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.UserInfo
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The tftz job through its screens, as users do it, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TftzJobTest {
    /**
     * A fresh backend is started for each test and stopped in stop().
     */
    private lateinit var backend: AgsBackend
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private val day = 24 * 3600_000L
    /**
     * Two days before the test runs, so every flight time built from it with at most 3 days added
     * stays close to the present.
     */
    private val start = System.currentTimeMillis() - 2 * day
    /**
     * The drone owner, kept so a test can switch the session back to him with login().
     */
    private lateinit var owner: UserInfo
    private var project = 0L

    /** Wang's drones D2 and D3 fly; Li's project watches D2. */
    @Before
    fun start() = runBlocking {
        // Port 0 lets the backend take a free port, which is then read back for the base URL.
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        owner = signUp("13800000002", "Wang")
        fly("D2", 6f, start)
        fly("D3", 4f, start + day)
        signUp("13800000001", "Li")
        // The two times passed are start − day and start + 9 days, which bracket both flights.
        assertNull(AgsNet.addTftz(AddTftz(null, "Spring", start - day, start + 9 * day, 350203, 1, "Siming", 2, true)))
        // The project's id is read back as the one project on the first page of 20.
        project = AgsNet.getTftzs(1, 20).first!!.list.single().tftzId
        // Only D2 joins here, for start − day to start + day, which covers its flight at start; D3
        // is added by the tests that need it.
        assertNull(AgsNet.addDroneToTftz(project, listOf("D2"), start - day, start + day))
    }

    @After
    fun stop() {
        // Clears the session so the next test's setup starts with no logged-in user.
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /**
     * Registers with the SMS code the backend issued for the phone, requires the pair's second
     * value to be null, then logs in with the same password and makes that user the session user.
     */
    private fun signUp(phone: String, name: String): UserInfo = runBlocking {
        AgsNet.updateDroneLock(phone, 2)
        assertNull(AgsNet.registerByPhone(phone, "secret1", backend.smsCode(phone, 2)!!, name).second)
        login(AgsNet.loginWithPassword(phone, "secret1").first!!)
    }

    private fun login(user: UserInfo): UserInfo = runBlocking {
        UserSession.INSTANCE.user = user
        AgsNet.updateUser(user)
        user
    }

    private fun fly(drone: String, area: Float, at: Long) = runBlocking {
        // Each node string begins with its time; the second is 600,000 ms (ten minutes) after the
        // first and 0.01 degrees further north.
        val nodes = listOf("$at,24.50,118.10,35.0,5.0", "${at + 600_000},24.51,118.10,35.0,5.0")
        withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
            Sortie(drone, 1, 5f, 1, 2f, area, nodes, 0L, 0L, 100, 600, area, "")) }
    }

    private fun waitUntil(what: () -> Boolean) {
        // Gives background work up to 10 seconds before the assertion fails, naming the latest
        // toast to help explain why.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Runs the main looper's queued work so callbacks posted by background loading take
            // effect before the check.
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end)
            // Sleeps briefly so work on other threads, including the backend's, can progress
            // between checks.
            Thread.sleep(20)
        }
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off the started-activities queue, so one click can
        // be opened only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private fun returnResult(from: Activity, to: Activity, request: Intent) {
        assertTrue(from.isFinishing)
        shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    private fun RecyclerView.row(position: Int): View {
        // A fixed measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition returns null.
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun okOnTheDialog() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Searches the view tree depth first and returns the first DatePicker found, or null if none.
     */
    private fun findDatePicker(view: View): DatePicker? = when (view) {
        is DatePicker -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findDatePicker(view.getChildAt(it)) }
        else -> null
    }

    /** Picks a day in the date picker that the row opens. */
    private fun pickDay(row: View, at: Long) {
        // The row click is expected to open an AlertDialog holding a DatePicker; only year, month
        // and day are set, so the time of day in at is dropped.
        row.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val c = Calendar.getInstance().apply { timeInMillis = at }
        findDatePicker(picker.window!!.decorView)!!.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the picked date reaches the screen before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun droneScreen(): ActivityController<TftzDroneActivity> {
        // Opens the project list with the session user of the moment, which after setup is the
        // project creator.
        val manage = Robolectric.buildActivity(TftzManageActivity::class.java).setup()
        val projects = manage.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { projects.adapter!!.itemCount == 1 }
        assertEquals("Spring", text(projects.row(0), R.id.tftz_name))
        // The drone count text is formatted with 1 and 1, since only D2 has been added.
        assertEquals(manage.get().getString(R.string.tftz_drone_count, 1, 1), text(projects.row(0), R.id.drone_count))
        projects.row(0).performClick()
        return open(manage.get(), TftzDroneActivity::class.java)
    }

    @Test
    fun theOwnerConfirmsHisDroneIntoTheProject() {
        // The setup's last sign-up left the project creator logged in; the confirm step is done as
        // the drone's owner.
        login(owner)
        val drones = droneScreen().get()
        val list = drones.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(drones.getString(R.string.tftz_drone_unconfirmed), text(list.row(0), R.id.status))
        assertEquals(drones.getString(R.string.tftz_drone_account, "Wang"), text(list.row(0), R.id.account_name))
        list.row(0).findViewById<View>(R.id.confirm).performClick()
        okOnTheDialog()
        // Confirmation goes through the backend, so the test waits until the reloaded row shows
        // the confirmed status.
        waitUntil { list.adapter!!.itemCount == 1 && text(list.row(0), R.id.status) == drones.getString(R.string.tftz_drone_confirmed) }
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.confirm).visibility)
    }

    @Test
    fun aDroneAddedWithItsDatesThenItsDatesChangedAndRemoved() {
        // Runs as the project creator, who adds D3.
        val drones = droneScreen().get()
        val list = drones.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 1 }

        // add D3: its id in the dialog, then the two dates
        drones.findViewById<View>(R.id.action_button).performClick()
        // The request is only peeked, leaving the intent queued for open() to take next;
        // returnResult needs it later to route the result.
        val request = shadowOf(drones).peekNextStartedActivityForResult().intent
        val add = open(drones, TftzNewDroneActivity::class.java).get()
        add.findViewById<View>(R.id.add_drone).performClick()
        val input = ShadowDialog.getLatestDialog()
        (input.findViewById<LinearLayout>(R.id.z).getChildAt(0) as EditText).setText("D3")
        // Enters D3 as typed into the dialog's text field; the drone list then holds one entry.
        input.findViewById<View>(R.id.N0).performClick()
        assertEquals(1, add.findViewById<android.widget.ListView>(R.id.drone_list).adapter.count)
        // With a drone listed but no dates picked yet, save is still disabled.
        assertTrue(!add.findViewById<View>(R.id.save_button).isEnabled)
        pickDay(add.findViewById(R.id.start_time_layout), start)
        pickDay(add.findViewById(R.id.end_time_layout), start + 2 * day)
        add.findViewById<View>(R.id.save_button).performClick()
        // Saving calls the backend, and the screen finishes only once that call returns.
        waitUntil { add.isFinishing }
        returnResult(add, drones, request)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(drones.getString(R.string.tftz_drone_info, "D3", "D3"), text(list.row(1), R.id.drone_info))

        // its dates: the screen opens on the ones it has; the end moved a day on
        list.row(1).findViewById<View>(R.id.modify_date).performClick()
        val dates = shadowOf(drones).peekNextStartedActivityForResult().intent
        val modify = open(drones, TftzModifyDateActivity::class.java).get()
        // The modify screen opens on the row's own start date, the part of its range before " - ".
        assertEquals(text(list.row(1), R.id.date_range).substringBefore(" - "), text(modify.window.decorView, R.id.start_date))
        // Moves the end from start + 2 days to start + 3 days.
        pickDay(modify.findViewById(R.id.end_date_layout), start + 3 * day)
        modify.findViewById<View>(R.id.action_button).performClick()
        waitUntil { modify.isFinishing }
        returnResult(modify, drones, dates)
        // Waits for the list to reload and show the new end date in the format formatDate gives.
        waitUntil { text(list.row(1), R.id.date_range).endsWith(formatDate(start + 3 * day)) }

        // removed: the row goes, and the project has D2 alone
        list.row(1).findViewById<View>(R.id.delete).performClick()
        okOnTheDialog()
        waitUntil { list.adapter!!.itemCount == 1 }
        // Checks the backend directly, so the removal must have reached the server and not just
        // the list.
        assertEquals(listOf("D2"), runBlocking { AgsNet.getTftzDrones(project).first.list.map { it.droneId } })
    }

    @Test
    fun theTracksOpenedBeforeTheReportsFiguresHaveLoaded() {
        // the report sends its figures as the status, empty until they have loaded
        val intent = Intent(RuntimeEnvironment.getApplication(), TftzTrackActivity::class.java)
            .putExtra("TASKID", project).putExtra("task_name", "Spring").putExtra("TASKSTATUS", "")
        // An empty TASKSTATUS stands for figures that have not loaded yet.
        val track = Robolectric.buildActivity(TftzTrackActivity::class.java, intent).setup().get()
        // The sortie count stays empty rather than failing on the empty status.
        assertEquals("", text(track.window.decorView, R.id.tv_sortie_count))
        track.findViewById<View>(R.id.btn_snapshot).performClick()
        val dir = android.os.Environment.getExternalStorageDirectory()
        // The snapshot is saved as a .jpg in external storage even with no figures.
        waitUntil { dir.listFiles { f -> f.name.endsWith(".jpg") }?.isNotEmpty() == true }
    }

    private fun statistic(report: TftzReportActivity, row: Int): String {
        val grid = report.findViewById<GridView>(R.id.statGrid)
        // Builds the grid cell's view straight from the adapter, so it does not depend on the
        // grid's layout.
        return text(grid.adapter.getView(row, null, grid), R.id.itemNumber)
    }

    @Test
    fun theReportShowsFiguresAndChartFilteredByDroneAndItsTracks() {
        // With D3 added for start − day to start + 3 days, its flight at start + day falls inside
        // and the report covers both drones.
        runBlocking { assertNull(AgsNet.addDroneToTftz(project, listOf("D3"), start - day, start + 3 * day)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), TftzReportActivity::class.java)
            .putExtra("TASKID", project).putExtra("task_name", "Spring")
        val report = Robolectric.buildActivity(TftzReportActivity::class.java, intent).setup().get()
        // The first figure is 10, the areas 6 of D2 and 4 of D3 added together.
        waitUntil { statistic(report, 0) == "10" }
        assertEquals("2", statistic(report, 5))
        val chart = report.findViewById<LineChart>(R.id.lineChart)
        // One line dataset per drone.
        assertEquals(2, chart.data.dataSetCount)
        // a legend entry for each drone, after the flow helper
        assertEquals(3, report.findViewById<ViewGroup>(R.id.signTextLevelTF).childCount)

        // the filter: D3 chosen on the drones' tab, then OK in the popup
        report.findViewById<View>(R.id.btnSelect).performClick()
        // The filter popup's content row opens the filter screen for a result.
        report.findViewById<View>(R.id.content_layout).performClick()
        val request = shadowOf(report).peekNextStartedActivityForResult().intent
        val filter = open(report, TftzReportFilterActivity::class.java).get()
        filter.findViewById<View>(R.id.tab_drones).performClick()
        val drones = filter.findViewById<RecyclerView>(R.id.list)
        waitUntil { drones.adapter!!.itemCount == 2 }
        drones.row(1).performClick()
        filter.findViewById<View>(R.id.confirm).performClick()
        returnResult(filter, report, request)
        // The popup shows the chosen drone as "D3/D3" before it is applied.
        assertEquals("D3/D3", text(report.window.decorView, R.id.content))
        report.findViewById<View>(R.id.confirm).performClick()
        // With only D3 chosen, the first figure falls to its own area of 4 and the chart keeps a
        // single dataset.
        waitUntil { statistic(report, 0) == "4" && chart.data.dataSetCount == 1 }

        // the export: every sortie of the project, then the chosen drones' totals
        report.findViewById<View>(R.id.btnExport).performClick()
        val dir = android.os.Environment.getExternalStorageDirectory()
        // Also waits for the export button to be enabled again, so the file is complete before it
        // is read.
        waitUntil { dir.listFiles { f -> f.name.endsWith(".csv") }?.isNotEmpty() == true && report.findViewById<View>(R.id.btnExport).isEnabled }
        val lines = dir.listFiles { f -> f.name.endsWith(".csv") }!!.single().readLines()
        // Sorted because the order of the sortie lines is not asserted; the seventh column of the
        // first two data lines holds the drone ids.
        assertEquals(listOf("D2", "D3"), lines.drop(1).take(2).map { it.split(",")[6] }.sorted())
        // The last line holds the chosen drones' totals; with only D3 chosen, its area 4 and the
        // 600 passed in its sortie upload appear in it.
        assertEquals("4,600,1,2.0,1", lines.last())

        // the tracks of the project's sorties on the map, between the two ends
        report.findViewById<View>(R.id.btnTrack).performClick()
        val track = open(report, TftzTrackActivity::class.java).get()
        assertEquals(track.getString(R.string.task_name_title, "Spring"), text(track.window.decorView, R.id.tv_task_name))
        // 24.505, 118.10 is the midpoint of the two nodes uploaded for each flight; the map must
        // centre within 50 m of it.
        waitUntil { CoordTransform.geodesicDistance(track.canvas.center.lat, track.canvas.center.lng, 24.505, 118.10) < 50 }
        // its snapshot, with the figures drawn over the map, saved beside the export
        track.findViewById<View>(R.id.btn_snapshot).performClick()
        // Drawn over the map with the figures, the snapshot lands in the same directory as the
        // CSV.
        waitUntil { dir.listFiles { f -> f.name.endsWith(".jpg") }?.isNotEmpty() == true }
    }
}
