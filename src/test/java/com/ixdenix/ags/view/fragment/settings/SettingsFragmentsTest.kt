package com.ixdenix.ags.view.fragment.settings

import app.base.freshState
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.ToolbarBaseActivity
import app.link.ControllerScanner
import app.viewmodel.AppModel
import com.ixdenix.ags.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.DroneStandIn
import java.io.File

/** The settings pages, each in a toolbar screen as the settings screen hosts them, on AppModel's drone over USB to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentsTest {

    /** A plain toolbar screen that holds one settings page at a time, as SettingActivity does. */
    class Host : ToolbarBaseActivity(R.layout.activity_member_list) {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so it is in place when ToolbarBaseActivity
            // inflates its layout.
            setTheme(R.style.AppTheme_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var standIn: DroneStandIn

    /** Ten seconds at most, as app.base.waitUntil, for a busy machine. */
    private fun await(done: () -> Boolean) {
        // 200 passes of 50 ms make the ten seconds. Each pass first runs the main looper's pending
        // work, where the pages update their views, and only then checks the condition.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        // The final check turns a timeout into an assertion failure instead of letting the test go
        // on silently.
        assertTrue(done())
    }

    @Before
    fun connect() {
        standIn = DroneStandIn.start(0)
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
        val controller = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002")
        // The device is added with permission granted, so the controller scan finds a USB device
        // it can open.
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(controller, true)
        freshState()
        AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
        AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
        // Every page reads from AppModel's drone, so no test starts until openDevice has produced
        // one.
        await { AppModel.getDrone() != null }
    }

    @After
    fun tearDown() {
        AppModel.shutdown()
        standIn.stop()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(page: Fragment): View {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // commitNow adds the page synchronously, so its view exists when requireView is called;
        // setup has already taken the host through to resumed.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page.requireView()
    }

    private fun row(list: ListView, title: String): View {
        // A ListView makes child views only for rows that fit, so a 480 by 4000 layout turns every
        // row into a child. first throws if no row has the title, and inside await that fails the
        // test at once instead of waiting.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_title)?.text == title }
    }

    private fun okLatestDialog() {
        // Confirms the latest alert, which the page raises before it writes a change to the drone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun sprayPageShowsTheDronesRidgeAndWritesTheNewOneOnOk() {
        standIn.drones[0].params[22] = 45 // parameter 23, the ridge, in tenths of a metre
        val list = open(AgricultureFragment()) as ListView
        val title = context.getString(R.string.param_agriculture_ridge)
        // 45 tenths of a metre shows as "4.5".
        await { row(list, title).findViewById<TextView>(R.id.text_value).text == "4.5" }

        // One press raises the ridge by a tenth: 4.5 becomes 4.6, sent as 46 once OK is pressed.
        // The same value is then expected in AgricultureConfig.
        row(list, title).findViewById<View>(R.id.btn_inc).performClick()
        okLatestDialog()
        await { standIn.drones[0].params[22] == 46 }
        assertEquals(4.6f, config.AgricultureConfig(context).ridge, 1e-5f)
    }

    @Test
    fun sprayPageShowsTheDronesSpeed() {
        standIn.drones[0].params[23] = 65 // parameter 24, the speed, in tenths of a metre a second
        val list = open(AgricultureFragment()) as ListView
        val title = context.getString(R.string.param_agriculture_speed)
        await { row(list, title).findViewById<TextView>(R.id.text_value).text == "6.5" }
    }

    @Test
    fun seedPageSavesTheDronesSeedParametersToAFileAndLoadsThemBack() {
        standIn.drones[0].params[45] = 1200 // parameter 46, the seed speed
        val page = open(SeedFragment())
        val list = page.findViewById<ListView>(R.id.param_list)
        val title = context.getString(R.string.seed_speed)
        await { row(list, title).findViewById<TextView>(R.id.text_value).text == "1200" }

        // Saving opens a dialog whose name field is the first child of z; N0 confirms it. The file
        // takes that name with a .seed ending in the external param folder.
        page.findViewById<View>(R.id.save_param).performClick()
        val save = ShadowDialog.getLatestDialog()
        (save.findViewById<LinearLayout>(R.id.z).getChildAt(0) as EditText).setText("field1")
        save.findViewById<View>(R.id.N0).performClick()
        assertTrue(File(context.getExternalFilesDir("param"), "field1.seed").exists())

        // Changing the drone's value to 900 means the load can only pass by writing 1200 back from
        // the file.
        standIn.drones[0].params[45] = 900
        page.findViewById<View>(R.id.load_param).performClick()
        val load = ShadowDialog.getLatestDialog()
        val group = load.findViewById<RadioGroup>(R.id.W5)
        // The load dialog lists saved files by name in W5, here only field1.
        assertEquals("field1", (group.getChildAt(0) as RadioButton).text)
        group.check(group.getChildAt(0).id)
        load.findViewById<View>(R.id.N0).performClick()
        await { standIn.drones[0].params[45] == 1200 }
    }

    @Test
    fun modelPageTicksTheDronesModelAndSendsTheOneChosenOnOk() {
        standIn.drones[0].params[0] = 62 // parameter 1, the drone's model
        val grid = open(ModelFragment()).findViewById<GridView>(R.id.model_grid)
        fun cell(i: Int): View { grid.measure(0, 0); grid.layout(0, 0, 480, 4000); return grid.getChildAt(i) }
        // Model 62 is ticked in the cell at position 3, and the cell at position 0 stays unticked.
        await { cell(3).findViewById<View>(R.id.model_check).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, cell(0).findViewById<View>(R.id.model_check).visibility)

        // Choosing a cell asks for confirmation. After OK, parameter 1 becomes 81 and the tick
        // moves to position 9.
        grid.performItemClick(cell(9), 9, 9L) // M8-1, model 81
        okLatestDialog()
        await { standIn.drones[0].params[0] == 81 }
        assertEquals(View.VISIBLE, cell(9).findViewById<View>(R.id.model_check).visibility)
    }

    @Test
    fun batteryPageShowsTheDronesBatteryRecord() {
        standIn.drones[0].voltage = 48.2f
        val table = open(BatteryFragment()).findViewById<RecyclerView>(R.id.recyclerView)
        // The table may have no rows until the drone's record arrives, so first can return null
        // and the wait uses safe calls.
        fun first(): View? { table.measure(0, 0); table.layout(0, 0, 480, 4000); return table.getChildAt(0) }
        await { first()?.findViewById<TextView>(R.id.voltageText)?.text == "48.2" }
        assertEquals("battery", first()!!.findViewById<TextView>(R.id.nameText).text)
    }

    @Test
    fun logPageDownloadsTheDronesLogToAFileWithTheSameBytes() {
        // Casting 0 to 699 to bytes wraps at 256, giving a repeating 0 to 255 pattern, so a lost
        // or misplaced byte changes the content.
        standIn.drones[0].log = ByteArray(700) { it.toByte() }
        val page = open(LogFragment())
        page.findViewById<View>(R.id.download_log).performClick()
        val dir = context.getExternalFilesDir("log")!!
        // Waiting for the full 700 bytes keeps the comparison below from reading a half-written
        // file.
        await { dir.listFiles()?.any { it.name.endsWith(".dat") && it.length() == 700L } == true }
        assertTrue(dir.listFiles()!!.first { it.name.endsWith(".dat") }.readBytes().contentEquals(standIn.drones[0].log))
    }
}
