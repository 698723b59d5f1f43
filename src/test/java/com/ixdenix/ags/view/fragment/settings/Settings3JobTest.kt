/*
 * Opens settings pages and SettingActivity under Robolectric with AppModel linked over USB serial
 * to a DroneStandIn, and checks each edited value both on screen and in the drone's fields:
 * params, commands, firmware and lockTime. Before each test, connect() starts DroneStandIn and
 * registers a USB device. It then resets state with freshState(), installs a ControllerScanner and
 * opens the "usb" device, returning only once AppModel has a drone. Pages go into a new
 * SettingsFragmentsTest.Host through open(), and prompts are answered through answerLatestDialog.
 * Some tests also start an AgsBackend, a PlaceholderTileServer or a shadow Bluetooth socket, which
 * tearDown or a finally block stops.
 */
package com.ixdenix.ags.view.fragment.settings

import android.app.AlertDialog
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.freshState
import app.base.signIn
import app.base.waitUntil
import app.link.ControllerScanner
import app.map.OfflineTileDownloader
import app.map.TileServer
import app.repo.net.AgsNet
import app.viewmodel.AppModel
import app.resources2.UserSession
import com.ixdenix.ags.repo.net.model.DroneState
import kotlinx.coroutines.runBlocking
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.OfflineMapActivity
import com.ixdenix.ags.view.activity.SettingActivity
import com.ixdenix.api.widget.ButtonGroup
import settings.AppSettings
import tiles.PlaceholderTileServer
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.DroneStandIn

