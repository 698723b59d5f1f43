package com.ixdenix.ags.view.fragment.work

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.device.PathCodec
import app.map.MapCanvas
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import app.viewmodel.AppModel
import app.viewmodel.NaviSettings
import app.viewmodel.RouteModel
import route.RoutePoint
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.FlightAutoActivity
import com.ixdenix.ags.view.activity.MapBaseActivity
import com.ixdenix.ags.view.dialog.EditNaviPointPopup
import com.ixdenix.ags.view.dialog.ParamDialog2
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.fragment.MapBaseFragment
import config.AgricultureConfig

class PlanNaviFragment : MapBaseFragment(LayoutRes.plan_navi), View.OnClickListener, MapCanvas.LayerCallback {
    private lateinit var viewModel: NaviSettings
    private val defaultSpeed = 5f
    private val defaultLevel = 5

    override fun initViews() {
        (activity as BaseActivity).setLightStatusBar(statusBarDark = false)
        canvas.onStart()
        canvas.addMarkerListener(this)
        val applyButton = requireView().findViewById<ImageView>(IdRes.applyButton)
        applyButton.setOnClickListener(this)
        val backButton = requireView().findViewById<ImageView>(IdRes.backButton)
        backButton.setOnClickListener(this)
        val waylineTypeButton = requireView().findViewById<ImageView>(IdRes.waylineTypeButton)
        waylineTypeButton.setOnClickListener(this)
        val paramsButton = requireView().findViewById<ImageView>(IdRes.paramsButton)
        paramsButton.setOnClickListener(this)
        viewModel = ViewModelProvider(this)[NaviSettings::class.java]
        // The view model keeps naviPoints across view recreation, so the plan's track is loaded
        // only when the list is empty. Otherwise unsaved edits would be overwritten.
        if (viewModel.naviPoints.isEmpty()) {
            val currentPlan = AppModel.TimeProvider.currentPlan
            viewModel.naviPoints.clear()
            viewModel.naviPoints += PathCodec.parseBreaks(currentPlan.track)
            viewModel.pointSpacing = currentPlan.width
        }
        drawTrack(viewModel.naviPoints)
    }

    override fun onMarker(marker: String) {
        showNaviPointEditor(marker)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == IdRes.backButton) {
            canvas.onPause()
        } else if (id == IdRes.applyButton) {
            submitPlan()
        } else if (id == IdRes.paramsButton) {
            showParamsDialog()
        } else if (id == IdRes.waylineTypeButton) {
            showWaylineTypePicker()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        canvas.removeMarkerListener(this)
    }

    private fun showNaviPointEditor(target: String) {
        val index = canvas.getIndexFromName(target)
        // The marker index must match the position in naviPoints, or the wrong point is edited.
        val point = viewModel.naviPoints[index]
        val label = "${index + 1}"
        // The marker is redrawn in the editing style while the popup is open, and setOnDismiss
        // restores it.
        canvas.addMarker(target, label, 2147418112, true)
        val pumpEnabled = if (point.pumpEnabled) 1 else 0
        // The popup shows naviMode 4 as 1 and every other mode as 0. Line 112 reverses this.
        val naviModeSelected = point.naviMode == 4
        // With heightType 1, fixedSpeed is shown. Otherwise speed is shown, and a zero speed shows
        // as 5f.
        val speed = if (point.heightType == 1) point.fixedSpeed else point.speed.takeIf { it != 0f } ?: defaultSpeed
        // A zero pumpTime is shown as the default level 5.
        val level = point.pumpTime.takeIf { it != 0 } ?: defaultLevel
        var heightType = point.heightType
        viewModel.pointCallback = EditNaviPointPopup.PointSettings(
            if (naviModeSelected) 1 else 0,
            speed,
            pumpEnabled,
            level,
            heightType
        )
        val anchor = requireContext()
        EditNaviPointPopup(anchor, viewModel.pointCallback).apply {
            // Edits write straight into the shared RoutePoint. A null result clears pointCallback
            // but leaves the point unchanged.
            setOnChange { pointData: EditNaviPointPopup.PointSettings? ->
                viewModel.pointCallback = pointData
                pointData?.let { settings ->
                    if (settings.naviMode == 1) {
                        point.naviMode = 4
                    } else {
                        point.naviMode = 1
                    }
                    // Fields cross over here: the popup's pumpTime goes to pointHeight, and
                    // naviPump goes to pumpTime.
                    point.pointHeight = settings.pumpTime
                    point.pumpEnabled = settings.pump == 1
                    point.pumpTime = settings.naviPump
                    point.heightType = settings.heightType
                }
            }
            setOnDismiss { canvas.addMarker(target, label, 2130755583, false) }
        }.showPopup(anchor)
    }

