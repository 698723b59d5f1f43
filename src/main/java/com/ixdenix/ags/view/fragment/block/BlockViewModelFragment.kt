/*
 * A base fragment for measuring or editing a field block on a map. It links its buttons, map taps
 * and marker taps to a MeasureBlockModel, and it redraws the canvas whenever that model's LiveData
 * changes. initViews registers the listeners, creates both settings objects and the view model,
 * then observes each LiveData. Each edit calls a vm method and then syncConfig, which copies the
 * rings into AppSettings unless the fragment is readOnly. The current EditMode (CALIB, BLOCK,
 * BARRIER, POLE) decides which geometry gets point labels and which buttons are visible. Map
 * objects are keyed by name: "calib", "boundary", "barrier<i>" and "post<i>".
 */
package com.ixdenix.ags.view.fragment.block

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.view.activity.blocks.EditActivity
import com.ixdenix.ags.view.activity.blocks.MeasureActivity
import com.ixdenix.ags.view.dialog.LatLngPopup
import com.ixdenix.ags.view.dialog.PoleRadiusDialog
import com.ixdenix.ags.view.fragment.LocationBaseFragment
import com.ixdenix.api.widget.FlashLight
import app.device.EventBus.instance as EventBus
import app.device.formatEstimate
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.LatLngAlt
import json.BlockSerializer
import app.map.MapCanvas
import callback.MarkerListener
import com.ixdenix.ags.R
import config.AgricultureConfig
import settings.AppSettings
import app.viewmodel.QxManager
import app.viewmodel.MeasureBlockModel
import app.viewmodel.MeasureBlockModel.EditMode
import kotlin.math.max

/**
 * Subclasses supply createViewModel and onAction and may override onReady. The constructor flags
 * only seed the mutable fields below.
 */
