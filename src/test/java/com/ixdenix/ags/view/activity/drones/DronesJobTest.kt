/*
 * Drives the drone screens under Robolectric against a local AgsBackend. Each test's start
 * registers and logs in an account through AgsNet and uploads one sortie, number 7, for drone D2,
 * so every screen begins with that drone and its flight. A test builds an activity, acts on its
 * views and follows started intents with open, which checks the target class and builds the next
 * screen from the captured intent. Lists are read through row, which forces a layout pass so view
 * holders exist. Results that a child screen would send back are handed over by hand, with
 * receiveResult or a lifecycle pass on the parent's controller.
 */
package com.ixdenix.ags.view.activity.drones

import app.base.waitUntil
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import android.view.ViewGroup
import com.ixdenix.ags.view.activity.SortieMapActivity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ProgressBar
import com.ixdenix.ags.model.Block
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import app.map.TileServer
import tiles.PlaceholderTileServer

/** The drones' screens against the backend replacement: the list, adding a drone, a drone's detail and flights. */
@RunWith(RobolectricTestRunner::class)
class DronesJobTest {
    /**
     * A new backend is started in start and stopped in stop, so no account, drone or sortie
     * carries over from one test to the next.
     */
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        // The base URL is built from backend.port rather than from the argument, so AgsNet reaches
        // whichever port this instance listens on.
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Registration needs a code. This call must return null, and then backend.smsCode with the
        // same account and 2 yields the code passed to registerByPhone. The !! fails setup if no
        // code was issued.
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        // The logged-in user goes into UserSession, which the screens read, and into AgsNet below.
        // The sortie upload that follows is made for this account.
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
        // drone D2 has flown one sortie for this account
        withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
            Sortie("D2", 7, 5f, 1, 2f, 3f, listOf("1700000000000,24.50,118.10,35.0,5.0", "1700000600000,24.51,118.11,35.0,4.5"), 0L, 0L, 100, 600, 3f, "")) }
    }

    @After
    fun stop() {
        // Clearing the session before stopping the backend keeps one test's user out of the next
        // test's screens.
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /**
     * Takes, and so removes, the next intent that from started, asserts that it targets cls, and
     * fully sets up that activity from the same intent so its extras arrive. If from started
     * nothing, the !! on the component throws.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Robolectric does not lay the list out by itself, so measure and layout run first. Without
     * them findViewHolderForAdapterPosition returns null and the !! throws. Rows that fall outside
     * the 480 by 1600 area have no holder either.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns one drone id text per adapter position, in adapter order. Each row is reached
     * through row, so the whole list must fit the laid-out area.
     */
    private fun ids(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.droneIdView).text.toString() }

    @Test
    fun aDroneIsAddedFoundAndOpened() {
        val manage = Robolectric.buildActivity(DeviceManageActivity::class.java).setup()
        val screen = manage.get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // The list fills after setup, so the test waits for the count before reading rows. The
        // single item is D2, from the sortie uploaded in start.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("D2"), ids(list))
        // Both counters reflect setup: one sortie and one drone.
        assertEquals("1", screen.findViewById<TextView>(R.id.sortieCount).text)
        assertEquals(screen.getString(R.string.strDeviceCountFormat, 1), screen.findViewById<TextView>(R.id.deviceCount).text)

        // the add button: drone D1 activated (its RTK rental paid), and the list reloads with it
        backend.grantRtk("D1")
        // The grantRtk call above is what lets activating D1 succeed on the backend.
        screen.findViewById<View>(R.id.addButton).performClick()
        // Peeking leaves the request queued, so open below can still consume it. The peeked intent
        // is kept to route the add screen's result back later.
        val request = shadowOf(screen).peekNextStartedActivityForResult()
        val add = open(screen, ActiveDeviceActivity::class.java).get()
        add.findViewById<EditText>(R.id.droneIdInput).setText("D1")
        add.findViewById<View>(R.id.activeButton).performClick()
        // The add screen finishes on success. Its result is then delivered to the manage screen by
        // hand, because the two activities were built separately.
        waitUntil { add.isFinishing }
        shadowOf(screen).receiveResult(request.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitUntil { list.adapter!!.itemCount == 2 }
        // The comparison uses sets, so the order of the reloaded list does not matter.
        assertEquals(setOf("D1", "D2"), ids(list).toSet())

        // the search finds D2 alone; its row opens its detail
        screen.findViewById<View>(R.id.searchButton).performClick()
        // The search fields are looked up from the window's decor view rather than the content
        // view.
        val root = screen.window.decorView
        root.findViewById<EditText>(R.id.etDroneId).setText("D2")
        root.findViewById<View>(R.id.btnSearch).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("D2"), ids(list))
        // Clicking the one filtered row must start the detail screen, which open checks by class.
        list.row(0).performClick()
        val detail = open(screen, DeviceDetailActivity::class.java).get()
        // The id view may be missing at first; the ?. makes the condition false instead of
        // throwing while the detail loads.
        waitUntil { detail.findViewById<TextView>(R.id.drone_id)?.text == "D2" }
        // D2 was never locked, so the first lock state text is expected.
        assertEquals(detail.getString(R.string.lock_state_one), detail.findViewById<TextView>(R.id.lock_text).text)
        // the flights tab: D2's one sortie, and the totals
        val flights = detail.findViewById<View>(R.id.select_all).rootView.findViewById<RecyclerView>(R.id.list)
        // The flights list is found from the root view of the select_all control. Its one row is
        // setup's sortie.
        waitUntil { flights.adapter!!.itemCount == 1 }
        assertEquals("D2", flights.row(0).findViewById<TextView>(R.id.drone).text)
        // The sortie total on the detail follows the flight list, so it is awaited separately.
        waitUntil { detail.findViewById<TextView>(R.id.sortieCount).text == "1" }
    }

    @Test
    fun aDroneIsLockedAndRenamedFromItsDetail() {
        // Opens the detail directly with the drone id extra, skipping the list.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DeviceDetailActivity::class.java)
            .putExtra("extra_drone_id", "D2")
        val controller = Robolectric.buildActivity(DeviceDetailActivity::class.java, intent).setup()
        val detail = controller.get()
        waitUntil { detail.findViewById<TextView>(R.id.drone_id)?.text == "D2" }

        // lock: the current state (unlocked) is not offered
        detail.findViewById<View>(R.id.lock_layout).performClick()
        // The lock dialog is the latest dialog shown. Its group W5 holds two children, and with D2
        // unlocked the first is Lock.
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.W5)
        assertEquals(2, group.childCount)
        assertEquals("Lock", (group.getChildAt(0) as RadioButton).text)
        // Choosing Lock and pressing N0 sends the change. The wait covers the round trip before
        // the text switches to the second lock state.
        group.check(group.getChildAt(0).id)
        dialog.findViewById<View>(R.id.N0).performClick()
        waitUntil { detail.findViewById<TextView>(R.id.lock_text).text == detail.getString(R.string.lock_state_two) }

        // rename: the new name shows when the detail comes back
        detail.findViewById<View>(R.id.edit_name).performClick()
        // The rename screen opens pre-filled with the current name, here D2.
        val rename = open(detail, ChangeDevNameActivity::class.java).get()
        assertEquals("D2", rename.findViewById<EditText>(R.id.nameInput).text.toString())
        rename.findViewById<EditText>(R.id.nameInput).setText("Sprayer 2")
        rename.findViewById<View>(R.id.saveButton).performClick()
        waitUntil { rename.isFinishing }
        // Puts the detail through the lifecycle steps of coming back from another screen, so
        // whatever it reloads on return runs and picks up the saved name.
        controller.pause().stop().restart().start().resume()
        waitUntil { detail.findViewById<TextView>(R.id.drone_name).text == "Sprayer 2" }
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string. The
     * first match in child order wins, and null means none, which lets a caller wait for a menu to
     * appear.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theFlightsAreFilteredByTeamAndChosenForTheMap() {
        runBlocking {
            // Both creates must return null. teams then maps each name to its id from the first
            // page of 20, which holds both teams.
            assertNull(AgsNet.createGroup("North"))
            assertNull(AgsNet.createGroup("South"))
            val teams = AgsNet.getTeamPage(1, 20).first!!.list.associate { it.groupName to it.groupId }
            // Uploads sorties 8 and 9 for D2, one per team. The team id is Sortie's ninth
            // argument, which was 0 in start's sortie. The times embed n: for n = 8 the track runs
            // from 1700008000000 to 1700008600000, so each sortie's track differs.
            for ((n, team) in listOf(8 to "North", 9 to "South")) withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
                Sortie("D2", n, 5f, 1, 2f, 3f, listOf("170000${n}000000,24.52,118.10,35.0,5.0", "170000${n}600000,24.53,118.11,35.0,4.5"), 0L, teams.getValue(team), 100, 600, 3f, "")) }
        }
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DeviceDetailActivity::class.java)
            .putExtra("extra_drone_id", "D2")
        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java, intent).setup().get()
        val flights = detail.findViewById<View>(R.id.select_all).rootView.findViewById<RecyclerView>(R.id.list)
        // Three flights are expected: sortie 7 from start plus sorties 8 and 9.
        waitUntil { flights.adapter!!.itemCount == 3 }

        // the team filter: South's sortie, and the one flown with no team by its member
        detail.findViewById<View>(R.id.teamFilter).performClick()
        // The team menu appears only after the click, so the test waits until a South text exists
        // anywhere in the window before clicking it.
        waitUntil { findText(detail.window.decorView, "South") != null }
        findText(detail.window.decorView, "South")!!.performClick()
        // South's sortie 9 remains, plus sortie 7, which has no team. North's sortie 8 is filtered
        // out, and the total follows the filter.
        waitUntil { flights.adapter!!.itemCount == 2 }
        waitUntil { detail.findViewById<TextView>(R.id.sortieCount).text == "2" }

        // a long press starts choosing; the chosen sorties go to the sortie map
        flights.row(0).performLongClick()
        // A long press on a row turns on choosing, shown by the selection bar becoming visible.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.selectionBar).visibility)
        detail.findViewById<View>(R.id.select_all).performClick()
        // select_all chooses every filtered row, so the counter is formatted with 2.
        assertEquals(detail.getString(R.string.sortie_selected_num, 2), detail.findViewById<TextView>(R.id.selected_num).text)
        detail.findViewById<View>(R.id.share).performClick()
        // share starts the sortie map, and the chosen records travel as a long array extra named
        // ids.
        val map = shadowOf(detail).nextStartedActivity
        assertEquals(SortieMapActivity::class.java.name, map.component!!.className)
        // The expected values are the records' own id fields, fetched unfiltered for D2. Every
        // sortie except 8 is kept, which matches the two filtered rows. Order is ignored.
        val south = runBlocking { AgsNet.getSortieItemPage("D2", 1, 20, null, null, null, null, null).first!!.list.filter { it.sortieId != 8L }.map { it.id } }
        assertEquals(south.toSet(), map.getLongArrayExtra("ids")!!.toSet())
    }

    /** A sortie over a block; the flip button shows the block's graph: the cells its track sprayed drawn, the others not. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theGraphOfASortiesBlockShowsWhereItSprayed() {
        // Starts a local tile server. Its url is stored with commit, which writes synchronously,
        // so the setting is in place before the screen is built.
        val tiles = PlaceholderTileServer.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences(TileServer.PREFS, 0).edit().putString(TileServer.KEY, tiles.url()).commit()
        val block = runBlocking {
            // The block is one ring of four corners given as interleaved lat, lng pairs: a square
            // from 24.500 to 24.501 and from 118.100 to 118.101. single() then requires exactly
            // one block and takes its id.
            assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, "East", arrayOf(doubleArrayOf(24.500, 118.100, 24.500, 118.101, 24.501, 118.101, 24.501, 118.100)),
                doubleArrayOf(), 3.5f, null, null, null, null))))
            AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single().blockId
        }
        // Builds a track point at time t and longitude lng, on latitude 24.5005, the block's
        // middle; the remaining fields are fixed. The sortie uploaded with it is number 8 on this
        // block, with two points 60000 ms apart running from 118.1002 to 118.1008.
        fun node(t: Long, lng: Double) = "$t,24.5005,$lng,35.0,5.0,4.0,0,0,0,0,0,0.1,1.2,0,12,4,1,0"
        runBlocking { withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
            Sortie("D2", 8, 5f, 1, 2f, 3f, listOf(node(1700000000000, 118.1002), node(1700000060000, 118.1008)), block, 0L, 100, 60, 3f, "")) } }
        // The history screen is opened by drone id and sortie id.
        val intent = Intent(RuntimeEnvironment.getApplication(), FlyHistoryDetailActivity::class.java)
            .putExtra("extra_drone_id", "D2").putExtra("extra_sortie_id", 8L)
        val detail = Robolectric.buildActivity(FlyHistoryDetailActivity::class.java, intent).setup().get()
        // The progress bar's max reaching 2, the track's point count, is the signal that the track
        // has loaded.
        waitUntil { detail.findViewById<ProgressBar>(R.id.progressBar).max == 2 }
        // Centers the view on the block's middle, where the checks below read.
        detail.canvas.moveCamera(24.5005, 118.1005, 18f)
        // Renders droneCanvas into a fresh ARGB bitmap, projects lat and lng to the screen with
        // createPoint, and returns the pixel there. NATIVE graphics mode is what makes this
        // drawing produce real pixels.
        fun pixel(lat: Double, lng: Double): Int {
            val view = detail.droneCanvas
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val p = detail.canvas.createPoint(lat, lng)
            return bitmap.getPixel(p.x.toInt(), p.y.toInt())
        }
        // Before the flip, nothing is drawn on the drone canvas at the track's middle.
        assertEquals(0, Color.alpha(pixel(24.5005, 118.1005)))
        detail.findViewById<View>(R.id.btnFlipGeometry).performClick()
        waitUntil { Color.alpha(pixel(24.5005, 118.1005)) > 0 }
        // Forcing the alpha byte to 0xff lets a translucent red fill still equal Color.RED. The
        // point at 24.5002 lies inside the block but off the track's row, so its cell stays
        // undrawn.
        assertEquals(Color.RED, pixel(24.5005, 118.1005) or (0xff shl 24))
        assertEquals(0, Color.alpha(pixel(24.5002, 118.1005)))
        tiles.stop()
    }
}
