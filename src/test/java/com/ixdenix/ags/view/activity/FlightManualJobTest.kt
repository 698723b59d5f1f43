package com.ixdenix.ags.view.activity

import app.base.freshState
import app.base.plugInDrone
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import app.base.signIn
import app.base.waitUntil
import app.ags.sync.AgsRepository
import app.repo.net.AgsNet
import app.resources2.UserSession
import app.viewmodel.AppModel
import backend.AgsBackend
import kotlinx.coroutines.runBlocking
import com.amap.api.maps.model.Marker
import com.ixdenix.ags.R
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
import org.robolectric.util.ReflectionHelpers
import settings.AppSettings
import standin.DroneStandIn

/** The manual flight screen on AppModel, fed by the drone stand-in, as the start screen opens it. */
@RunWith(RobolectricTestRunner::class)
class FlightManualJobTest {
    private lateinit var standIn: DroneStandIn
    private lateinit var backend: AgsBackend
    private var controller: ActivityController<FlightManualActivity>? = null

    @Before
    fun connect() {
        // The pilot is signed in on the backend replacement, where his sorties go.
        backend = AgsBackend.start(0)
        signIn(backend, "13800000002", "secret2", "Wang")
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

    /**
     * This calls the canvas's getAttributes by reflection and returns the entry under name. The
     * result is null when nothing is stored under it.
     */
    private fun layer(screen: FlightManualActivity, name: String): Any? =
        ReflectionHelpers.callInstanceMethod<Map<String, Any>>(screen.canvas, "getAttributes")[name]

    /** Confirms the dialog the pilot was asked, with its OK button. */
    private fun confirm(question: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is checked before OK is pressed, so a stale dialog still on top fails the
        // test instead of being confirmed.
        assertEquals(question, dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** After six seconds in the air the pilot lands: asked first, the drone descends, and the sortie's information is shown. */
    private fun land(screen: FlightManualActivity, takeoff: Long): String {
        // The six seconds are counted from the takeoff time passed in, not from this call. The
        // sortie-time assertions in the AB test rely on that.
        waitUntil { System.currentTimeMillis() - takeoff > 6000 }
        screen.findViewById<View>(R.id.ivLand).performClick()
        confirm(screen.getString(R.string.work_ask_land))
        waitUntil { standIn.drones[0].commands.contains("23/4") }
        // The latest dialog is still the landing question for a while, so this waits for one whose
        // message starts with the sortie id label.
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text.startsWith(screen.getString(R.string.sortie_id)) }
        return (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text.toString()
    }

    private fun open(): FlightManualActivity {
        controller = Robolectric.buildActivity(FlightManualActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FlightManualActivity::class.java)).setup()
        return controller!!.get()
    }

    /** The switches dialog (the tool bar's switch button) once it opens, and its three switches. */
    private fun switches(screen: FlightManualActivity): Pair<AlertDialog, List<Switch>> {
        val before = ShadowDialog.getLatestDialog()
        // The button is clicked again on every poll until a dialog other than the one on top
        // before shows. The comparison is by identity.
        waitUntil { screen.findViewById<View>(R.id.ivSwitch).performClick(); ShadowDialog.getLatestDialog() !== before }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's view tree is walked depth first, so the switches come back in layout order.
        // Index 0 is close and index 2 is resume, as the callers use them.
        fun all(v: View): List<Switch> = if (v is Switch) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }.orEmpty()
        return dialog to all(dialog.window!!.decorView)
    }

    @Test
    fun aDroneWithoutEngineHasItsSortieInItsFlyHistory() {
        val screen = open()
        // The stand-in's first drone, no engine, taken off with the sticks; it lands after six seconds.
        standIn.drones[0].flightMode = 18
        land(screen, System.currentTimeMillis())
        // The next sync uploads the sortie under the drone's serial: it is in the drone's fly history.
        runBlocking { AgsRepository.syncData() }
        // The fly history is queried by the serial this engineless drone reports. The engine drone
        // in the AB test reports "1001" instead.
        val history = runBlocking { AgsNet.getSortieItemPage("SN700123", 1, 20, null, null, null, null, null).first!!.list }
        assertEquals(listOf("SN700123"), history.map { it.droneId })
    }

    @Test
    fun theSwitchesDialogShowsTheDronesSwitchesAndSetsThem() {
        val drone = standIn.drones[0]
        val screen = open()
        val (dialog, boxes) = switches(screen)
        assertEquals(listOf(false, false, false), boxes.map { it.isChecked })
        boxes[0].isChecked = true // close
        boxes[2].isChecked = true // resume
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The switches take effect only through the dialog's OK button. The drone must show both
        // the parameter and the command before the test goes on.
        waitUntil { drone.params[61] == 5 && "22/6" in drone.commands }
        // Opened again, it shows what the drone now reports.
        waitUntil { switches(screen).let { (d, b) -> d.dismiss(); b.map { it.isChecked } == listOf(true, false, true) } }
    }

    @Test
    fun abPointsAndTheFlightCommandsReachTheDrone() {
        // The pilot has the video on (Settings, Other).
        AppSettings(RuntimeEnvironment.getApplication()).video = 1
        val screen = open()
        val drone = standIn.drones[0]
        // An engine drone (its record gives its number), taken off with the sticks: it hovers.
        drone.engineState = 0
        // The engine state is set before the wait, so the drone is already reported as an engine
        // drone with serial "1001".
        waitUntil { AppModel.getDrone()?.droneSerial == "1001" }
        drone.flightMode = 18
        val takeoff = System.currentTimeMillis()
        // The status bar follows what the drone reports; the video shows.
        waitUntil { screen.findViewById<TextView>(R.id.tvHeight).text.isNotEmpty() }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.video1).visibility)

        // The pilot switches to AB work and marks A, then B, on the controller: both are drawn
        // where he marked them.
        drone.workMode = 2
        waitUntil { AppModel.getImuData().value?.modeVolatile?.toInt() == 2 }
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
        // At least two commands ending in "/6" are awaited, not just one.
        waitUntil { drone.commands.count { it.endsWith("/6") } >= 2 }

        // Go home through its confirmation.
        screen.findViewById<View>(R.id.ivGoHome).performClick()
        confirm(screen.getString(R.string.work_ask_gohome))
        waitUntil { drone.commands.count { it.endsWith("/7") } >= 2 }

        // Its engine button shows; starting the engine is asked first, then the drone reports it
        // running.
        val engine = screen.findViewById<View>(R.id.ivEngine)
        waitUntil { engine.visibility == View.VISIBLE }
        engine.performClick()
        confirm(screen.getString(R.string.engine_start_confirm))
        waitUntil { screen.findViewById<TextView>(R.id.tvEngine).text == screen.getString(R.string.engine_on) }
        assertEquals(1, drone.engineState)

        val info = land(screen, takeoff)
        // The shown flight time starts "0:", so the sortie was under a minute: the six-second wait
        // plus the steps above.
        assertTrue(info, info.contains(screen.getString(R.string.sortie_time) + ": 0:"))
        assertEquals(1, AppModel.INSTANCE.sortieListLive.value!!.size)
        // The recorded time must be at least 5, since landing waits more than six seconds after
        // takeoff.
        assertTrue(AppModel.INSTANCE.sortieListLive.value!![0].time >= 5)
        // The next sync uploads it: the pilot finds it among his sorties.
        runBlocking { AgsRepository.syncData() }
        // getSortieItems takes no drone id; the sortie is found under the signed-in pilot.
        val mine = runBlocking { AgsNet.getSortieItems(1, 20, null, null).first!!.list }
        assertEquals(listOf("1001"), mine.map { it.droneId })
    }
}
