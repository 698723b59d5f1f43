/*
 * Lets the user edit the navigation points of the current work plan on the map and then submit
 * them as a new plan. On first view creation the points are decoded from AppModel.workPlan's track
 * into the fragment-scoped NaviSettings view model, so edits made here persist while that view
 * model lives. Tapping a marker opens a popup that writes its settings back into that one point.
 * The wayline-type picker and the params dialog rewrite fields on every point at once. Applying
 * builds a Plan from view-model state and stored config, publishes it to AppModel and to the
 * activity-scoped RouteModel, and switches to WorkFragment.
 */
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
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.dialog.EditNaviPointPopup
import com.ixdenix.ags.view.dialog.ParamDialog2
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.fragment.MapBaseFragment
import config.AgricultureConfig

class PlanNaviFragment : MapBaseFragment(LayoutRes.plan_navi), View.OnClickListener, MapCanvas.LayerCallback {
    private lateinit var viewModel: NaviSettings
    /**
     * Shown in the point editor when a point's speed is 0 and its height type is not 1; toggleMode
     * also writes it into every point's height.
     */
    private val defaultSpeed = 5f
    /**
     * Shown in the point editor when a point's wpParam is 0, and written into every point's
     * wpParam by toggleMode.
     */
    private val defaultLevel = 5

    override fun initViews() {
        (activity as BaseActivity).setLightStatusBar(false)
        canvas.clearOverlays()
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
        // Loads from the plan only when the view model holds no points, so a recreated view keeps
        // the points already being edited.
        if (viewModel.naviPoints.isEmpty()) {
            val currentPlan = AppModel.workPlan
            viewModel.naviPoints.clear()
            viewModel.naviPoints += PathCodec.parseBreaks(currentPlan.track)
            // The plan's width is kept here and passed back into the Plan built on submit.
            viewModel.pointSpacing = currentPlan.width
        }
        drawTrack(viewModel.naviPoints)
    }

    /**
     * The marker name is mapped back to a list index, so marker names must match the order of
     * naviPoints.
     */
    override fun onMarker(marker: String) {
        showNaviPointEditor(marker)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == IdRes.backButton) {
            // The back button does not leave the fragment; it only refits the map to show
            // everything drawn.
            canvas.fitAll()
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
        val point = viewModel.naviPoints[index]
        // Markers are labelled from 1, so index 0 shows "1".
        val label = "${index + 1}"
        // The marker is redrawn with different arguments while the popup is open, and the dismiss
        // handler redraws it with the values ApplyAction also uses.
        canvas.addMarker(target, label, 2147418112, true)
        val pumpEnabled = if (point.isEdge) 1 else 0
        val naviModeSelected = point.mission == 4
        // For example, with speed 0 the editor shows 0 when heightType is 1 and 5 otherwise.
        val speed = if (point.heightType == 1) point.speed else point.speed.takeIf { it != 0f } ?: defaultSpeed
        val level = point.wpParam.takeIf { it != 0 } ?: defaultLevel
        var heightType = point.heightType
        // The popup is seeded from this object and replaces it on every change, so the view model
        // always holds the last settings shown.
        viewModel.pointCallback = EditNaviPointPopup.PointSettings(
            if (naviModeSelected) 1 else 0,
            speed,
            pumpEnabled,
            level,
            heightType
        )
        val anchor = requireContext()
        EditNaviPointPopup(anchor, viewModel.pointCallback).apply {
            setOnChange { pointData: EditNaviPointPopup.PointSettings? ->
                viewModel.pointCallback = pointData
                // A null result is stored in the view model but leaves the point unchanged.
                pointData?.let { settings ->
                    if (settings.naviPump == 1) {
                        // Only mission 4 reads back as the navi-mode switch, so any other mission
                        // value becomes 1 once the popup reports a change.
                        point.mission = 4
                    } else {
                        point.mission = 1
                    }
                    // Each field goes back where the popup was filled from: its pointHeight is the
                    // speed shown, its pumpTime the level.
                    point.speed = settings.pointHeight
                    point.isEdge = settings.pump == 1
                    point.wpParam = settings.pumpTime
                    point.heightType = settings.heightType
                }
            }
            setOnDismiss { canvas.addMarker(target, label, 2130755583, false) }
        }.showPopup(anchor)
    }

    private fun submitPlan() {
        for (point in viewModel.naviPoints) {
            // Every point gets code 3 before the points are serialized into the track.
            point.code = 3
        }
        val config = AgricultureConfig(requireContext())
        val plan = Plan(
            viewModel.pointCount,
            PathCodec.toStrings(viewModel.naviPoints),
            viewModel.pointSpacing,
            config.flightHeight,
            config.speed,
            config.flowRate,
            config.spray,
            AppModel.workBlock.blockId,
            null
        ).apply { localBlockId = AppModel.workBlock.localBlockId }
        AppModel.workPlan = plan
        // The RouteModel is scoped to the activity, so other fragments of the same activity can
        // share it.
        val prvModel = ViewModelProvider(requireActivity())[RouteModel::class.java]
        // The points are posted as decoded from the new plan's track, not as the list edited here.
        val breaks = PathCodec.parseBreaks(plan.track)
        prvModel.naviPointsLive.postValue(breaks)
        (activity as FlightAutoActivity).showFragment(WorkFragment(), true)
    }

    override fun onStart() {
        super.onStart()
        (activity as MapBaseActivity).resetLayoutMode()
    }

    private fun showWaylineTypePicker() {
        val types = resources.getStringArray(ArrayRes.wayline_type)
        // pointCount is used as the checked index into the wayline_type array.
        val dialog = SingleChoiceDialog(requireContext(), "")
        for (name in types) {
            dialog.addItem(name)
        }
        dialog.setCheckedIndex(viewModel.pointCount).setItemListener { index: Int, _ ->
            viewModel.pointCount = index
            toggleMode()
        }.show()
    }

    private fun toggleMode() {
        // pointIndex and sideCount are set to match the points: the params dialog maps pointIndex
        // 1 to mission 4 and sideCount 1 to isEdge true, and toggleMode does the same.
        if (viewModel.pointCount == 1) {
            viewModel.pointIndex = 1
            viewModel.sideCount = 0
            for (point in viewModel.naviPoints) {
                point.code = 3
                point.isEdge = false
                point.height = defaultSpeed
                point.wpParam = defaultLevel
                point.mission = 4
            }
        } else {
            viewModel.pointIndex = 0
            viewModel.sideCount = 1
            for (point in viewModel.naviPoints) {
                point.code = 3
                point.isEdge = true
                point.height = defaultSpeed
                point.wpParam = defaultLevel
                point.mission = 1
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
            // These values overwrite whatever the per-point popup set on each point.
            for (point in viewModel.naviPoints) {
                point.isEdge = sideCountValue == 1
                point.wpParam = overlapPercentValue
                point.heightType = heightType
                point.mission = if (pointIndexValue == 1) 4 else 1
                // When heightType is not 0, each point keeps its own height.
                if (heightType == 0) {
                    point.height = overlapValue
                }
            }
        }.show()
    }

    private fun drawTrack(points: List<RoutePoint>) {
        MapCanvas.drawLineWithDefaults(canvas, "free_navi", points, -65536, 0f, 8, null)
        canvas.updateLabels(points)
        // The same points are drawn on the canvas line, on its labels and on droneCanvas.
        droneCanvas.drawRoute(points, false)
    }
}