/** The settings pages of the third pass, on AppModel's drone over USB to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class Settings3JobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var standIn: DroneStandIn

    @Before
    fun connect() {
        standIn = DroneStandIn.start(0)
        // The DroneStandIn address goes into this system property before openDevice runs below.
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
        val controller = Shadow.newInstanceOf(UsbDevice::class.java)
        // The shadow device gets a device path as its name. addOrUpdateUsbDevice with true
        // registers it with permission already granted, so no permission prompt is involved.
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002")
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(controller, true)
        freshState()
        AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
        AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
        // Each test starts only after the drone exists, so pages opened later can read its values.
        waitUntil { AppModel.getDrone() != null }
    }

    /**
     * Set only by tests that leave their backend to tearDown. tearDown then clears the signed-in
     * user and AgsNet's base URL and stops the backend.
     */
    private var stationBackend: AgsBackend? = null

    @After
    fun tearDown() {
        stationBackend?.let { UserSession.INSTANCE.user = null; AgsNet.baseUrl = null; it.stop() }
        AppModel.shutdown()
        standIn.stop()
        // After shutdown and stop, the test waits 300 ms and then runs whatever was posted to the
        // main looper in that time.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Replaced on every open() call. Tests that reach the toolbar or the fragment manager use the
     * host of the latest page.
     */
    private lateinit var host: SettingsFragmentsTest.Host
    /**
     * The tests create their shadow RFCOMM sockets with this UUID, the one the locator and station
     * pages connect with.
     */
    private val SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * commitNow makes the fragment's view exist by the time this returns. An earlier host is left
     * as it is.
     */
    private fun open(page: Fragment): View {
        host = Robolectric.buildActivity(SettingsFragmentsTest.Host::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Answers only the most recent AlertDialog, so it must follow the click that raised that
     * prompt. Idling afterwards lets the button's posted work run.
     */
    private fun answerLatestDialog(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun enginePageShowsTheEnginesFiguresAndSetsTheMaintenanceTime() {
        standIn.drones[0].lockTime = 30000
        val page = open(EngineFragment())
        val grid = page.findViewById<GridView>(R.id.engine_params)
        // Measures and lays the grid out on every call so its cells reflect the latest data. i is
        // the cell's position in the grid.
        fun value(i: Int): CharSequence { grid.measure(0, 0); grid.layout(0, 0, 480, 4000); return grid.getChildAt(i).findViewById<TextView>(R.id.param_value).text }
        // Cell 1 showing 5200 marks that the drone's figures have arrived, and the other cells are
        // read only after that.
        waitUntil { value(1) == "5200" }
        assertEquals("EN-20", value(0))
        assertEquals(context.getString(R.string.engine_run), value(8))
        assertEquals(context.getString(R.string.no_lock_limit), value(7))
        assertEquals("700123", value(13))

        val tuner = page.findViewById<View>(R.id.engine_maintenance_time)
        tuner.findViewById<View>(R.id.tunerValue).performClick() // one step up, then Cancel
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE)
        // Cancel leaves the tuner at lockTime's 30000. The confirmed step then gives 30000 + 30 =
        // 30030, which cell 6 shows with "min" and which is written to the drone.
        assertEquals("30000", tuner.findViewById<TextView>(R.id.tunerStyle).text)
        tuner.findViewById<View>(R.id.tunerValue).performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { value(6) == "30030min" }
        assertEquals(30030, standIn.drones[0].lockTime)
    }

    @Test
    fun enginePageBuiltAgainFromTheBackStackKeepsOneCellATitle() {
        val page = EngineFragment()
        open(page)
        host.supportFragmentManager.beginTransaction().detach(page).commitNow()
        host.supportFragmentManager.beginTransaction().attach(page).commitNow() // the view is built again
        val grid = page.requireView().findViewById<GridView>(R.id.engine_params)
        waitUntil { grid.measure(0, 0); grid.layout(0, 0, 480, 4000); grid.getChildAt(1).findViewById<TextView>(R.id.param_value).text == "5200" }
        // After the rebuild the grid holds exactly one cell per entry of R.array.engine_name, no
        // more.
        assertEquals(context.resources.getStringArray(R.array.engine_name).size, grid.count)
    }

    @Test
    fun pumpAndStickCalibrationsReachTheDrone() {
        standIn.drones[0].pairA = 1.25f
        standIn.drones[0].pairB = 0.5f
        val page = open(PumpFragment())
        // pairA and pairB are shown with three decimals, so 1.25 appears as "1.250".
        waitUntil { text(page, R.id.et_lat) == "1.250" }
        assertEquals("0.500", text(page, R.id.et_lng))

        page.findViewById<EditText>(R.id.et_lng).setText("") // a mistake: nothing is sent
        page.findViewById<View>(R.id.btn_apply_prm).performClick()
        assertEquals(context.getString(R.string.calib_straight_longer), ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_lng).setText("0.75")
        page.findViewById<View>(R.id.btn_apply_prm).performClick()
        waitUntil { standIn.drones[0].pairB == 0.75f }
        // Only pairB was edited, and pairA stays 1.25 on the drone.
        assertEquals(1.25f, standIn.drones[0].pairA)

        page.findViewById<EditText>(R.id.et_lat).setText("2.5") // the pump's calibration at 2.5 m/s
        page.findViewById<View>(R.id.btn_submit).performClick()
        // The 2.5 reaches the drone as 25, in tenths, in params[8]. A confirmation dialog follows
        // and is accepted.
        waitUntil { standIn.drones[0].params[8] == 25 }
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)

        // Each open() builds a new host, so the calibration and channel pages below each get their
        // own activity.
        val calib = open(CalibFragment())
        calib.findViewById<View>(R.id.btnCmd20).performClick() // the compass
        calib.findViewById<View>(R.id.btnCmd23).performClick() // the level
        calib.findViewById<com.ixdenix.ags.view.widget.NumberTuner1>(R.id.weightTuner).setValue(0.5f)
        calib.findViewById<View>(R.id.btnCommit).performClick() // a weight below 1: refused, nothing sent
        assertEquals(context.getString(R.string.weight_too_low), ShadowToast.getTextOfLatestToast())
        // The compass and level commands reach the drone as "23/20" and "23/23" even though the
        // weight commit was refused.
        waitUntil { standIn.drones[0].commands.containsAll(listOf("23/20", "23/23")) }

        val channels = open(ChannelFragment()) as ListView
        channels.measure(0, 0); channels.layout(0, 0, 480, 4000)
        assertEquals(context.resources.getStringArray(R.array.channel_name)[0], text(channels.getChildAt(0), R.id.channel_name))
        // The toolbar's last child is taken as the page's action button.
        host.findViewById<android.view.ViewGroup>(R.id.toolbar).let { it.getChildAt(it.childCount - 1) }.performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE) // the sticks' calibration starts
        waitUntil { "22/8" in standIn.drones[0].commands }
    }

    @Test
    fun versionPageShowsTheVersionsAndUpgradesTheFlightControllerFromTheBackend() {
        val backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Byte i is i * 7 wrapped to a byte; index 40, for example, gives 280, stored as 24. A
        // shifted or cut transfer therefore fails the content comparison below.
        val image = ByteArray(1000) { (it * 7).toByte() }
        // This backend is stopped in the test's own finally rather than through stationBackend,
        // and AgsNet's base URL is cleared there too.
        backend.publish("fcu.json", """{"version":"130","url":"fcu-130.bin"}""".toByteArray())
        backend.publish("fcu-130.bin", image)
        try {
            val page = open(VersionFragment())
            // The drone's flight controller version, 120, is awaited before any button is pressed.
            // The published 130 is then reported as new.
            waitUntil { text(page, R.id.fcu_version_text) == "120" }
            assertEquals("SN700123", text(page, R.id.serial_text))
            assertEquals("V2.3-agric", text(page, R.id.version_name_text))

            page.findViewById<View>(R.id.imu_button).performClick() // nothing published for it
            waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.ver_no_upgrade) }
            page.findViewById<View>(R.id.fcu_button).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.ver_found_new, "130") }
            page.findViewById<View>(R.id.fcu_upgrade_button).performClick()
            // The upgrade is complete once the image arrives at firmware[200] on the drone.
            waitUntil { standIn.drones[0].firmware[200] != null }
            assertTrue(image.contentEquals(standIn.drones[0].firmware[200]))
        } finally {
            AgsNet.baseUrl = null
            backend.stop()
        }
    }

    @Test
    fun versionPageChecksTheSeedersFirmware() {
        // Kept as stationBackend so that tearDown stops it and clears the base URL.
        val backend = AgsBackend.start(0).also { stationBackend = it }
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        backend.publish("seed.json", """{"version":"5","url":"seed-5.bin"}""".toByteArray())
        open(VersionFragment()).findViewById<View>(R.id.seed_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.ver_found_new, "5") }
    }

    @Test
    fun otherPageKeepsItsSwitchesAndTheOfflineMapDownloadsTheAreasTiles() {
        val list = open(OthersFragment()) as ListView
        // Lays the list out, finds the row whose title matches, and gives its ButtonGroup a fixed
        // 200 by 40 layout so that tap x coordinates land on known choices.
        fun choices(title: Int): ButtonGroup {
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { text(it, R.id.text_title) == context.getString(title) }
            return row.findViewById<ButtonGroup>(R.id.button_group).apply { measure(0, 0); layout(0, 0, 200, 40) }
        }
        fun voice() = choices(R.string.param_special_voice)
        ButtonGroup.dispatchTap(voice(), 50f, 10f) // voice off, then Cancel
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE)
        // Cancel leaves voice at 1, and OK then sets 0. A new AppSettings is built for each read,
        // so the check is against the stored value.
        assertEquals(1, AppSettings(context).voice)
        ButtonGroup.dispatchTap(voice(), 50f, 10f)
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, AppSettings(context).voice)

        val tiles = PlaceholderTileServer.start(0)
        // commit() writes the tile server URL synchronously, before OfflineMapActivity is started.
        context.getSharedPreferences(TileServer.PREFS, Context.MODE_PRIVATE).edit().putString(TileServer.KEY, tiles.url()).commit()
        try {
            // the offline map action shows only for the map that OfflineMapActivity downloads for, Google
            val action = host.findViewById<android.view.ViewGroup>(R.id.toolbar).let { it.getChildAt(it.childCount - 1) }
            assertEquals(View.INVISIBLE, action.visibility)
            // The tap at 75 of 200 picks the Google map, confirmed with OK, which also makes the
            // offline map action visible.
            ButtonGroup.dispatchTap(choices(R.string.param_special_map), 75f, 10f)
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
            assertEquals("google", AppSettings(context).mapProvider)
            assertEquals(View.VISIBLE, action.visibility)
            action.performClick()
            val started: Intent = shadowOf(host).nextStartedActivity
            assertEquals(OfflineMapActivity::class.java.name, started.component!!.className)
            val map = Robolectric.buildActivity(OfflineMapActivity::class.java, started).setup().get()
            map.canvas.moveCamera(30.5, 114.3, 4f) // too wide an area: only the hint shows
            waitUntil { map.findViewById<View>(R.id.zoom_hint).visibility == View.VISIBLE }
            // At zoom 18 the area is small enough for the download panel to show.
            map.canvas.moveCamera(30.5, 114.3, 18f)
            waitUntil { map.findViewById<View>(R.id.download_panel).visibility == View.VISIBLE }
            map.findViewById<View>(R.id.download_button).performClick()
            // The expected file count comes from OfflineTileDownloader's own count for the visible
            // bounds. The wait ends when the offline folder holds exactly that many files.
            val count = OfflineTileDownloader.companion.countTiles(map.canvas.visibleBounds)
            // every tile of the area, zoom 10 to 20, kept for the offline map
            waitUntil { map.getExternalFilesDir("offline")!!.walk().count { it.isFile }.toLong() == count }
            // At least one tile request reached the tile server at zoom 20.
            assertTrue(tiles.served().any { it.startsWith("20/") })
        } finally {
            tiles.stop()
        }
    }

    @Test
    fun settingScreenSwitchesPagesAndASprayValueReachesTheDroneAndComesBack() {
        standIn.drones[0].params[22] = 45 // parameter 23, the ridge, in tenths of a metre
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Advances the main looper by 300 ms and runs what falls due, so page switches and posted
        // updates complete.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        settle()
        val content = { screen.supportFragmentManager.findFragmentById(R.id.setting_content) }
        assertTrue(content() is PhoneControllerFragment) // the first item, the controller
        screen.findViewById<View>(0).performClick() // the one shown: nothing changes
        settle()
        assertTrue(content() is PhoneControllerFragment)

        screen.findViewById<View>(3).performClick() // the spray page
        settle()
        // The spray page's root view is the ListView itself.
        val list = content()!!.requireView() as ListView
        val title = context.getString(R.string.param_agriculture_ridge)
        fun ridge(): View { list.measure(0, 0); list.layout(0, 0, 480, 4000)
            return (0 until list.childCount).map { list.getChildAt(it) }.first { text(it, R.id.text_title) == title } }
        // The 45 tenths are shown as 4.5. One increment confirmed with OK writes 46 to the drone,
        // and the page shows 4.6 once the value comes back.
        waitUntil { text(ridge(), R.id.text_value) == "4.5" }
        assertTrue(screen.findViewById<View>(3).isSelected)
        ridge().findViewById<View>(R.id.btn_inc).performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { standIn.drones[0].params[22] == 46 }
        waitUntil { text(ridge(), R.id.text_value) == "4.6" }
    }

    @Test
    fun seedAlgorithmAndInstallPagesSendAnEditOnOkAndPutTheShownValueBackOnCancel() {
        // params is the drone's own array, so a write here changes what the page reads, and a read
        // here sees what the page sent.
        val params = standIn.drones[0].params
        // number: the parameter the row shows and writes; each is set just before its page opens,
        // so the wait below sees the page's own report and not an earlier one.
        fun edit(page: Fragment, title: Int, number: Int, value: Int, step: Int) {
            params[number - 1] = value
            val view = open(page)
            // Some pages are a ListView themselves, while others hold one as param_list.
            val list = view as? ListView ?: view.findViewById(R.id.param_list)
            fun row(): View { list.measure(0, 0); list.layout(0, 0, 480, 4000)
                return (0 until list.childCount).map { list.getChildAt(it) }.first { text(it, R.id.text_title) == context.getString(title) } }
            waitUntil { text(row(), R.id.text_value) == "$value" }
            row().findViewById<View>(R.id.btn_inc).performClick()
            answerLatestDialog(AlertDialog.BUTTON_NEGATIVE)
            assertEquals("$value", text(row(), R.id.text_value))
            row().findViewById<View>(R.id.btn_inc).performClick()
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
            // For example, SeedFragment's seed speed, parameter 46, goes from 1200 to 1250 with a
            // step of 50. The Cancel before it leaves the shown value unchanged.
            waitUntil { params[number - 1] == value + step }
        }
        edit(SeedFragment(), R.string.seed_speed, 46, 1200, 50)
        edit(AlgorithmFragment(), R.string.param_algorithm_takeoff_speed, 51, 1400, 10)
        edit(InstallFragment(), R.string.param_algorithm_gps_x, 59, 5, 1)
    }

    @Test
    fun controllerAndLocatorPagesChooseTheHandAndFindThePairedLocator() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val locator = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(locator).setName("RTK-Locator")
        shadowOf(adapter).setBondedDevices(setOf(locator))
        val socket = locator.createRfcommSocketToServiceRecord(SERIAL) // the link the page opens

        val page = open(PhoneControllerFragment())
        val hand = page.findViewById<ButtonGroup>(R.id.controller_hand).apply { measure(0, 0); layout(0, 0, 200, 40) }
        ButtonGroup.dispatchTap(hand, hand.width - 1f, 10f) // America hand, then Cancel
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE)
        ButtonGroup.dispatchTap(hand, hand.width - 1f, 10f)
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        // The confirmed choice reaches AppModel as the hand type "us".
        waitUntil { AppModel.INSTANCE.typeLive.value == "us" }

        val locating = open(LocatorFragment())
        locating.findViewById<View>(R.id.bluetooth_scan).performClick()
        val devices = locating.findViewById<ListView>(R.id.device_list)
        devices.measure(0, 0); devices.layout(0, 0, 480, 2000)
        // A device row shows the device's name followed by its address in parentheses.
        assertEquals("RTK-Locator (00:11:22:33:44:55)", text(devices.getChildAt(0), R.id.deviceName))
        devices.performItemClick(devices.getChildAt(0), 0, 0L)
        waitUntil { locating.findViewById<View>(R.id.connected_panel).visibility == View.VISIBLE }
        // Choosing the device stores a locator config string that ends in its address.
        assertEquals("galbedex*00:11:22:33:44:55", config.AgricultureConfig(context).locatorConfig)
        // The page's first request is 10 bytes, "$PDTINFO" plus CR LF, read in full from the
        // socket's output.
        waitUntil { shadowOf(socket).outputStreamSink.available() >= 10 }
        val asked = ByteArray(10).also { DataInputStream(shadowOf(socket).outputStreamSink).readFully(it) }
        assertEquals("\$PDTINFO\r\n", String(asked))
        // The GGA sentence gives 3030.0000 N and 11415.0000 E as degrees and minutes: 30 + 30/60 =
        // 30.5 and 114 + 15/60 = 114.25. With altitude 20.0, this is what the position text must
        // start with.
        shadowOf(socket).inputStreamFeeder.write("\$GPGGA,120000.00,3030.0000,N,11415.0000,E,4,18,0.8,20.0,M,0.0,M,1.0,0000*46\r\n".toByteArray())
        waitUntil { text(locating, R.id.position_rtcm).startsWith("30.5000000, 114.2500000, 20.0") }
    }

    @Test
    fun rtkStationPageFindsThePairedBaseStartsItAndActivatesItsRental() {
        // The station is known to the backend (its state reported on the signed-in owner's account), its rental unpaid.
        val backend = AgsBackend.start(0).also { stationBackend = it }
        signIn(backend, "13800000003", "secret3", "Zhao")
        runBlocking { AgsNet.service.updateDroneState(DroneState("SN700123", 0, 0f, 0, "")) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val base = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(base).setName("RTK-Base")
        shadowOf(adapter).setBondedDevices(setOf(base))
        val socket = base.createRfcommSocketToServiceRecord(SERIAL)

        val page = open(RtkStationFragment())
        page.findViewById<View>(R.id.btn_scan).performClick()
        val devices = page.findViewById<ListView>(R.id.device_list)
        devices.measure(0, 0); devices.layout(0, 0, 480, 2000)
        assertEquals("RTK-Base (00:11:22:33:44:66)", text(devices.getChildAt(0), R.id.deviceName))
        devices.performItemClick(devices.getChildAt(0), 0, 0L)
        waitUntil { page.findViewById<View>(R.id.station_panel).visibility == View.VISIBLE }
        // the link posts its state, then the prompt: the panel may show before the toast
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.rtk_bs_connected) }
        // The chosen base's address is saved in AgricultureConfig.
        assertEquals("00:11:22:33:44:66", config.AgricultureConfig(context).address)
        // The little-endian ints read back as 305000000 / 10^7 = 30.5 and 1143000000 / 10^7 =
        // 114.3, and 20000 as 20.0, as the assertion below expects.
        val fix = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(305000000).putInt(1143000000).putInt(20000)
            .putShort(18).putShort(4).putInt(0).array()
        shadowOf(socket).inputStreamFeeder.write(standIn.vkFrame(46, fix))
        waitUntil { text(page, R.id.station_position).startsWith("30.5000000, 114.3000000, 20.0") }

        page.findViewById<View>(R.id.btn_bs_on).performClick() // the station sends its own corrections
        waitUntil { shadowOf(socket).outputStreamSink.available() >= 11 }
        val command = ByteArray(11).also { DataInputStream(shadowOf(socket).outputStreamSink).readFully(it) }
        assertEquals(listOf<Byte>(23, 60, 1), listOf(command[5], command[6], command[7])) // command 60, on
        shadowOf(socket).inputStreamFeeder.write(standIn.vkFrame(21, byteArrayOf(23, 60, 0)))
        page.findViewById<View>(R.id.btn_start).performClick()
        // The Stop button shows at once after Start, without waiting for anything from the
        // station.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_stop).visibility)

        // The started station reports its version, which names it: its rental is offered, refused
        // while unpaid, then accepted once paid (the activation runs on OK).
        shadowOf(socket).inputStreamFeeder.write(standIn.versionFrame(standIn.drones[0]))
        waitUntil { text(page, R.id.station_version) == "V2.3-agric" }
        val activate = page.findViewById<View>(R.id.btn_activate)
        waitUntil { activate.visibility == View.VISIBLE }
        activate.performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        // While the rental is unpaid, the activation fails with a toast and the button stays
        // visible. After grantRtk, the same steps succeed and the button hides.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.rtcm_activate_failed) }
        assertEquals(View.VISIBLE, activate.visibility)
        backend.grantRtk("SN700123")
        activate.performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { activate.visibility == View.GONE }
    }
}
