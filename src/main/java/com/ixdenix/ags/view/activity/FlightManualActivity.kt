/*
 * Runs the manual-flight screen. It turns many LiveData streams into map overlays, status-panel
 * values, info-panel pages and the engine button state, and turns taps into confirmations and
 * commands sent to the drone from AppModel.getDroneObject(). onCreate builds the name adapter, the
 * StatusPanel, the PanelSwitcher and TrackViewModel, and registers a sortie listener that is not
 * tied to the lifecycle. onSetupExtra then creates the RouteAnimator and subscribes every other
 * observer. Most map work follows the IMU stream through applyFlightStatus, which also reads the
 * latest target and bearing kept by other streams.
 */
package com.ixdenix.ags.view.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.model.BlockPlan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.SortieHistory
import device.protocol.PosRecord
import ui.FormatUtils
import com.ixdenix.ags.view.dialog.MessageListDialog
import com.ixdenix.ags.view.dialog.PanelSwitcher
import com.ixdenix.ags.view.dialog.SwitchDialog
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.widget.RadarView
import com.ixdenix.api.widget.BatteryView
import com.ixdenix.api.widget.FlashLight
import com.ixdenix.api.widget.SignalView
import ui.FormatUtils.formatDecimal
import ui.showToast
import app.link.AppConfig
import app.viewmodel.AppModel
import app.viewmodel.QxManager
import app.viewmodel.RouteAnimator
import app.geo.CoordTransform
import app.geo.ExifReader.INSTANCE as ExifReader
import android.content.Intent
import device.protocol.ShortPair
import device.protocol.ExtendedRecord
import device.protocol.ImuData
import device.protocol.MultiRecord
import device.protocol.TrackList
import device.protocol.RecordContainer
import device.protocol.ShortArrayPair
import device.protocol.AbRecord
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import settings.AppSettings
import app.ags.sync.AgsRepository
import app.device.EventBus
import app.device.PathCodec
import app.device.StatusTextFormatter.StatusPanel
import app.device.formatEstimate
import app.device.pickPhotos
import app.device.formatDuration
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

/**
 * Flight Manual (手动飞行) screen.
 */
class FlightManualActivity : MapVideoActivity(LayoutRes.activity_flight_manual, true), View.OnClickListener {

    /**
     * Mirrors whether lvNames is shown. Only setListVisible writes it, so a toggle from ivList
     * compares against this value.
     */
    private var listVisible = false
    internal var engineStarted = false
    /**
     * Built in onCreate. Every IMU sample then goes through panel.update, and the link, signal and
     * area streams call its setters directly.
     */
    private lateinit var panel: StatusPanel
    private lateinit var infoDialog: PanelSwitcher
    /**
     * Assigned in onSetupExtra, not onCreate. startAbPlan, handleFlightState and addAbPoint read
     * it, so they throw UninitializedPropertyAccessException if they run before that hook.
     */
    private lateinit var vm: RouteAnimator
    /**
     * Obtained from ViewModelProvider, so it outlives a configuration change. Its tracking flag
     * and id set carry over to a recreated activity, while the fields of this instance reset.
     */
    private lateinit var trackViewModel: TrackViewModel
    /**
     * Holds the last value at index 23 of the TrackList stream. showTrack passes it to
     * vm.addPoint. It stays 0f until the first TrackList arrives, so an AbRecord that comes
     * earlier is added with bearing 0.
     */
    private var bearing = 0f
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Holds the latest ShortArrayPair, which handleFlightState hands to panel.update with each IMU
     * sample. It is null until the first packet, and becomes null again whenever the stream emits
     * null.
     */
    private var target: ShortArrayPair? = null
    /**
     * One-shot guard that lets startTracking run its body once for each activity instance.
     */
    private var trackingStarted = false
    private var returnHome = false
    /**
     * The same list instance backs the adapter, so setItems changes it in place instead of
     * replacing it.
     */
    private var items: MutableList<String> = ArrayList()

