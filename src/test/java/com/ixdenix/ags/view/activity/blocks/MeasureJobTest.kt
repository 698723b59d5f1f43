package com.ixdenix.ags.view.activity.blocks

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.base.waitUntil
import app.link.ControllerScanner
import app.repo.net.AgsNet
import app.resources2.UserSession
import app.viewmodel.AppModel
import backend.AgsBackend
import com.google.gson.Gson
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.MapVideoActivity
import com.ixdenix.ags.model.Block
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import config.AgricultureConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.DroneStandIn
import kotlin.math.abs
import kotlin.math.cos

/** Measuring blocks and tracks (MeasureActivity) and editing them (EditActivity): at the drone stand-in's position and the map's centre, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MeasureJobTest {
    private lateinit var backend: AgsBackend
    private lateinit var standIn: DroneStandIn
    private val context: Context = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out MapVideoActivity>>()

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!.also { AgsNet.updateUser(it) }
        standIn = DroneStandIn.start(0)
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
        AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
        waitUntil { AppModel.INSTANCE.connectionStateLive.value == 2 }
        AgricultureConfig(context).source = "drone"
    }

    @After
    fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        AppModel.shutdown()
        standIn.stop()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /** The measure screen from its intent; [choice], if any, picked on its first page. */
    private fun open(choice: Int?, intent: Intent = Intent(context, MeasureActivity::class.java)): MeasureActivity {
        val screen = Robolectric.buildActivity(MeasureActivity::class.java, intent).also { screens.add(it) }.setup().get()
        if (choice != null) {
            waitUntil { screen.findViewById<View>(choice) != null }
            screen.findViewById<View>(choice).performClick()
        }
        waitUntil { screen.findViewById<View>(R.id.locate_point) != null }
        return screen
    }

    /** The drone flies to the place; its next fix is the one the screen takes. */
    private fun flyTo(lat: Double, lng: Double) {
        standIn.drones[0].latitude = lat
        standIn.drones[0].longitude = lng
        waitUntil { AppModel.getImuData().value.let { it != null && abs(it.latitude - lat) < 1e-6 && abs(it.longitude - lng) < 1e-6 } }
    }

    private fun MapVideoActivity.take(id: Int = R.id.locate_point) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MapVideoActivity.chooseSource(name: String) {
        findViewById<View>(R.id.ivLocateMode).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.W5)
        group.check((0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.text == name }.id)
        dialog.findViewById<View>(R.id.N0).performClick()
    }

    private fun MapVideoActivity.takeAtMapCentre(lat: Double, lng: Double, id: Int = R.id.locate_point) {
        canvas.moveCamera(lat, lng, 17f)
        take(id)
    }

    private fun MapVideoActivity.shown(id: Int) = findViewById<TextView>(id)

    /** A tap on the map's view, [dy] pixels above the place (a label's pin stands on its point). */
    private fun MapVideoActivity.tapMap(lat: Double, lng: Double, dy: Int = 0) {
        val p = canvas.createPoint(lat, lng)
        val map = findViewById<ViewGroup>(R.id.mapBox).getChildAt(0)
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), (p.y - dy).toFloat(), 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), (p.y - dy).toFloat(), 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun edit(block: Block, mode: String): EditActivity {
        val intent = Intent(context, EditActivity::class.java).putExtra("block", Gson().toJson(block)).putExtra("mode", mode)
        val screen = Robolectric.buildActivity(EditActivity::class.java, intent).also { screens.add(it) }.setup().get()
        waitUntil { screen.findViewById<View>(R.id.container).let { it is ViewGroup && it.childCount > 0 } }
        return screen
    }

    /** The dialog's first field given [name] (empty: left as it is), then confirmed. */
    private fun confirmName(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        if (name.isNotEmpty()) (dialog.findViewById<LinearLayout>(R.id.z).getChildAt(0) as EditText).setText(name)
        dialog.findViewById<View>(R.id.N0).performClick()
    }

    private fun uploaded(name: String): Block? = runBlocking { AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.find { it.blockName == name } }

    @Test
    fun aBlockMeasuredByTheDroneAndTheMapWithABarrierAndAPoleIsKeptThenUploaded() {
        val lat = 30.5; val lng = 114.3; val d = 0.002
        var screen = open(R.id.hemProfession)
        flyTo(lat, lng)
        // the drone's fix is shown, then taken
        waitUntil { screen.shown(R.id.info_text).visibility == View.VISIBLE }
        screen.take()
        // the same place again is refused
        screen.take()
        assertTrue(screen.findViewById<View>(R.id.locate_point).isActivated)
        flyTo(lat + d, lng); screen.take()
        assertFalse(screen.findViewById<View>(R.id.locate_point).isActivated)
        flyTo(lat + d, lng + d); screen.take()
        screen.chooseSource("Map centre")
        screen.takeAtMapCentre(lat, lng + d)
        waitUntil { screen.shown(R.id.estimate_text).visibility == View.VISIBLE }
        val outline = screen.shown(R.id.estimate_text).text.toString()

        // left and opened again: the measure is offered again
        screens.removeAt(0).pause().stop().destroy()
        screen = open(R.id.hemProfession)
        waitUntil { screen.shown(R.id.estimate_text).text.toString() == outline }

        // a barrier of three points, then a pole
        screen.take(R.id.mode_switch)
        screen.takeAtMapCentre(lat + d / 4, lng + d / 4)
        screen.takeAtMapCentre(lat + d * 3 / 4, lng + d / 4)
        screen.takeAtMapCentre(lat + d * 3 / 4, lng + d * 3 / 4)
        waitUntil { screen.findViewById<View>(R.id.new_ring).isEnabled }
        screen.take(R.id.new_ring)
        screen.take(R.id.mode_switch)
        screen.takeAtMapCentre(lat + d * 3 / 4, lng + d / 8)
        waitUntil { screen.findViewById<View>(R.id.action_button).isEnabled }
        assertTrue(screen.shown(R.id.estimate_text).text.toString() != outline)

        screen.take(R.id.action_button)
        val dialog = ShadowDialog.getLatestDialog()
        val fields = dialog.findViewById<LinearLayout>(R.id.z)
        // no name yet: the dialog stays
        dialog.findViewById<View>(R.id.N0).performClick()
        assertTrue(dialog.isShowing)
        (fields.getChildAt(0) as EditText).setText("North field")
        dialog.findViewById<View>(R.id.N0).performClick()
        waitUntil { uploaded("North field") != null }
        val block = uploaded("North field")!!
        // outline, barrier, pole
        assertEquals(3, block.boundary.size)
        val square = d * 111_320 * d * 111_320 * cos(Math.toRadians(lat + d / 2)) / 666.6667
        assertEquals(square * 7 / 8, block.area.toDouble(), square * 0.02)
        waitUntil { screen.shown(R.id.estimate_text).visibility != View.VISIBLE }
    }

    @Test
    fun aTrackMeasuredOnTheMapIsUploadedThenEdited() {
        AgricultureConfig(context).source = "map"
        val lat = 30.5; val lng = 114.3; val d = 0.001
        val screen = open(R.id.instalmentPlans)
        screen.takeAtMapCentre(lat, lng, R.id.add_point)
        screen.takeAtMapCentre(lat, lng, R.id.add_point)
        assertTrue(screen.findViewById<View>(R.id.add_point).isActivated)
        screen.takeAtMapCentre(lat + d, lng, R.id.add_point)
        screen.takeAtMapCentre(lat + d, lng + d, R.id.add_point)
        waitUntil { screen.findViewById<View>(R.id.confirm).isEnabled }
        assertEquals(screen.getString(R.string.distance_format, "207"), screen.shown(R.id.distance_text).text.toString())
        screen.take(R.id.confirm)
        confirmName("East ridge")
        waitUntil { screen.isFinishing }
        val track = uploaded("East ridge")!!
        assertEquals(Block.TYPE_TRACK, track.blockType)
        assertEquals(6, track.boundary[0].size)

        // edited: a fourth point and a new name
        val editor = edit(runBlocking { AgsNet.getBlock(track.blockId).first!! }, "edit")
        editor.takeAtMapCentre(lat, lng + d, R.id.add_point)
        waitUntil { editor.shown(R.id.distance_text).text.toString() == editor.getString(R.string.distance_format, "318") }
        editor.take(R.id.confirm)
        confirmName("East ridge 2")
        waitUntil { editor.isFinishing }
        assertEquals(8, uploaded("East ridge 2")!!.boundary[0].size)
    }

    @Test
    fun aBlockEditedAPointMovedABarrierAddedThenSlicedInTwo() {
        AgricultureConfig(context).source = "map"
        val lat = 30.5; val lng = 114.3; val d = 0.002
        runBlocking { assertNull(AgsNet.uploadBlocks(listOf(Block(0, 5, "South field",
            arrayOf(doubleArrayOf(lat, lng, lat + d, lng, lat + d, lng + d, lat, lng + d)), doubleArrayOf(), 8f, null, null, null, null)))) }
        val id = uploaded("South field")!!.blockId
        val editor = edit(runBlocking { AgsNet.getBlock(id).first!! }, "edit")

        // the second corner's pin, moved north
        editor.tapMap(lat + d, lng, 10)
        val popup = editor.findViewById<ViewGroup>(android.R.id.content)
        popup.findViewById<EditText>(R.id.etLat).setText("${lat + d * 1.5}")
        popup.findViewById<View>(R.id.btnOK).performClick()
        // a barrier
        editor.take(R.id.mode_switch)
        editor.takeAtMapCentre(lat + d / 4, lng + d / 4)
        editor.takeAtMapCentre(lat + d * 3 / 4, lng + d / 4)
        editor.takeAtMapCentre(lat + d * 3 / 4, lng + d * 3 / 4)
        waitUntil { editor.findViewById<View>(R.id.new_ring).isEnabled }
        editor.take(R.id.new_ring)
        editor.take(R.id.mode_switch)
        waitUntil { editor.findViewById<View>(R.id.action_button).isEnabled }
        editor.take(R.id.action_button)
        confirmName("")
        waitUntil { uploaded("South field")!!.boundary.size == 2 }
        assertEquals(lat + d * 1.5, uploaded("South field")!!.boundary[0][2], 1e-6)

        // sliced along the middle, the two pieces uploaded
        val slicer = edit(runBlocking { AgsNet.getBlock(id).first!! }, "slice")
        slicer.tapMap(lat - d / 2, lng + d / 2)
        slicer.tapMap(lat + d * 2, lng + d / 2)
        waitUntil { slicer.findViewById<View>(R.id.portraits).isEnabled }
        slicer.take(R.id.portraits)
        waitUntil { slicer.isFinishing }
        assertTrue(uploaded("South field-1") != null && uploaded("South field-2") != null)
    }

    @Test
    fun aNoFlyZoneOfFourCornersGoesToTheDrone() {
        AgricultureConfig(context).source = "map"
        val lat = 30.5; val lng = 114.3; val d = 0.001
        val screen = open(null, Intent(context, MeasureActivity::class.java).putExtra("mode", "nofly"))
        screen.takeAtMapCentre(lat, lng)
        screen.takeAtMapCentre(lat + d, lng)
        screen.takeAtMapCentre(lat + d, lng + d)
        waitUntil { screen.findViewById<View>(R.id.action_button).isEnabled }
        // three corners are refused
        screen.take(R.id.action_button)
        assertEquals("禁飞区只支持4边形", ShadowToast.getTextOfLatestToast())
        screen.takeAtMapCentre(lat, lng + d)
        screen.take(R.id.action_button)
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.W5)
        group.check(group.getChildAt(0).id)
        dialog.findViewById<View>(R.id.N0).performClick()
        waitUntil { standIn.drones[0].zone != null }
        assertFalse(screen.shown(R.id.estimate_text).visibility == View.VISIBLE)
    }
}