    private fun submitPlan() {
        // Every point is marked with status 3 before encoding, so the saved track carries that
        // status.
        for (point in viewModel.naviPoints) {
            point.status = 3
        }
        val config = AgricultureConfig(requireContext())
        val plan = Plan(
            viewModel.pointCount,
            PathCodec.toStrings(viewModel.naviPoints),
            viewModel.pointSpacing,
            config.overlap,
            config.altitude,
            config.sideLength,
            config.angle,
            AppModel.TimeProvider.block.blockId,
            null
        ).apply { localBlockId = AppModel.TimeProvider.block.localBlockId }
        AppModel.TimeProvider.savePlan(plan)
        val prvModel = ViewModelProvider(requireActivity())[RouteModel::class.java]
        // RouteModel gets points parsed back from the saved track, not the edited objects.
        val breaks = PathCodec.parseBreaks(plan.track)
        // postValue delivers to observers later, on the main thread.
        prvModel.naviPointsLive.postValue(breaks)
        (activity as FlightAutoActivity).showFragment(WorkFragment(), true)
    }

    override fun onStart() {
        super.onStart()
        (activity as MapBaseActivity).resetLayoutMode()
    }

    private fun showWaylineTypePicker() {
        val types = resources.getStringArray(ArrayRes.wayline_type)
        val dialog = SingleChoiceDialog(requireContext(), "")
        for (name in types) {
            dialog.addItem(name)
        }
        // pointCount holds the chosen wayline type index, and choosing a type resets every point.
        dialog.setCheckedIndex(viewModel.pointCount).setItemListener { index: Int, _ ->
            viewModel.pointCount = index
            toggleMode()
        }.show()
    }

    private fun toggleMode() {
        // Type 1 turns the pump off and sets mode 4. Any other type turns the pump on and sets
        // mode 1. Both overwrite per-point edits.
        if (viewModel.pointCount == 1) {
            viewModel.pointIndex = 1
            viewModel.sideCount = 0
            for (point in viewModel.naviPoints) {
                point.status = 3
                point.pumpEnabled = false
                // pointHeight is reset to 5f, the same default that is used for speed.
                point.pointHeight = defaultSpeed
                point.pumpTime = defaultLevel
                point.naviMode = 4
            }
        } else {
            viewModel.pointIndex = 0
            viewModel.sideCount = 1
            for (point in viewModel.naviPoints) {
                point.status = 3
                point.pumpEnabled = true
                point.pointHeight = defaultSpeed
                point.pumpTime = defaultLevel
                point.naviMode = 1
            }
        }
    }

    private fun showParamsDialog() {
        ParamDialog2(
            requireContext(),
            viewModel.pointIndex,
            viewModel.pointAltitude,
            viewModel.sideCount,
            viewModel.overlapPercent,
            viewModel.pointType
        ).setListener { overlapValue: Float, sideCountValue: Int, overlapPercentValue: Int, pointIndexValue: Int, heightType: Int ->
            viewModel.pointAltitude = overlapValue
            viewModel.sideCount = sideCountValue
            viewModel.overlapPercent = overlapPercentValue
            viewModel.pointIndex = pointIndexValue
            viewModel.pointType = heightType
            // Dialog values apply to every point. pointHeight changes only when heightType is 0.
            for (point in viewModel.naviPoints) {
                // A side count of exactly 1 turns the pump on.
                point.pumpEnabled = sideCountValue == 1
                point.pumpTime = overlapPercentValue
                point.heightType = heightType
                point.naviMode = if (pointIndexValue == 1) 4 else 1
                if (heightType == 0) {
                    point.pointHeight = overlapValue
                }
            }
        }.show()
    }

    private fun drawTrack(points: List<RoutePoint>) {
        canvas.drawLineWithWidth("free_navi", points, -65536)
        canvas.updateLabels(points)
        droneCanvas.setTrack(points, false)
    }
}