    /**
     * Reads the first name in AgsRepository at construction, or "" when the value is null or the
     * list is empty. setListVisible refuses to open the list for this name.
     */
    private val initialName: String =
        AgsRepository.nameList().value?.firstOrNull().orEmpty()

    /**
     * Kept in a field so that onDestroy can remove the same instance that observeForever2
     * registered.
     */
    private val sortieObserver = Observer<Any> { o -> showSortieInfo(o) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        enableImmersive(true)
        // The adapter is bound to items itself. Clearing and refilling items and then calling
        // notifyDataSetChanged therefore refreshes lvNames.
        adapter = ArrayAdapter(this, LayoutRes.item_name, items)
        val listView = findViewById<ListView>(IdRes.lvNames)
        listView.setAdapter(adapter)
        onReady()

        // Every view registered here is handled by onClick, which dispatches on the view id.
        findViewById<ImageView>(IdRes.ivCamera).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivLocate).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivSetting).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivClearAb).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivAbStart).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivGoHome).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivLand).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvGps).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvArea).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.llStatus).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivSwitch).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvPump).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivEngine).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivList).setOnClickListener(this)
        findViewById<ImageView>(IdRes.ivPhoto).setOnClickListener(this)

        // Hides the engine button and its label until a MultiRecord with flagB equal to 4 arrives
        // in applyInfoFlight.
        setInfoVisible(false)

        // The views are passed by position, so their order must match the parameter order of the
        // StatusPanel constructor.
        panel = StatusPanel(
            findViewById<BatteryView>(IdRes.ivBattery),
            findViewById<TextView>(IdRes.tvBattery),
            findViewById<TextView>(IdRes.tvHeight),
            findViewById<TextView>(IdRes.tvSpeed),
            findViewById<TextView>(IdRes.tvDist),
            findViewById<TextView>(IdRes.tvSpray),
            findViewById<TextView>(IdRes.tvTime),
            findViewById<TextView>(IdRes.tvGps),
            findViewById<TextView>(IdRes.tvArea),
            findViewById<TextView>(IdRes.tvDrug),
            findViewById<SignalView>(IdRes.ivSignal),
            findViewById<TextView>(IdRes.tvSignal),
            findViewById<RelativeLayout>(IdRes.rlStatus),
            findViewById<TextView>(IdRes.tvWork),
            findViewById<TextView>(IdRes.tvMode),
            findViewById<TextView>(IdRes.tvPump)
        )
        // Wraps the info_panel frame. onClick and showInfoStatus choose its page with select, and
        // the applyInfo observers bind records and sortie history into it.
        infoDialog = PanelSwitcher(findViewById<FrameLayout>(IdRes.info_panel))

        // observeForever2 is not bound to the activity lifecycle. Without the removal in
        // onDestroy, the listener and this activity would stay registered after the screen closes.
        EventBus.instance.observeForever2("sortie", sortieObserver)
        trackViewModel = ViewModelProvider(this).get(TrackViewModel::class.java)
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy, so it cannot fire during base-class
        // teardown.
        EventBus.instance.removeObserver2("sortie", sortieObserver)
        super.onDestroy()
    }

    /**
     * Every observer here uses this activity as its lifecycle owner, so Android delivers values
     * only while the activity is at least started and drops the observers on destroy. The body
     * ends by loading the current names and hiding the list.
     */
    override fun onSetupExtra() {
        vm = ViewModelProvider(this).get(RouteAnimator::class.java)
        vm.getPathPoints().observe(
            this,
            Observer<List<CoordTransform.LatLng2>?> { list ->
                updateNaviPath(list)
            }
        )
        vm.getGuidePoints().observe(
            this,
            Observer<List<CoordTransform.LatLng2>?> { list ->
                updateAbLine(list)
            }
        )
        vm.getFirstMarker().observe(
            this,
            Observer<CoordTransform.LatLng2?> { poi ->
                updateLineA(poi)
            }
        )
        vm.getLastMarker().observe(
            this,
            Observer<CoordTransform.LatLng2?> { poi ->
                updateLineB(poi)
            }
        )
        // Each emitted id list goes to TrackViewModel.addTracks, which acts only on ids it has not
        // seen before.
        AppModel.getDroneIds().observe(
            this,
            Observer<List<Int>> { list ->
                breakTrack(list)
            }
        )
        // IMU samples drive tracking start, overlay clearing, the panel, the radar and the
        // A-to-current-position line.
        AppModel.getImuData().observe(
            this,
            Observer<ImuData> { imuData ->
                applyFlightStatus(imuData)
            }
        )
        AppModel.INSTANCE.getConnectionStateLive().observe(
            this,
            Observer<Int> { status ->
                applyPanelEvent(status)
            }
        )
        // Each AB record becomes a point in vm, using whatever bearing the TrackList stream
        // delivered last.
        AppModel.INSTANCE.getAbLive().observe(
            this,
            Observer<AbRecord?> { data ->
                showTrack(data)
            }
        )
        AppModel.INSTANCE.getTrackLive().observe(
            this,
            Observer<TrackList> { record ->
                updateBearing(record)
            }
        )
        AppModel.getSignalState().observe(
            this,
            Observer<Int> { power ->
                applyPanelState(power)
            }
        )
        AppModel.INSTANCE.getFloatsLive().observe(
            this,
            Observer<List<Float>> { list ->
                applyPanelList(list)
            }
        )
        AppModel.INSTANCE.getExtendedLive().observe(
            this,
            Observer<ExtendedRecord> { info ->
                applyInfoStatus(info)
            }
        )
        AppModel.INSTANCE.getRecordLive().observe(
            this,
            Observer<RecordContainer> { info ->
                applyInfoReturn(info)
            }
        )
        AppModel.INSTANCE.getMultiLive().observe(
            this,
            Observer<MultiRecord> { info ->
                applyInfoFlight(info)
            }
        )
        AppModel.INSTANCE.getSortieListLive().observe(
            this,
            Observer<List<SortieHistory>> { stats ->
                applyInfoList(stats)
            }
        )
        // The emitted count is ignored. Every emission, including null, only makes the flash light
        // blink.
        QxManager.INSTANCE.connectionCount.observe(
            this,
            Observer<Int?> { lightEvent ->
                toggleFlashLight(lightEvent)
            }
        )
        AppModel.INSTANCE.getPosLive().observe(
            this,
            Observer<List<PosRecord>> { markers ->
                onMarkersChanged(markers)
            }
        )
        AppModel.INSTANCE.getShortPairLive().observe(
            this,
            Observer<ShortPair?> { warning ->
                handleConnect(warning)
            }
        )
        AppModel.INSTANCE.getShortArrayLive().observe(
            this,
            Observer<ShortArrayPair?> { packet ->
                onTargetChanged(packet)
            }
        )
        // Each new name list replaces the adapter contents and may open the list, as described in
        // setItems.
        val agsRepository = AgsRepository
        agsRepository.nameList().observe(
            this,
            Observer<List<String>> { names ->
                onSelectionChanged(names)
            }
        )
        // setItems can open the list when the current first name differs from initialName. The
        // call on the next line then hides it, because hiding skips the initialName guard. The net
        // effect is that the adapter is loaded and the list stays hidden.
        setItems(agsRepository.currentNames())
        setListVisible(false, "")
    }

    override fun onStart() {
        super.onStart()
        // Mode 1 shows video and shows the camera button and its label only on dual-video setups.
        // Any other mode turns video off and hides both. The values 0 and 8 are View.VISIBLE and
        // View.GONE.
        when (AppSettings(this).controlMode()) {
            1 -> {
                updateVideoVisibility(true)
                setVideoEnabled(true)
                findViewById<ImageView>(IdRes.ivCamera)
                    .setVisibility(if (AppConfig.isDualVideo()) 0 else 8)
                findViewById<TextView>(IdRes.tvCamera)
                    .setVisibility(
                        if (AppConfig.isDualVideo()) 0 else 8
                    )
                setMapFullscreen()
            }
            else -> {
                setVideoEnabled(false)
                findViewById<ImageView>(IdRes.ivCamera).setVisibility(8)
                findViewById<TextView>(IdRes.tvCamera).setVisibility(8)
            }
        }
    }

    override fun onVideoVisibilityChanged(isFullscreen: Boolean) {}

    /**
     * A null view or an unlisted id does nothing. tvPump calls setEnabled(true) without a
     * confirmation, unlike ivEngine. The list toggle passes "w", so it cannot open the list while
     * initialName is "w". The photo picker is asked for one photo, and only its first path is
     * uploaded.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.ivSetting -> startActivityWithParams(SettingActivity::class.java)
            IdRes.ivLocate -> centerOnDrone()
            IdRes.ivCamera -> toggleCamera()
            IdRes.llStatus -> showInfoStatus()
            IdRes.ivClearAb -> confirmClearAb()
            IdRes.ivAbStart -> startAbPlan()
            IdRes.ivGoHome -> confirmGoHome()
            IdRes.ivLand -> confirmLand()
            IdRes.tvGps -> infoDialog.select(4)
            IdRes.tvArea -> infoDialog.select(1000)
            IdRes.ivSwitch -> showBoxDialog()
            IdRes.ivEngine -> showEngineConfirm()
            IdRes.tvPump -> AppModel.getDroneObject()?.setEnabled(true)
            IdRes.ivList -> setListVisible(!listVisible, "w")
            IdRes.ivPhoto -> { pickPhotos(this, 1, 1) { _, captured -> handleUpload(captured[0]) } }
            else -> {}
        }
    }

    /**
     * Returns early when nothing would change. For example, while the list is hidden and
     * initialName is "north", setItems(["north","south"]) leaves it hidden, but
     * setItems(["south"]) opens it. Hiding always goes through, because the guard below applies
     * only while the list is hidden.
     */
    private fun setListVisible(visible: Boolean, name: String) {
        if (visible == listVisible) {
            return
        }
        // While hidden, the list is not opened for the name it started with.
        if (!listVisible && name == initialName) {
            return
        }
        listVisible = visible
        findViewById<ListView>(IdRes.lvNames).setVisibility(if (listVisible) 0 else 8)
    }

    private fun confirmClearAb() {
        // The drone is looked up when OK is pressed. If none is present at that moment, nothing is
        // sent.
        TextDialog(this, getString(StringRes.ask_for_clear_ab)).setOnOk {
            AppModel.getDroneObject()?.clearPlan()
        }.show()
    }

    /**
     * Does nothing while vm has no current index (a value below 0). The heading check uses the IMU
     * accelX, or 0.0 when no IMU sample exists yet.
     */
    private fun startAbPlan() {
        if (vm.getCurrentIndex() < 0) {
            return
        }
        val imuValue = AppModel.getImuData().value
        val heading = imuValue?.accelX?.toDouble() ?: 0.0
        if (!vm.isBearingAllowed(heading)) {
            showToast(getString(StringRes.ab_angle_too_small))
            return
        }
        // Direction 1 for the first two of every four steps, 2 for the others.
        val step = vm.getCurrentIndex() % 4
        val subAction = if (step == 0 || step == 1) 1 else 2
        AppModel.getDroneObject()?.sendByteInt(
            16.toByte(),
            subAction
        )
    }

    private fun confirmGoHome() {
        // Unlike confirmClearAb, the drone is captured when the dialog opens. With no drone, no
        // dialog is shown. confirmLand behaves the same way.
        val drone = AppModel.getDroneObject() ?: return
        TextDialog(this, getString(StringRes.work_ask_gohome)).setOnOk(CloseAction(drone)).show()
    }

    private fun confirmLand() {
        val drone = AppModel.getDroneObject() ?: return
        TextDialog(this, getString(StringRes.work_ask_land)).setOnOk(StopTaskAction(drone)).show()
    }

    /**
     * Runs once per activity instance. The camera jumps to zoom 18 only if TrackViewModel is not
     * tracking yet, so a recreated activity reloads blocks without re-centring the map.
     */
    private fun startTracking(lat: Double, lng: Double) {
        if (!trackingStarted) {
            if (!trackViewModel.isTracking()) {
                getCanvas().moveCamera(lat, lng, 18.0f)
                trackViewModel.setTracking(true)
            }
            trackingStarted = true
            recordTrack(lat, lng)
        }
    }

    private fun recordTrack(lat: Double, lng: Double) {
        val now = System.currentTimeMillis()
        val merc = CoordTransform.LatLng2(lat, lng)
        // The block query covers the last seven days: from now − 604,800,000 ms to now.
        launchJob(
            LoadBlocksContinuation(
                lat, merc, lng,
                now - TimeUnit.DAYS.toMillis(7L), now, this
            )
        )
    }

    /**
     * Type 0 blocks are drawn as highlights and every other type as a warning line. Each block is
     * keyed by its blockId text, and only the first path decoded from its boundary is drawn.
     */
    internal fun drawBlocks(list: List<BlockPlan>) {
        for (plan in list) {
            val paths = PathCodec.toPaths2D(plan.boundary)
            val id = plan.blockId.toString()
            if (plan.blockType == 0) {
                getCanvas().drawHighlight(id, paths[0], true)
                continue
            }
            getCanvas().drawWarningLine(id, paths[0])
        }
    }

    private fun handleFlightState(imuData: ImuData) {
        // Tracking starts only when gnssFixStatus is above 1. Samples with status 0 or 1 leave it
        // off.
        if (imuData.gnssFixStatus > 1) {
            startTracking(imuData.latitude, imuData.longitude)
        }
        // A modeVolatile of 0 removes every navigation and AB overlay, empties the drone-view
        // route and resets vm. These steps run on every such sample, not just on a change.
        if (imuData.modeVolatile.toInt() == 0) {
            getCanvas().removeLabel("navi")
            getCanvas().removeLabel("ab")
            getDroneCanvasView().drawRoute(emptyList(), false)
            getCanvas().removeLabel("A")
            getCanvas().removeLabel("B")
            getCanvas().removeLabel("ab_1")
            vm.reset()
        }
        returnHome = imuData.whileCode.toInt() == 8
        // The panel receives the target stored by the ShortArrayPair stream, which may be null.
        panel.update(imuData, target)
        addAbPoint(imuData.latitude, imuData.longitude)
    }

    /**
     * Draws only while A exists and B does not. It then shows a line from A to the drone's current
     * position, both as the "ab" route on the map and on the drone canvas, and the line is redrawn
     * with each IMU sample.
     */
    private fun addAbPoint(lat: Double, lng: Double) {
        if (vm.getFirstMarker().value != null) {
            if (vm.getLastMarker().value == null) {
                val point1 = vm.getFirstMarker().value!!
                val point2 = CoordTransform.LatLng2(lat, lng)
                val list = listOf(point1, point2)
                getCanvas().drawRoute("ab", list)
                getDroneCanvasView().drawRoute(list, false)
            }
        }
    }

    /**
     * Shows or hides the engine button and its label together. 0 is VISIBLE and 8 is GONE.
     */
    private fun setInfoVisible(z: Boolean) {
        val saveItemView = findViewById<ImageView>(IdRes.ivEngine)
        saveItemView.visibility = if (z) 0 else 8
        val titleView = findViewById<TextView>(IdRes.tvEngine)
        titleView.setVisibility(if (!z) 8 else 0)
    }

    private fun applyFlightStatus(imuData: ImuData) {
        // handleFlightState runs first, so tracking and overlay clearing happen before the radar
        // and extension line update for the same sample.
        handleFlightState(imuData)

        val accelZ = imuData.getGyroMode()
        val accelY = imuData.getMagMode()
        val radarView = findViewById<RadarView>(IdRes.radarView)
        radarView.setValues(accelZ, imuData.implementsValue, accelY, imuData.instanceofValue)
        val mapZoom = findViewById<TextView>(IdRes.tvRadar)
        mapZoom.setVisibility(0)
        mapZoom.setText(getString(StringRes.radar_value, imuData.extendsCode))

        // The same accelX is the heading that startAbPlan checks with vm.isBearingAllowed.
        drawExtensionLine(imuData.accelX)

        val returnCode = imuData.whileCode
        // vm.finishPending runs when whileCode is 19 and returnCode is 17, or when whileCode is 18
        // and importCode is 3. No other combination triggers it.
        if ((returnCode == 19.toShort() && imuData.returnCode == 17.toShort()) ||
            (returnCode == 18.toShort() && imuData.importCode == 3.toShort())
        ) {
            vm.finishPending()
        }
    }

    private fun applyPanelEvent(status: Int) {
        panel.setLinkStatus(status)
    }

    /**
     * Null records are ignored. The two angles are turned from degrees into radians as 90 − value.
     * For example, a firstFloat of 30 gives 60°, about 1.047 rad, and a value of 90 gives 0.
     */
    private fun showTrack(data: AbRecord?) {
        if (data != null) {
            Log.d("mira", data.toString())
            vm.addPoint(
                CoordTransform.LatLng2(data.firstDouble, data.secondDouble),
                data.shortValue.toInt(),
                bearing,
                Math.toRadians(90.0 - data.firstFloat),
                Math.toRadians(90.0 - data.secondFloat)
            )
        }
    }

    private fun updateBearing(record: TrackList) {
        bearing = record.getValue(23)
    }

    private fun applyPanelState(d: Int) {
        panel.setSignal(d)
    }

    private fun applyPanelList(list: List<Float>) {
        panel.setArea(list)
    }

    private fun applyInfoStatus(info: ExtendedRecord) {
        infoDialog.bind(info)
    }

    private fun applyInfoReturn(info: RecordContainer) {
        infoDialog.bind(info)
    }

    /**
     * flagB equal to 4 shows the engine controls and any other value hides them. flagC then sets
     * the engine state in updateEngineUi.
     */
    private fun applyInfoFlight(info: MultiRecord) {
        infoDialog.bind(info)
        setInfoVisible(info.flagB.toInt() == 4)
        updateEngineUi(info.flagC.toInt())
    }

    private fun applyInfoList(list: List<SortieHistory>) {
        infoDialog.setHistory(list)
    }

    private fun toggleFlashLight(lightEvent: Int?) {
        findViewById<FlashLight>(IdRes.flashLight).blink()
    }

    /**
     * Nothing happens without an IMU sample. A satelliteCount of 1 selects page 2, a count of 2
     * selects page 3, and other counts do nothing.
     */
    private fun showInfoStatus() {
        val imuData = AppModel.getImuData().value ?: return
        when (imuData.satelliteCount) {
            1 -> infoDialog.select(2)
            2 -> infoDialog.select(3)
        }
    }

    /**
     * Reads three bits of the value at index 62. Bit 0 is passed as is and bits 1 and 2 are
     * reduced to 0 or 1. For example, 5 (binary 101) gives 1, 0, 1, and 6 (binary 110) gives 0, 1,
     * 1.
     */
    private fun showBoxDialog() {
        val recordData = AppModel.INSTANCE.getTrackLive().value ?: return
        val num = recordData.getIndex(62)
        val z = (num and 2) != 0
        val z2 = (num and 4) != 0
        SwitchDialog(this, num and 1, if (z) 1 else 0, if (z2) 1 else 0)
            .setOnChange(SetFlagsAction)
            .show()
    }

    /**
     * The prompt is chosen from engineStarted when the dialog opens. The value sent is computed
     * from engineStarted when OK is pressed, so a MultiRecord arriving in between changes what is
     * sent.
     */
    private fun showEngineConfirm() {
        val savedevent =
            getString(if (engineStarted) StringRes.engine_stop_confirm else StringRes.engine_start_confirm)
        TextDialog(this, savedevent).setOnOk {
            val drone = AppModel.getDroneObject() ?: return@setOnOk
            drone.setEnabled(!engineStarted)
        }.show()
    }

    /**
     * Non-Sortie events are ignored. When the value at index 42 of the track record is 13, the
     * fourth row shows the drone's work count instead of the drug amount. Without a track record
     * the type is 0, so the drug row is shown.
     */
    private fun showSortieInfo(o: Any?) {
        if (o is Sortie) {
            val record = AppModel.INSTANCE.getTrackLive().value
            val type = record?.getIndex(42) ?: 0
            val list = listOf(
                getString(StringRes.sortie_id) to o.id,
                getString(StringRes.sortie_area) to formatEstimate(o.area),
                getString(StringRes.sortie_time) to formatDuration(o.flightime.toLong(), true),
                if (type != 13) {
                    getString(StringRes.sortie_drug) to formatDecimal(o.drug, 1)
                } else {
                    getString(StringRes.sortie_count) to
                        (AppModel.getDroneObject()?.getWorkCount() ?: 0).toString()
                }
            )
            MessageListDialog(this, getString(StringRes.sortie_info), list).show()
        }
    }

    /**
     * The button is re-enabled first. Values 0 and 1 set the state. Any other value disables the
     * button and leaves engineStarted unchanged, so for example 2 after an earlier 1 shows a
     * disabled button with the "on" text and icon.
     */
    private fun updateEngineUi(i: Int) {
        val lamp = findViewById<ImageView>(IdRes.ivEngine)
        lamp.setEnabled(true)
        when (i) {
            0 -> engineStarted = false
            1 -> engineStarted = true
            else -> findViewById<ImageView>(IdRes.ivEngine).setEnabled(false)
        }
        val status = findViewById<TextView>(IdRes.tvEngine)
        status.setText(getString(if (engineStarted) StringRes.engine_on else StringRes.engine_off))
        val lightDrawable =
            if (engineStarted) DrawableIds.ic_engine_on else DrawableIds.ic_engine_off
        findViewById<ImageView>(IdRes.ivEngine).setImageResource(lightDrawable)
    }

    /**
     * Any non-null list, even an empty one, draws the yellow 4-pixel "ab_1" line and passes false
     * to updateVideoVisibility. A null list removes the line and passes true.
     */
    private fun updateAbLine(list: List<CoordTransform.LatLng2>?) {
        var isLarge = false
        if (list == null) {
            getCanvas().removeLabel("ab_1")
        } else {
            isLarge = true
            getCanvas().drawColoredLine(
                "ab_1",
                list, Color.YELLOW, 4f
            )
        }
        updateVideoVisibility(!isLarge)
    }

    /**
     * A null list removes the "navi" route and any other list redraws it.
     */
    private fun updateNaviPath(list: List<CoordTransform.LatLng2>?) {
        val viewModel = getCanvas()
        if (list == null) {
            viewModel.removeLabel("navi")
        } else {
            viewModel.drawRoute("navi", list)
        }
    }

    /**
     * Draws point A as a labelled semi-transparent green marker, or removes it.
     */
    private fun updateLineA(poi: CoordTransform.LatLng2?) {
        if (poi == null) {
            getCanvas().removeLabel("A")
        } else {
            getCanvas().drawLabel("A", poi.lat, poi.lng, "A", Color.argb(0x7f, 0, 0x80, 0))
        }
    }

    /**
     * Mirrors updateLineA with the "B" label and the same half-transparent green colour.
     */
    private fun updateLineB(poi: CoordTransform.LatLng2?) {
        if (poi == null) {
            getCanvas().removeLabel("B")
        } else {
            getCanvas().drawLabel("B", poi.lat, poi.lng, "B", Color.argb(0x7f, 0, 0x80, 0))
        }
    }

    private fun breakTrack(list: List<Int>) {
        trackViewModel.addTracks(list)
    }

    /**
     * Copies the names into the adapter's list. A non-empty list asks to open the list with its
     * first name, subject to setListVisible's guards, while an empty list leaves visibility as it
     * was.
     */
    private fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
        if (list.isNotEmpty()) {
            setListVisible(true, list[0])
        }
    }

    private fun onSelectionChanged(list: List<String>) {
        setItems(list)
    }

    private fun onMarkersChanged(list: List<PosRecord>) {
        updateCenters(list)
    }

    private fun handleConnect(warning: ShortPair?) {
        if (warning != null) {
            AgsRepository.showWarning(this, warning)
        }
    }

    private fun onTargetChanged(packet: ShortArrayPair?) {
        storeTarget(packet)
    }

    fun storeTarget(w: ShortArrayPair?) {
        target = w
    }

    /**
     * With an IMU sample, the upload uses the drone's live position and the current time, and
     * returns silently when there is no drone serial. Without one, the photo's EXIF data is used.
     * Both continuations take longitude before latitude.
     */
    internal fun handleUpload(str: String) {
        val task: suspend () -> Unit
        if (AppModel.getImuData().value != null &&
            AppModel.getImuData().value != null
        ) {
            val homeData = AppModel.getImuData().value!!
            val drone_id = AppModel.getDroneObject()?.getDroneSerial() ?: return
            val now = System.currentTimeMillis()
            val latitude = AppModel.getImuData().value!!.latitude
            val longitude = AppModel.getImuData().value!!.longitude
            task = UploadPhotoOuterContinuation(drone_id, now, longitude, latitude, str)
        } else {
            val now = System.currentTimeMillis()
            val exif = ExifReader.readExif(str)
            val drone_id = AppModel.getDroneObject()?.getDroneSerial()
            val exifTime = exif.time
            // A missing or zero EXIF time falls back to the current time.
            val photoTime =
                if (exifTime == null || exifTime.toLong() == 0L) now else exifTime!!.toLong()
            // Without a position in the photo, the current map center is used.
            val lat = if (exif.latitude == 0.0) getCanvas().getCenter()?.lat else exif.latitude
            val lng = if (exif.longitude == 0.0) getCanvas().getCenter()?.lng else exif.longitude
            // Each coordinate falls back to the map centre on its own. For example, an EXIF
            // latitude of 0.0 with a longitude of 116.4 takes the centre's latitude and keeps
            // 116.4. A missing drone or a null or zero coordinate stops the upload with a toast.
            if (drone_id == null || lat == null || lng == null ||
                lat == 0.0 || lng == 0.0
            ) {
                showToast(getString(StringRes.fly_upload_image_not_time))
                return
            }
            task = UploadPhotoInnerContinuation(drone_id, photoTime, lng, lat, str)
        }
        launchJob(task)
    }

    /**
     * Keeps the tracking flag and every drone id this screen has started recording on. The
     * LinkedHashSet rejects duplicates and keeps ids in the order they were first seen, which is
     * the order onCleared visits them.
     */
    class TrackViewModel : ViewModel() {

        private var tracking = false
        private val trackedIds: MutableSet<Int> = LinkedHashSet()

        /** Starts recording on each drone id seen for the first time. */
        fun addTracks(list: List<Int>) {
            for (id in list) {
                val alreadyKnown = id in trackedIds
                if (alreadyKnown) continue
                // The id is stored before the drone lookup. If the drone is not found at that
                // moment, the id is never retried here, although onCleared still tries it.
                trackedIds.add(id)
                val drone = AppModel.INSTANCE.getDroneById(id) ?: continue
                // Each newly seen drone gets enableRecording, sendClear and clearPlan, in that
                // order.
                drone.enableRecording()
                drone.sendClear()
                drone.clearPlan()
            }
        }

        fun isTracking(): Boolean = tracking

        fun setTracking(value: Boolean) {
            tracking = value
        }

        /**
         * Stops recording on every drone that was tracked by this screen.
         */
        override fun onCleared() {
            super.onCleared()
            // Ids whose drone can no longer be found are skipped. Every other drone has recording
            // turned off before onConnected is called.
            for (id in trackedIds) {
                val drone = AppModel.INSTANCE.getDroneById(id) ?: continue
                drone.disableRecording()
                drone.onConnected()
            }
        }
    }
}