abstract class BlockViewModelFragment(firstLoad: Boolean, readOnly: Boolean) : LocationBaseFragment(),
    View.OnClickListener, MarkerListener, MapCanvas.LayerCallback, MapCanvas.LayerEventListener {
    private lateinit var vm: MeasureBlockModel
    private lateinit var config: AppSettings
    private lateinit var config2: AgricultureConfig
    /**
     * Stays true until the first non-empty boundary arrives; bindEdges then calls canvas.fitAll
     * once and clears it.
     */
    private var firstLoad = firstLoad
    private var readOnly = readOnly
    /**
     * Set by reset. While readOnly, it stops handleVoiceTarget from adding points and makes
     * check() return false.
     */
    private var cleared = false
    /**
     * Only the value "nofly" matters; it hides the slice button in bindNoFlyIcon.
     */
    private var flyState = ""
    /**
     * Number of "barrier" keys drawn on the previous pass, so that updateBarriers can remove keys
     * that are now surplus.
     */
    private var barrierCount = 0
    /**
     * Number of "post" keys drawn on the previous pass, used the same way by updatePoles.
     */
    private var poleCount = 0

    /**
     * Name of the marker currently drawn in red; updateMarkerLabel uses it to restore that
     * marker's normal colour.
     */
    private var selectedMarker = ""

    abstract override fun createViewModel(): MeasureBlockModel

    /**
     * Changing the state does not refresh the slice button by itself; the new value is applied on
     * the next blockLive emission.
     */
    fun setFlyState(flyState: String) {
        this.flyState = flyState
    }

    override fun onMarker(name: String) {
        onMarkerSelected(name)
    }

    /**
     * Removes the listeners that initViews added, so the canvas stops calling back into a view
     * that has been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        canvas.removeMarkerListener(this)
        canvas.removeTapListener(this)
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<ImageView>(R.id.mode_switch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.locate_point).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mode_action).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.new_ring).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.action_button).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.pole_radius).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.slice).setOnClickListener(this)
        // The slice button starts hidden; only bindNoFlyIcon can show it.
        requireView().findViewById<ImageView>(R.id.slice).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.title_text).text = resources.getStringArray(R.array.location_titles)[modeIndex(mode)]

        canvas.addMarkerListener(this)
        canvas.addTapListener(this)
        // Clears any overlays left on the shared canvas before the observers below draw fresh
        // geometry.
        canvas.clearOverlays()

        config = AppSettings(requireContext())
        config2 = AgricultureConfig(requireContext())
        // The view model must exist before any observe call below reads its LiveData.
        vm = createViewModel()
        observe(vm.state) { bindMode(it) }
        observe(vm.boundaryLive) { bindEdges(it) }
        // A null ring or circle list is treated as empty, so groups drawn earlier still get
        // removed.
        observe(vm.ringsLive) { bindBarriers(it ?: emptyList()) }
        observe(vm.circlesLive) { bindPoles(it ?: emptyList()) }
        observe(vm.calibPointLive) { bindCalib(it) }
        observe(vm.areaReady) { bindUndoEnabled(it) }
        observe(vm.areaDirtyLive) { bindButtonEnabled(it) }
        observe(vm.areaLive) { bindDistance(it) }
        observe(vm.resultLive) { bindHint(it) }
        observe(vm.blockLive) { bindNoFlyIcon(it) }
        observe(vm.historyLive) { bindBlocks(it) }
        // The flash light blinks on every connection-count emission; the count itself is ignored.
        observe(QxManager.INSTANCE.getConnectionCount()) { bindFlash(it) }
        // Runs only after every observer is registered, so subclasses can rely on the bindings
        // being in place.
        onReady()
    }

    open fun onReady() {}

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mode_action -> performModeAction()
            R.id.new_ring -> onUndo()
            R.id.locate_point -> {
                // With no current position, a voice warning is posted and nothing is moved or
                // added.
                val point = currentLatLng()
                if (point == null) {
                    EventBus.postVoiceEvent(getString(R.string.voice_location_low_accuracy))
                    return
                }
                moveCanvas(point.lat, point.lng)
                // Centres the map on the device position, then records that position as a point
                // for the current mode.
                handleVoiceTarget(point)
            }
            R.id.mode_switch -> toggleMode()
            R.id.action_button -> onAction()
            R.id.slice -> openSliceFragment()
            R.id.pole_radius -> showInfoDialog()
        }
    }

    /**
     * The new_ring button is visible only in BARRIER mode (see updateModeViews), so this always
     * acts on barrier rings.
     */
    private fun onUndo() {
        vm.startNewRing()
    }

    /**
     * Undoes one step for the current mode: it clears the calibration point, drops the last
     * boundary point, drops the last point of the current ring, or removes the circle. A null
     * state changes nothing, but the config is still synced.
     */
    private fun performModeAction() {
        when (vm.state.value) {
            EditMode.CALIB -> vm.clearCalibPoint()
            EditMode.BLOCK -> vm.undoLastBoundaryPoint()
            EditMode.BARRIER -> vm.undoLastRingPoint()
            EditMode.POLE -> vm.removeCircle()
            null -> Unit
        }
        syncConfig()
    }

    /**
     * Like performModeAction, but removes the point at a given index chosen in the popup. CALIB
     * and POLE ignore the index.
     */
    private fun dispatchModeAction(mode: EditMode, index: Int) {
        when (mode) {
            EditMode.CALIB -> vm.clearCalibPoint()
            EditMode.BLOCK -> vm.removeBoundaryPoint(index)
            EditMode.BARRIER -> vm.removeCurrentPoint(index)
            EditMode.POLE -> vm.removeCircle()
        }
        syncConfig()
    }

    /**
     * Called after every edit so that AppSettings always holds the current rings. Skipping it when
     * readOnly leaves the stored settings untouched.
     */
    private fun syncConfig() {
        if (readOnly) return
        val rings = vm.copyRings()
        val doubleRings = vm.toDoubleRings()
        config.rings = rings
        config.doubleRings = doubleRings
    }

    private fun showInfoDialog() {
        PoleRadiusDialog(requireContext()).show()
    }

    private fun openSliceFragment() {
        val fragment: Fragment = BlockSliceFragment()
        val bundle = Bundle()
        // The !! depends on the slice button being shown only while the latest blockLive value is
        // non-null (see bindNoFlyIcon).
        bundle.putString("block", BlockSerializer().serialize(vm.blockLive.value!!))
        fragment.arguments = bundle
        // The slice fragment is pushed only inside MeasureActivity; in EditActivity the tap does
        // nothing.
        when (val activity = this.activity) {
            is MeasureActivity -> activity.replaceFragment(fragment, true)
            is EditActivity -> {}
        }
    }

    /**
     * Labels the calibration marker "C" and any other marker with its 1-based index, so index 2
     * becomes "3". An unknown name returns before anything is redrawn, but selectedMarker has
     * already been updated.
     */
    private fun setSelectedMarker(name: String) {
        selectedMarker = name
        val label = if (name == "calib") {
            "C"
        } else {
            val index = canvas.getIndexFromName(name)
            if (index < 0) return
            (index + 1).toString()
        }
        // semi-transparent red for the selected marker
        canvas.addMarker(name, label, 0x7FFF0000, true)
    }

    /**
     * Redraws the selected marker in its normal colour after the popup closes, using the same
     * labels as setSelectedMarker.
     */
    private fun updateMarkerLabel() {
        if (selectedMarker == "calib") {
            // semi-transparent green for the calibration point
            canvas.addMarker(selectedMarker, "C", 0x7F00FF00, false)
            return
        }
        val index = canvas.getIndexFromName(selectedMarker)
        if (index < 0) return
        // semi-transparent blue for ordinary points
        canvas.addMarker(selectedMarker, (index + 1).toString(), 0x7F00BFFF, false)
    }

    /**
     * Cycles BLOCK → BARRIER → POLE → CALIB → BLOCK, and a null state goes to BLOCK. Labels are
     * cleared first; setting the state then triggers bindMode, which redraws everything for the
     * new mode.
     */
    private fun toggleMode() {
        clearAll()
        vm.state.value = when (vm.state.value) {
            EditMode.BLOCK -> EditMode.BARRIER
            EditMode.BARRIER -> EditMode.POLE
            EditMode.POLE -> EditMode.CALIB
            else -> EditMode.BLOCK
        }
    }

    private fun clearAll() {
        canvas.clearLabels()
        droneCanvas.clearLabels()
    }

    /**
     * Finds the tapped point, highlights its marker and opens a coordinate popup for it. Tapping
     * "calib" forces CALIB mode whatever the current state. Edits in the popup are applied live,
     * Confirm removes the point through dispatchModeAction, and both Confirm and Dismiss restore
     * the marker colour.
     */
    private fun onMarkerSelected(name: String) {
        // Requires vm.state to already hold a mode.
        var mode = vm.state.value!!
        var index = 0
        val point = if (name == "calib") {
            mode = EditMode.CALIB
            // Assumes a calibration point is set whenever the calib marker can be tapped.
            vm.calibPointLive.value!!
        } else {
            index = canvas.getIndexFromName(name)
            if (index < 0) {
                null
            } else {
                when (vm.state.value) {
                    EditMode.BLOCK -> vm.boundaryLive.value!![index]
                    EditMode.BARRIER -> vm.ringsLive.value!![vm.getSelectedIndex()][index]
                    // In POLE mode the popup shows the centre of the circle at the page index, not
                    // the tapped index; the tapped index is still passed on to updateCircle.
                    EditMode.POLE -> averagePoint(vm.circlesLive.value!![vm.getPageIndex()])
                    else -> null
                }
            }
        }
        setSelectedMarker(name)
        if (point == null) return
        LatLngPopup(point.lat, point.lng, point.alt).apply {
            // Every coordinate change is written straight into the model, so the map follows the
            // popup while it is open.
            onLatLngChange = { lat, lng, alt -> applyModeValue(mode, index, LatLngAlt(lat, lng, alt)) }
            onDismiss = { updateMarkerLabel() }
            onConfirm = {
                updateMarkerLabel()
                dispatchModeAction(mode, index)
            }
        }.showPopup(requireContext())
    }

    /**
     * Writes the popup's coordinates into the model for the given mode. A pole radius is never
     * below 1: a setting of 0.5 becomes 1.0, while 2.5 stays 2.5.
     */
    private fun applyModeValue(mode: EditMode, index: Int, value: LatLngAlt) {
        when (mode) {
            EditMode.CALIB -> {
                // a calibration point must already exist
                vm.calibPointLive.value!!
                vm.setCalibPoint(value)
            }
            EditMode.BLOCK -> vm.setBoundaryPoint(index, value)
            EditMode.BARRIER -> vm.setCurrentPoint(index, value)
            EditMode.POLE -> vm.updateCircle(index, value, max(1f, config2.poleRadius).toDouble())
        }
        syncConfig()
    }

    /**
     * Averages latitude and longitude and takes the altitude of the first point: (10, 20) and (12,
     * 22) give (11, 21). The list must not be empty, because points[0] is read.
     */
    private fun averagePoint(points: List<LatLngAlt>): LatLngAlt {
        var lat = 0.0
        var lng = 0.0
        points.forEach {
            lat += it.lat
            lng += it.lng
        }
        return LatLngAlt(lat / points.size, lng / points.size, points[0].alt)
    }

    /**
     * A null value disables the new_ring button.
     */
    private fun bindButtonEnabled(enabled: Boolean?) {
        requireView().findViewById<ImageView>(R.id.new_ring).isEnabled = enabled ?: false
    }

    /**
     * A null area hides the estimate text; otherwise the value is formatted and shown.
     */
    private fun bindDistance(value: Double?) {
        if (value == null) {
            requireView().findViewById<TextView>(R.id.estimate_text).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.estimate_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.estimate_text).text = formatEstimate(requireContext(), value.toFloat())
        }
    }

    /**
     * Any non-null code shows the hint and hides the estimate. Code 0 means adding a point failed
     * and code 1 means the area is too large. Other codes keep the hint's previous text, and null
     * hides the hint.
     */
    private fun bindHint(code: Int?) {
        requireView().findViewById<TextView>(R.id.hint_text).visibility = if (code == null) View.GONE else View.VISIBLE
        if (code != null) {
            requireView().findViewById<TextView>(R.id.estimate_text).visibility = View.GONE
        }
        val text = when (code) {
            0 -> getString(R.string.measure_add_point_failed)
            1 -> getString(R.string.measure_area_oversize)
            else -> ""
        }
        if (text != "") {
            requireView().findViewById<TextView>(R.id.hint_text).text = text
        }
    }

    /**
     * The slice button is shown only when a block exists and flyState is not "nofly".
     */
    private fun bindNoFlyIcon(value: Block?) {
        requireView().findViewById<ImageView>(R.id.slice).visibility =
            if (flyState != "nofly" && value != null) View.VISIBLE else View.GONE
    }

    /**
     * Draws every history block as a multi-line under the key "block<i>".
     */
    private fun bindBlocks(blocks: List<List<List<LatLngAlt>>>) {
        blocks.forEachIndexed { index, block ->
            canvas.drawMultiLine("block$index", block)
        }
    }

    private fun bindFlash(value: Int?) {
        requireView().findViewById<FlashLight>(R.id.flash_light).blink()
    }

    /**
     * Redraws all geometry on a mode change, because which labels and routes appear depends on the
     * mode.
     */
    private fun bindMode(mode: EditMode) {
        updateModeViews(mode)
        vm.boundaryLive.value?.let { updateEdges(it) }
        vm.ringsLive.value?.let { updateBarriers(it) }
        vm.circlesLive.value?.let { updatePoles(it) }
    }

    /**
     * BARRIER mode swaps action_button and its text for new_ring and its text. In every other mode
     * pole_radius is visible only in POLE.
     */
    private fun updateModeViews(mode: EditMode) {
        requireView().findViewById<ImageView>(R.id.mode_switch).setImageResource(
            when (mode) {
                EditMode.CALIB -> R.drawable.measure_mode0
                EditMode.BLOCK -> R.drawable.measure_mode1
                EditMode.BARRIER -> R.drawable.middle
                EditMode.POLE -> R.drawable.measure_poles
            }
        )
        if (mode == EditMode.BARRIER) {
            requireView().findViewById<ImageView>(R.id.action_button).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.new_ring).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.action_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.new_ring_text).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.pole_radius).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.action_button).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.new_ring).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.action_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.new_ring_text).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.pole_radius).visibility =
                if (mode == EditMode.POLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Adds the device position as a point for the current mode. Nothing happens if the model is
     * full, or if the fragment is readOnly and has been reset. Voice input is switched off first
     * and switched back on only when an add fails. CALIB always accepts the point; POLE uses the
     * barrier voice prompt.
     */
    private fun handleVoiceTarget(point: LatLngAlt) {
        if (readOnly && cleared) return
        if (vm.isFull()) return
        setVoiceActive(false)
        when (vm.state.value) {
            EditMode.CALIB -> {
                EventBus.postVoiceEvent(getString(R.string.voice_calib_pt))
                vm.setCalibPoint(point)
            }
            EditMode.BLOCK -> {
                if (!vm.addBoundaryPoint(point)) {
                    setVoiceActive(true)
                } else {
                    EventBus.postVoiceEvent(getString(R.string.voice_edge_pt))
                }
            }
            EditMode.BARRIER -> {
                if (!vm.addCurrentPoint(point)) {
                    setVoiceActive(true)
                    syncConfig()
                    return
                }
                EventBus.postVoiceEvent(getString(R.string.voice_barrier_pt))
            }
            EditMode.POLE -> {
                if (!vm.addCircle(point, max(1f, config2.poleRadius).toDouble())) {
                    setVoiceActive(true)
                    syncConfig()
                    return
                }
                EventBus.postVoiceEvent(getString(R.string.voice_barrier_pt))
            }
            null -> Unit
        }
        syncConfig()
    }

    /**
     * A null boundary is drawn as empty. The view fits to the geometry only once, on the first
     * non-empty boundary.
     */
    private fun bindEdges(edges: List<LatLngAlt>?) {
        updateEdges(edges ?: emptyList())
        if (firstLoad && edges != null && edges.isNotEmpty()) {
            firstLoad = false
            canvas.fitAll()
        }
    }

    /**
     * The boundary outline is always drawn. Point labels and routes on both canvases appear only
     * in BLOCK mode.
     */
    private fun updateEdges(edges: List<LatLng2>) {
        canvas.drawHighlight("boundary", edges, false)
        if (vm.state.value != EditMode.BLOCK) return
        canvas.updateLabels(edges)
        canvas.drawRoute("edge", edges)
        droneCanvas.drawRoute(edges, true)
    }

    private fun bindBarriers(rings: List<List<LatLngAlt>>) {
        updateBarriers(rings)
    }

    /**
     * Keys follow the ring's position in the list. For rings [A, empty, B], "barrier0" is drawn,
     * "barrier1" is removed and "barrier2" is drawn, so count ends at 3.
     */
    private fun updateBarriers(rings: List<List<LatLng2>>) {
        var index = 0
        var count = 0
        rings.forEach {
            if (it.isEmpty()) {
                canvas.removeLabel("barrier${count++}")
                // When the selected ring is empty in BARRIER mode, its stale labels are cleared.
                if (index == vm.getSelectedIndex() && vm.state.value == EditMode.BARRIER) {
                    clearAll()
                }
            } else {
                // Keys are numbered over every ring, the same as index, so a key always names the
                // ring index. An empty ring leaves a gap in the "barrier" keys.
                val key = "barrier${count++}"
                // Unselected rings are drawn plain; the selected ring is highlighted and, in
                // BARRIER mode, gets point labels and a drone route.
                if (index != vm.getSelectedIndex()) {
                    canvas.drawBarrier(key, it, false)
                } else {
                    canvas.drawBarrier(key, it, true)
                    if (vm.state.value == EditMode.BARRIER) {
                        canvas.updateLabels(it)
                        droneCanvas.drawRoute(it, true)
                    }
                }
            }
            index++
        }
        // drop the groups left over from a previous, longer list
        for (i in count until barrierCount) {
            canvas.removeLabel("barrier$i")
        }
        // Stored so that the next call knows which keys beyond the new count still need removing.
        barrierCount = count
    }

    private fun bindPoles(circles: List<List<LatLngAlt>>) {
        updatePoles(circles)
    }

    /**
     * Draws each circle as "post<i>". In POLE mode the circle at the page index is highlighted and
     * labelled at its centre: with three circles and page 1, only "post1" is highlighted.
     */
    private fun updatePoles(circles: List<List<LatLngAlt>>) {
        var index = 0
        var marked = false
        circles.forEach {
            val key = "post$index"
            if (vm.state.value == EditMode.POLE) {
                // This runs for each circle, so the drone canvas ends up cleared whenever POLE
                // mode has at least one circle.
                droneCanvas.clearLabels()
                if (index != vm.getPageIndex()) {
                    canvas.drawBarrier(key, it, false)
                } else {
                    canvas.drawBarrier(key, it, true)
                    canvas.updateLabels(listOf(averagePoint(it)))
                    marked = true
                }
            } else {
                canvas.drawBarrier(key, it, false)
            }
            index++
        }
        // If no circle matched the page index, the labels left from an earlier selection are
        // removed.
        if (!marked && vm.state.value == EditMode.POLE) {
            canvas.updateLabels(emptyList())
        }
        // drop the groups left over from a previous, longer list
        for (i in index until poleCount) {
            canvas.removeLabel("post$i")
        }
        poleCount = index
    }

    private fun bindCalib(point: LatLngAlt?) {
        updateCalib(point)
    }

    /**
     * Draws the calibration point as a green "C", or removes it when the point is null. In CALIB
     * mode other labels and the edge route are cleared.
     */
    private fun updateCalib(point: LatLng2?) {
        if (point != null) {
            canvas.drawLabel("calib", point.lat, point.lng, "C", 0x7F00FF00)
        } else {
            canvas.removeLabel("calib")
        }
        if (vm.state.value == EditMode.CALIB) {
            clearAll()
            canvas.removeLabel("edge")
        }
    }

    /**
     * Enabled when areaReady is true; a null value disables the button.
     */
    private fun bindUndoEnabled(enabled: Boolean?) {
        requireView().findViewById<ImageView>(R.id.action_button).isEnabled = enabled ?: false
    }

    /**
     * Pushes the current geometry to history before clearing it, so the cleared state can still be
     * reached from history. Settings are then emptied and the cleared flag is set.
     */
    fun reset() {
        canvas.clearOverlays()
        vm.pushHistory()
        vm.clear()
        resetConfig()
        cleared = true
    }

    /**
     * As with syncConfig, stored settings are left alone when readOnly.
     */
    private fun resetConfig() {
        if (readOnly) return
        config.rings = null
        config.doubleRings = null
    }

    abstract fun onAction()

    /**
     * Reports unsaved changes. In readOnly mode a reset counts as no change.
     */
    override fun check(): Boolean {
        return if (readOnly) {
            !cleared && vm.hasChanged()
        } else {
            vm.hasChanged()
        }
    }

    /**
     * Passes every marker found at the tapped position to handleMarkers.
     */
    override fun onTap(latLng: LatLng2) {
        handleMarkers(canvas.getMarkerIdsAt(latLng))
    }

    override fun applyMode(modeIndex: Int) {
        requireView().findViewById<TextView>(R.id.title_text).text = resources.getStringArray(R.array.location_titles)[modeIndex]
    }

    /**
     * Blank text hides the info view; otherwise it is shown with the text.
     */
    override fun showInfo(info: String) {
        requireView().findViewById<TextView>(R.id.info_text).visibility = if (info.isBlank()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.info_text).text = info
    }

    /**
     * Builds the Block from the model's current geometry.
     */
    fun createBlock(name: String, type: Int, typeText: String?, options: String?): Block {
        return vm.toBlock(name, type, typeText, options)
    }

    /**
     * The first "barrier" or "post" name wins and ends the method. "barrier3" gives substring(7) =
     * "3" and selects ring 3; "post12" selects page 12. A non-numeric suffix makes toInt throw.
     */
    private fun handleMarkers(names: List<String>) {
        // marker names carry the ring or pole index after their prefix
        names.forEach {
            if (it.startsWith("barrier")) {
                vm.selectRing(it.substring(7).toInt())
                return
            }
            if (it.startsWith("post")) {
                vm.setPageIndex(it.substring(4).toInt())
                return
            }
        }
        // Only when no ring or pole marker was hit does a tap on the boundary switch the mode to
        // BLOCK.
        names.forEach {
            if (it == "boundary") {
                vm.state.value = EditMode.BLOCK
            }
        }
    }
}
