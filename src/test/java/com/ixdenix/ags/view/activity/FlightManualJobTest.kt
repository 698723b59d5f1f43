package com.ixdenix.ags.view.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.waitUntil
import app.link.ControllerScanner
import app.viewmodel.AppModel
import com.amap.api.maps.model.Marker
import com.ixdenix.ags.R
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.util.ReflectionHelpers
import standin.DroneStandIn

/** The manual flight screen on AppModel, fed by the drone stand-in, as the start screen opens it. */
@RunWith(RobolectricTestRunner::class)
class FlightManualJobTest {
    private lateinit var standIn: DroneStandIn
    private var controller: ActivityController<FlightManualActivity>? = null

    @Before
    fun connect() {
        standIn = DroneStandIn.start(0)
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
        val context = RuntimeEnvironment.getApplication()
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
        AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
        waitUntil { AppModel.getDrone() != null }
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        AppModel.shutdown()
        standIn.stop()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layer(screen: FlightManualActivity, name: String): Any? =
        ReflectionHelpers.callInstanceMethod<Map<String, Any>>(screen.canvas, "getAttributes")[name]

    /** Confirms the dialog the pilot was asked, with its OK button. */
    private fun confirm(question: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(question, dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun abPointsAndTheFlightCommandsReachTheDrone() {
        controller = Robolectric.buildActivity(FlightManualActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FlightManualActivity::class.java)).setup()
        val screen = controller!!.get()
        val drone = standIn.drones[0]
        // The status bar follows what the drone reports.
        waitUntil { screen.findViewById<TextView>(R.id.tvHeight).text.isNotEmpty() }

        // The pilot switches to AB work and marks A, then B, on the controller: both are drawn
        // where he marked them.
        drone.workMode = 2
        standIn.reportAbPoint(1, 30.5001, 114.3001, 0f, 0f)
        waitUntil { layer(screen, "A") != null }
        assertEquals(30.5001, (layer(screen, "A") as Marker).position.latitude, 1e-6)
        assertNull(layer(screen, "B"))
        standIn.reportAbPoint(2, 30.5001, 114.3021, 0f, 0f)
        waitUntil { layer(screen, "B") != null }
        assertEquals(114.3021, (layer(screen, "B") as Marker).position.longitude, 1e-6)

        // Clearing the AB points is asked first, then reaches the drone (command 6).
        screen.findViewById<View>(R.id.ivClearAb).performClick()
        confirm(screen.getString(R.string.ask_for_clear_ab))
        waitUntil { drone.commands.count { it.endsWith("/6") } >= 2 }

        // Go home and land through their confirmations.
        screen.findViewById<View>(R.id.ivGoHome).performClick()
        confirm(screen.getString(R.string.work_ask_gohome))
        waitUntil { drone.commands.count { it.endsWith("/7") } >= 2 }
        screen.findViewById<View>(R.id.ivLand).performClick()
        confirm(screen.getString(R.string.work_ask_land))
        waitUntil { drone.commands.any { it.endsWith("/4") } }

        // An engine drone: its engine button shows; starting it is asked first, then the drone
        // reports it running.
        drone.engineState = 0
        val engine = screen.findViewById<View>(R.id.ivEngine)
        waitUntil { engine.visibility == View.VISIBLE }
        engine.performClick()
        confirm(screen.getString(R.string.engine_start_confirm))
        waitUntil { screen.findViewById<TextView>(R.id.tvEngine).text == screen.getString(R.string.engine_on) }
        assertEquals(1, drone.engineState)
    }
}
