package com.ixdenix.ags.view.fragment.settings

import android.app.AlertDialog
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.waitUntil
import app.link.ControllerScanner
import app.viewmodel.AppModel
import com.ixdenix.ags.R
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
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
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
        val controller = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002")
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(controller, true)
        ReflectionHelpers.getStaticField<MutableMap<Int, Any>>(AppModel::class.java, "drones").clear()
        AppModel.drone = null
        AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
        AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
        waitUntil { AppModel.getDrone() != null }
    }

    @After
    fun tearDown() {
        AppModel.shutdown()
        standIn.stop()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(page: Fragment): View {
        val host = Robolectric.buildActivity(SettingsFragmentsTest.Host::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page.requireView()
    }

    private fun answerLatestDialog(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun enginePageShowsTheEnginesFiguresAndSetsTheMaintenanceTime() {
        val page = open(EngineFragment())
        val grid = page.findViewById<GridView>(R.id.engine_params)
        fun value(i: Int): CharSequence { grid.measure(0, 0); grid.layout(0, 0, 480, 4000); return grid.getChildAt(i).findViewById<TextView>(R.id.param_value).text }
        waitUntil { value(1) == "5200" }
        assertEquals("EN-20", value(0))
        assertEquals(context.getString(R.string.engine_run), value(8))
        assertEquals(context.getString(R.string.no_lock_limit), value(7))
        assertEquals("700123", value(13))

        val tuner = page.findViewById<View>(R.id.engine_maintenance_time)
        tuner.findViewById<View>(R.id.tunerValue).performClick() // one step up, then Cancel
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("30000", tuner.findViewById<TextView>(R.id.tunerStyle).text)
        tuner.findViewById<View>(R.id.tunerValue).performClick()
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { value(6) == "30030min" }
        assertEquals(30030, standIn.drones[0].maintenanceTime)
    }
}
