package com.ixdenix.ags.view.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.base.freshState
import app.base.plugInDrone
import app.base.signIn
import app.base.waitUntil
import app.repo.net.AgsNet
import app.resources2.UserSession
import app.viewmodel.AppModel
import app.viewmodel.RouteModel
import backend.AgsBackend
import config.AgricultureConfig
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.BlockPlan
import com.ixdenix.ags.view.dialog.ConfirmDialog
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.fragment.work.PlanFragment
import com.ixdenix.ags.view.fragment.work.WorkFragment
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
import org.robolectric.shadows.ShadowToast
import settings.AppSettings
import standin.DroneStandIn
import java.util.UUID

/** The automatic flight as the start screen opens it, on the backend replacement and the drone stand-in. */
@RunWith(RobolectricTestRunner::class)
class FlightAutoJobTest {
    private lateinit var standIn: DroneStandIn
    private lateinit var backend: AgsBackend
    private var controller: ActivityController<FlightAutoActivity>? = null

    @Before
    fun connect() {
        backend = AgsBackend.start(0)
        signIn(backend, "13800000003", "secret3", "Zhao")
        runBlocking {
            // Two blocks beside the drone (30.5, 114.3), outlines as lat, lng pairs, as the app writes them;
            // each with its calibration point (lat, lng, height).
            for ((name, east) in listOf("East field" to 114.3005, "West field" to 114.2975)) {
                assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, name, arrayOf(doubleArrayOf(
                    30.4995, east, 30.4995, east + 0.0005, 30.5, east + 0.0005, 30.5, east)),
                    doubleArrayOf(30.4996, east + 0.0001, 20.0), 3.5f, null, null, null, null))))
            }
        }
        freshState()
        standIn = DroneStandIn.start(0)
        plugInDrone(standIn)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        AppModel.shutdown()
        standIn.stop()
        UserSession.INSTANCE.user = null
        backend.stop()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fragment(screen: FlightAutoActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun aBlockNearTheDroneIsPlannedUploadedAndWorkedAndLeavingAsksFirst() {
        // The pilot has the video on (Settings, Other).
        AppSettings(RuntimeEnvironment.getApplication()).video = 1
        controller = Robolectric.buildActivity(FlightAutoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FlightAutoActivity::class.java)).setup()
        val screen = controller!!.get()
        val list = screen.findViewById<ListView>(R.id.blockList)
        // The blocks near the drone are listed; the pilot picks one and confirms it.
        waitUntil { list.adapter != null && list.adapter.count == 2 }
        val east = (0 until 2).first { (list.adapter.getItem(it) as BlockPlan).blockName == "East field" }
        list.performItemClick(null, east, 0)
        assertTrue(screen.findViewById<View>(R.id.btnConfirm).isEnabled)
        screen.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { fragment(screen) is PlanFragment }

        // Its route is planned; saved, the work screen opens.
        val route = ViewModelProvider(screen)[RouteModel::class.java]
        waitUntil { route.naviPointsLive.value?.isNotEmpty() == true }
        val points = route.naviPointsLive.value!!.size
        screen.findViewById<View>(R.id.save).performClick()
        waitUntil { fragment(screen) is WorkFragment }

        // Calibrating with the base station out of reach ends in a failure, not a lasting wait.
        val base = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77")
        val socket = base.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        shadowOf(socket).blockConnect()
        AgricultureConfig(screen).address = base.address
        screen.findViewById<View>(R.id.ivCalib).performClick()
        val calibrate = ShadowDialog.getLatestDialog() as SingleChoiceDialog
        calibrate.findViewById<RadioGroup>(R.id.W5).let { it.check(it.getChildAt(0).id) }
        calibrate.findViewById<View>(R.id.N0).performClick()
        socket.close() // the connection attempt fails
        shadowOf(socket).unblockConnect()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.rtk_bs_disconnected) }

        // Start: the parameters are confirmed, and the route reaches the drone whole.
        screen.findViewById<View>(R.id.ivStart).performClick()
        val confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        confirm.findViewById<View>(R.id.ok).performClick()
        val drone = standIn.drones[0]
        waitUntil { drone.waypoints.size >= points }
        assertEquals(points, drone.waypoints.size)
        // The upload's success saves the plan on the backend, under the chosen block.
        waitUntil { runBlocking { val now = System.currentTimeMillis()
            AgsNet.getBlockPlans(30.6, 30.4, 114.4, 114.2, now - 60000, now)!!.first { it.blockName == "East field" }.planId } != 0L }

        // Ready, then the work starts: the drone flies the route.
        screen.findViewById<View>(R.id.ivReady).performClick()
        screen.findViewById<View>(R.id.ivWorkStart).performClick()
        waitUntil { drone.commands.contains("22/1") }
        waitUntil { AppModel.getImuData().value?.privateCode?.toInt() == 2 }

        // Back on a running work asks first, and the screen stays.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.work_ask_leave), ask.findViewById<TextView>(android.R.id.message).text.toString())
        assertTrue(!screen.isFinishing)
    }
}
