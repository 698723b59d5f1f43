/*
 * Builds the route-planning screen for the current work block: it draws the block boundary and
 * barriers on the map, lets the user tune spacing, angle, radius and per-line distances, and then
 * saves the result as a plan. The tuners, dialogs, list rows and map taps all write into the
 * shared view model and call recalc. The fragment then redraws from the view model's live data for
 * hints, route points, highlighted edges, angle, completion and sample points. Label counters
 * remember how many numbered map objects were drawn, so a later shorter redraw can remove the
 * leftovers by name.
 */
package com.ixdenix.ags.view.fragment.work

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.device.PathCodec
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.PlanParam
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.FlightAutoActivity
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.dialog.RemoveNaviPopup
import com.ixdenix.ags.view.dialog.SafetyBarrierDialog
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.dialog.SmartDistanceDialog
import com.ixdenix.ags.view.fragment.MapBaseFragment
import com.ixdenix.ags.view.widget.NumberTuner1
import config.AgricultureConfig
import app.geo.CoordTransform.LatLng2
import geom.primitive.PlaneSegment
import geom.primitive.ScreenPoint
import json.ParamEncoder
import app.map.MapCanvas
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import route.RoutePoint
import ui.dpToPx
import ui.getScreenHeight
import ui.isLandscape
import app.viewmodel.AppModel
import app.viewmodel.RouteModel as PlanViewModel
import app.widget.BaseListAdapter
import app.widget.TunerWidgets
import app.widget.ValueView
import kotlin.math.abs

class PlanFragment : MapBaseFragment(LayoutRes.fragment_plan),
    View.OnClickListener,
    MapCanvas.LayerEventListener,
    MapCanvas.LayerCallback {
    /**
     * Number of "navi$i" route segments on the canvas. drawRoute and clearNaviLines use it to
     * remove segments that a shorter route no longer draws.
     */
    private var naviCount = 0
    /**
     * Number of "_center_$i" circles on the canvas, kept for the same stale-label cleanup in
     * drawCenterMarkers and clearCenterMarkers.
     */
    private var centerCount = 0
    /**
     * Count of midpoint labels from the last drawRoute, passed to the remove popup as its range
     * size.
     */
    private var connCount = 0
    /**
     * Upper bound for the draggable panel height, set in initViews to three quarters of the screen
     * height.
     */
    private var maxPanelHeight = 0
    /**
     * Tracks whether a horizontal swipe has hidden the distance list, so each swipe direction
     * changes visibility only once.
     */
    private var listVisible = true

    private lateinit var ridgeTuner: ValueView
    private lateinit var angleTuner: ValueView
    private lateinit var radiusTuner: ValueView
    private lateinit var routeAdapter: RouteAdapter
    private lateinit var viewModel: PlanViewModel
    private lateinit var blocks: List<List<LatLng2>>
    /**
     * Raw screen coordinates and panel height captured on ACTION_DOWN, so later ACTION_MOVE events
     * are measured from the start of the gesture.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var startPanelHeight = 0

    /**
     * Used in landscape: it routes to onRightTouch, where a horizontal swipe hides or shows the
     * distance list.
     */
    private val leftTouchListener = View.OnTouchListener { v: View?, event: MotionEvent? ->
        onRightTouch(v, event)
    }

    /**
     * Used in portrait: it routes to onLeftTouch, where a vertical drag resizes the plan panel.
     */
    private val rightTouchListener = View.OnTouchListener { v: View?, event: MotionEvent? ->
        onLeftTouch(v, event)
    }

    /**
     * Wires the views, loads the block geometry and binds to the activity-scoped view model. The
     * tuners, adapter and list selection are seeded from the view model, so state survives a
     * recreated view.
     */
    override fun initViews() {
        (activity as BaseActivity).setLightStatusBar(false)
        canvas.clearOverlays()

        if (isLandscape(requireContext())) {
            requireView().findViewById<ConstraintLayout>(IdRes.panel_handle).setOnTouchListener(leftTouchListener)
        } else {
            requireView().findViewById<ConstraintLayout>(IdRes.panel_handle).setOnTouchListener(rightTouchListener)
        }

        requireView().findViewById<ImageView>(IdRes.locate).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.save).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.safety_distance).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.smart_distance).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.route_type).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.save).isEnabled = false

        // blocks[0] is treated as the outer field boundary and every later path as a barrier, so
        // at least one path must exist.
        blocks = PathCodec.toPaths2D(AppModel.workBlock.boundary)
        maxPanelHeight = getScreenHeight(requireContext()) * 3 / 4
        viewModel = ViewModelProvider(requireActivity()).get(PlanViewModel::class.java)
        // These observers drive every map redraw. The listeners below only change view-model
        // fields and call recalc.
        observe(viewModel.hintLive) { updateTitle(it) }
        observe(viewModel.naviPointsLive) { updateRoute(it) }
        observe(viewModel.highlightLive) { drawEdges(it) }
        observe(viewModel.angleLive) { syncAngle(it) }
        observe(viewModel.completeLive) { onLoadingChanged(it) }
        observe(viewModel.samplePointsLive) { onBlockChanged(it) }

        canvas.addTapListener(this)
        canvas.addMarkerListener(this)
        canvas.drawHighlight("block", blocks[0], true)
        // Barrier names are numbered from 1 to match their index in blocks.
        for (i in 1..<blocks.size) {
            canvas.drawBarrier("barrier$i", blocks[i], false)
        }
        droneCanvas.drawRoute(blocks[0], true)

        ridgeTuner = requireView().findViewById(IdRes.ridge)
        ridgeTuner.setRange(1f, 15f, 0.1f, 1)
        ridgeTuner.setValueChangeListener(object : TunerWidgets.ValueChangeListener {
            override fun onValueChanged(value: Float) {
                // Recalculating only on a real change avoids a new plan each time the tuner
                // reports the value it already holds, for example when it is seeded below.
                if (value != viewModel.spacing) {
                    viewModel.spacing = value
                    viewModel.recalc()
                }
            }
        })

        angleTuner = requireView().findViewById(IdRes.angle)
        angleTuner.setRange(-90f, 90f, 1f, 0)
        angleTuner.setValueChangeListener(object : TunerWidgets.ValueChangeListener {
            override fun onValueChanged(value: Float) {
                // The angle is kept as a whole degree. If the tuner reports the same whole value
                // back after syncAngle, the check stops it from posting again and looping.
                val intValue = value.toInt()
                if (intValue != viewModel.angle) {
                    viewModel.angle = intValue
                    viewModel.angleLive.postValue(intValue)
                    viewModel.recalc(true)
                }
            }
        })

        radiusTuner = requireView().findViewById(IdRes.throw_radius)
        radiusTuner.setRange(5f, 50f, 1f, 0)
        radiusTuner.setValueChangeListener(object : TunerWidgets.ValueChangeListener {
            override fun onValueChanged(value: Float) {
                if (value != viewModel.width) {
                    viewModel.width = value
                    viewModel.recalc()
                }
            }
        })

        // The adapter is given the view model's distances list itself, so edits through ItemHolder
        // and showRadiusDialog show up after notifyDataSetChanged.
        routeAdapter = RouteAdapter(requireContext())
        routeAdapter.setItems(viewModel.distances)
        requireView().findViewById<ListView>(IdRes.distance_list).adapter = routeAdapter

        ridgeTuner.setValue(viewModel.spacing)
        angleTuner.setValue(viewModel.angle.toFloat())
        radiusTuner.setValue(viewModel.width)
        requireView().findViewById<ListView>(IdRes.distance_list).setSelection(viewModel.selectedIndex)

        updateVisibilities()
        // Clears the pending id on the shared app model once the screen is set up.
        AppModel.INSTANCE.setPendingId(null)
    }

    /**
     * A null hint hides the hint view entirely, and any other string shows it.
     */
    private fun updateTitle(content: String?) {
        if (content == null) {
            requireView().findViewById<TextView>(IdRes.hint).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(IdRes.hint).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.hint).text = content
        }
    }

    /**
     * An empty or null route clears the drawn lines. A route of more than 800 points is not drawn
     * and only raises a toast. Save is enabled only for a non-null list of at most 800 points,
     * which is the condition savePlan relies on for its non-null assertion.
     */
    private fun updateRoute(points: List<RoutePoint>?) {
        if (points.isNullOrEmpty()) {
            clearNaviLines()
        } else {
            if (points.size > 800) {
                showToast(StringRes.too_many_points)
            } else {
                drawRoute(points)
            }
        }
        requireView().findViewById<ImageView>(IdRes.save).isEnabled =
            points != null && points.size <= 800
    }

    private fun drawEdges(edges: List<RoutePoint>?) {
        if (edges != null) {
            canvas.drawColoredLine("edge", edges, Color.parseColor("#FEA85B"), 10f)
        }
    }

    /**
     * Called from angleLive. The value is asserted non-null because the listener above only posts
     * whole numbers.
     */
    private fun syncAngle(angle: Int?) {
        angleTuner.setValue(angle!!.toFloat())
    }

    /**
     * A false completion value is shown as a failed plan, and a true value does nothing here.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (!loading!!) {
            showToast(StringRes.plan_failed)
        }
    }

    private fun onBlockChanged(points: List<LatLng2>?) {
        if (points == null) {
            clearCenterMarkers()
        } else {
            drawCenterMarkers(points)
        }
    }

    /**
     * Draws the whole route as a thin yellow "conn" line. It then splits the route at break points
     * into thicker segments that alternate red and blue, starting with red. For example, break
     * points at positions 3 and 7 in a 10-point route give navi0 red (points 0–3), navi1 blue
     * (4–7) and a trailing navi2 red (8–9). It finally places the labels that showRemovePopup
     * later counts.
     */
    private fun drawRoute(route: List<RoutePoint>) {
        canvas.drawColoredLine("conn", route, Color.YELLOW, 2f)

        var green = false
        val segment = ArrayList<RoutePoint>()
        var segIndex = 0

        // The break point is included in the segment it closes, and the next segment starts after
        // it.
        for (j in route) {
            segment.add(j)
            if (j.isBreakPoint) {
                val color = if (green) Color.BLUE else Color.RED
                green = !green
                canvas.drawColoredLine("navi$segIndex", segment, color, 6f)
                segIndex++
                segment.clear()
            }
        }

        if (!segment.isEmpty()) {
            val color = if (green) Color.BLUE else Color.RED
            canvas.drawColoredLine("navi$segIndex", segment, color, 6f)
            segIndex++
        }

        // Removes segments left over from a longer previous route, for example navi3 and navi4
        // when the count drops from 5 to 3.
        if (segIndex < naviCount) {
            for (j in segIndex until naviCount) {
                canvas.removeLabel("navi$j")
            }
        }

        naviCount = segIndex

        val center = ArrayList<LatLng2>()
        // Outside mode 1 every active point, meaning one with segmentId > 0, gets a label at its
        // own position.
        if (viewModel.mode != 1) {
            for (point in route) {
                if (point.segmentId > 0) {
                    center.add(point)
                }
            }
        } else {
            var i = 0
            var lastActive = false

            // Label the midpoint between each active point and the one after it
            for (point in route) {
                i++
                if (point.segmentId > 0) {
                    // The flag flips at each active point, so a midpoint is added from the first
                    // active point up to the second, from the third up to the fourth, and so on.
                    // route[i] is the point after the current one because i was already
                    // incremented.
                    lastActive = !lastActive
                }
                if (lastActive) {
                    val next = route[i]
                    center.add(LatLng2((point.lat + next.lat) / 2.0, (point.lng + next.lng) / 2.0))
                }
            }
        }

        canvas.updateLabels(center)
        // connCount matches the number of labels, which is the range that RemoveNaviPopup
        // receives.
        connCount = center.size
    }

    /**
     * Selecting the same row again does nothing. A new row redraws the indicator, scrolls the list
     * to it and recalculates the plan.
     */
    private fun selectPosition(position: Int) {
        if (viewModel.selectedIndex != position) {
            viewModel.selectedIndex = position
            routeAdapter.notifyDataSetChanged()
            requireView().findViewById<ListView>(IdRes.distance_list).smoothScrollToPosition(position)
            viewModel.recalc()
        }
    }

    private fun showRouteTypeDialog() {
        val items = resources.getStringArray(ArrayRes.route_type)
        SingleChoiceDialog(requireContext(), "")
            .apply {
                for (item in items) {
                    addItem(item)
                }
            }
            .setCheckedIndex(viewModel.mode)
            .setItemListener { which: Int, _ ->
                viewModel.mode = which
                updateVisibilities()
                viewModel.recalc()
            }
            .show()
    }

    private fun showRadiusDialog() {
        // Starts from the current offset. On change it rebuilds the lines for all blocks with the
        // new radius and the configured line count, then sets every per-line distance to the
        // single navi value.
        SafetyBarrierDialog(
            requireContext(),
            viewModel.offset
        )
            .setOnChange { navi: Float, radius: Float ->
                viewModel.updateLines(
                    blocks,
                    radius,
                    AgricultureConfig(requireContext()).lineCount
                )
                for (i in 0 until viewModel.distances.size) {
                    viewModel.distances[i] = navi
                }
                routeAdapter.notifyDataSetChanged()
                viewModel.recalc()
            }
            .show()
    }

    private fun showSpeedDialog() {
        SmartDistanceDialog(requireContext())
            .setOnChange { range: Int ->
                viewModel.range = range
            }
            .show()
    }

    /**
     * A marker tap opens the remove popup for the label with that name.
     */
    override fun onMarker(title: String) {
        showRemovePopup(title)
    }

    /**
     * Shows the selected label as a semi-transparent red marker with its one-based number, then
     * opens a popup over the label index range. Nothing happens until route points have been
     * computed.
     */
    private fun showRemovePopup(drawName: String) {
        val points = viewModel.naviPointsLive.getValue()
        if (points != null) {
            val index = canvas.getIndexFromName(drawName)
            val index2 = (index + 1).toString()
            // semi-transparent red
            canvas.addMarker(drawName, index2, 0x7FFF0000, true)

            val way = viewModel.mode == 0 ||
                viewModel.mode == 2 || viewModel.mode == 3

            val popup = RemoveNaviPopup(if (way) 0 else 1, index, connCount)

            // Mode 1 counts only every other segment point, matching the midpoint labels in
            // drawRoute. Modes 0, 2 and 3 count every segment point.
            popup.setRangeListener { start, end ->
                if (viewModel.mode == 1) {
                    setSelectedRangeAlternating(points, start, end)
                } else {
                    setSelectedRange(points, start, end)
                }
            }
            popup.setDismissListener(ApplyAction(this.canvas, drawName, index2))
            popup.show(requireContext())
        }
    }

    /**
     * Walks the active points in route order, numbering them from 0, and collects the segment ids
     * whose number falls in [fromIndex, toIndex]. It stops early once past toIndex. For example,
     * active ids 7, 8, 9, 10 with range 1..2 give [8, 9].
     */
    private fun setSelectedRange(path: List<RoutePoint>, fromIndex: Int, toIndex: Int) {
        val selected = ArrayList<Int>()
        var index = 0
        for (k in path) {
            if (k.segmentId > 0) {
                if (fromIndex <= index && index <= toIndex) {
                    selected.add(k.segmentId)
                } else if (index > toIndex) {
                    break
                }
                index++
            }
        }
        viewModel.onLinesChanged(selected)
    }

    /**
     * Numbers only the 1st, 3rd, 5th and later active points. With active ids 7, 8, 9, 10, id 7 is
     * number 0 and id 9 is number 1, so range 1..1 gives [9]. The result goes to the navi variant
     * of the line update.
     */
    private fun setSelectedRangeAlternating(
        path: List<RoutePoint>,
        fromIndex: Int,
        toIndex: Int
    ) {
        val selected = ArrayList<Int>()
        var state = false
        var index = 0
        for (p in path) {
            if (p.segmentId > 0) {
                state = !state
                if (state) {
                    if (fromIndex <= index && index <= toIndex) {
                        selected.add(p.segmentId)
                    } else if (index > toIndex) {
                        break
                    }
                    index++
                }
            }
        }
        viewModel.onLinesChangedWithNavi(selected)
    }


    /**
     * A tap near a boundary edge selects that edge's row in the distance list. Any other tap is
     * passed to the view model as a point.
     */
    override fun onTap(location: LatLng2) {
        val route = findNearestIndex(location)
        if (route >= 0) {
            selectPosition(route)
        } else {
            viewModel.onPointSelected(location)
        }
    }

    /**
     * Removes every segment and the yellow connector, then tells the user there is no route.
     */
    private fun clearNaviLines() {
        for (i in 0..<naviCount) {
            canvas.removeLabel("navi$i")
        }
        naviCount = 0
        canvas.removeLabel("conn")
        showToast(StringRes.no_route)
    }

    private fun clearCenterMarkers() {
        for (i in 0..<centerCount) {
            canvas.removeLabel("_center_$i")
        }
        centerCount = 0
    }

    /**
     * Draws or replaces one circle per point under fixed names, then removes the circles left over
     * from a longer previous list.
     */
    private fun drawCenterMarkers(points: List<LatLng2>) {
        var index = 0
        for (ll in points) {
            canvas.drawCircle(
                "_center_$index",
                ll.lat, ll.lng, DrawableIds.center_marker, 110
            )
            index++
        }
        if (points.size < centerCount) {
            for (i in points.size..<centerCount) {
                canvas.removeLabel("_center_$i")
            }
        }
        centerCount = points.size
    }

    /**
     * Compares in screen pixels, with a 15 dp tolerance, so the hit area stays the same size at
     * any zoom. The boundary order is reversed when mileage is not ready, so the edge numbering
     * follows that order. The result is the index of the edge's starting vertex, or -1 when no
     * edge is close.
     */
    private fun findNearestIndex(location: LatLng2): Int {
        val radius = requireContext().dpToPx(15f).toDouble()
        val tap: ScreenPoint = canvas.createPoint(location.lat, location.lng)
        val points = ArrayList<LatLng2>()
        points.addAll(blocks[0])
        if (!viewModel.isMileageReady) {
            points.reverse()
        }
        val lastItem = points.last()
        // Starting from the last point makes the first segment tested the closing edge from the
        // last vertex back to points[0].
        var last: ScreenPoint = canvas.createPoint(lastItem.lat, lastItem.lng)

        // Find the boundary edge close to the tapped position
        var index = 0
        for (point in points) {
            val pt: ScreenPoint = canvas.createPoint(point.lat, point.lng)
            val segment = PlaneSegment(last, pt)
            if (segment.distanceTo(tap) < radius) {
                // The edge tested at index k runs from points[k-1] to points[k], so its start is
                // k-1. The closing edge at index 0 starts at the last vertex. With 4 points, a tap
                // on the edge from points[1] to points[2] returns 1, and a tap on the closing edge
                // returns 3.
                return if (index == 0) points.size - 1 else index - 1
            }

            index++
            last = pt
        }
        return -1
    }

    /**
     * Turns the current route into a Plan and opens the work screen. It assumes naviPointsLive is
     * non-null, which updateRoute guarantees by enabling save only for a non-null route.
     */
    private fun savePlan() {
        val points = viewModel.naviPointsLive.getValue()!!
        val uniqueRoute = dedupeRoutePoints(points)
        var spacing = viewModel.spacing
        // Maps the planning mode to the stored kind: 0 becomes 1, 1 becomes 0, 3 becomes 5, and
        // any other mode becomes 4. Mode 3 also replaces the spacing with scale × width, for
        // example 0.8 × 20 = 16, and writes that spacing into every point's distance.
        val kind = when (viewModel.mode) {
            0 -> 1
            1 -> 0
            3 -> {
                spacing = (viewModel.scale * viewModel.width).toFloat()
                for (point in uniqueRoute) {
                    point.distance = spacing
                }
                5
            }
            else -> 4
        }
        for (point in uniqueRoute) {
            point.kind = kind
        }
        val config = AgricultureConfig(requireContext())
        val transformedRoute = uniqueRoute
        val route = PathCodec.toStrings(transformedRoute)
        val altitude = config.flightHeight
        val span = config.swath
        val speed = config.speed
        val flow = config.spray
        // The encoded PlanParam keeps the tuner state, including the selected row, angle, width,
        // mode, offset and per-line distances, next to the route itself.
        val plan = Plan(
            kind,
            route,
            spacing,
            altitude,
            span,
            speed,
            flow,
            AppModel.workBlock.blockId,
            ParamEncoder().encode(
                PlanParam(
                    viewModel.selectedIndex,
                    spacing,
                    viewModel.angle,
                    viewModel.width,
                    viewModel.mode,
                    viewModel.offset,
                    viewModel.distances.toTypedArray()
                )
            )
        )
        // The plan is handed to the next fragment through the shared app model, not through
        // arguments.
        plan.setLocalBlockId(AppModel.workBlock.localBlockId)
        AppModel.workPlan = plan
        (activity as FlightAutoActivity).showFragment(WorkFragment(), true)
    }

    /**
     * Resizes the plan panel while the handle is dragged. Dragging up makes rawY smaller, so the
     * panel grows. For example, a start height of 600 and a drag of 100 px upward gives 700. The
     * result is clamped between the handle's own height and maxPanelHeight. It returns true so the
     * handle keeps getting the rest of the gesture.
     */
    private fun onLeftTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return true
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchStartY = event.rawY
            startPanelHeight = requireView().findViewById<LinearLayout>(IdRes.plan_panel).measuredHeight
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val deltaY = (event.rawY - touchStartY).toInt()
            var newHeight = startPanelHeight - deltaY
            if (newHeight < requireView().findViewById<ConstraintLayout>(IdRes.panel_handle).measuredHeight) {
                newHeight = requireView().findViewById<ConstraintLayout>(IdRes.panel_handle).measuredHeight
            } else if (newHeight > maxPanelHeight) {
                newHeight = maxPanelHeight
            }
            val lp = requireView().findViewById<LinearLayout>(IdRes.plan_panel).layoutParams
            lp.height = newHeight
            requireView().findViewById<LinearLayout>(IdRes.plan_panel).layoutParams = lp
        }
        return true
    }

    /**
     * A horizontal swipe of more than 50 px to the left hides the distance list, and one of more
     * than 50 px to the right shows it again. The distance is measured from the ACTION_DOWN
     * position.
     */
    private fun onRightTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return true
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchStartX = event.rawX
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val dx = event.rawX - touchStartX
            if (dx < -50) {
                if (listVisible) {
                    requireView().findViewById<ListView>(IdRes.distance_list).visibility = View.GONE
                    listVisible = false
                }
            } else if (dx > 50 && !listVisible) {
                requireView().findViewById<ListView>(IdRes.distance_list).visibility = View.VISIBLE
                listVisible = true
            }
        }
        return true
    }

    /**
     * Mode 2 hides the whole panel and returns early. Otherwise ridge and angle show only in mode
     * 0, the radius shows only in mode 3, and the distance list shows in modes 0, 1 and 3.
     */
    private fun updateVisibilities() {
        if (viewModel.mode == 2) {
            requireView().findViewById<LinearLayout>(IdRes.plan_panel).visibility = View.GONE
            return
        }

        requireView().findViewById<LinearLayout>(IdRes.plan_panel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(IdRes.ridge_label).visibility =
            if (viewModel.mode == 0) View.VISIBLE else View.GONE
        requireView().findViewById<ValueView>(IdRes.ridge).visibility =
            if (viewModel.mode == 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(IdRes.angle_label).visibility =
            if (viewModel.mode == 0) View.VISIBLE else View.GONE
        requireView().findViewById<ValueView>(IdRes.angle).visibility =
            if (viewModel.mode == 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(IdRes.radius_label).visibility =
            if (viewModel.mode == 3) View.VISIBLE else View.GONE
        requireView().findViewById<ValueView>(IdRes.throw_radius).visibility =
            if (viewModel.mode == 3) View.VISIBLE else View.GONE
        var visibility = View.GONE
        if (viewModel.mode == 0 || viewModel.mode == 1 || viewModel.mode == 3) {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ListView>(IdRes.distance_list).visibility = visibility
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.locate -> canvas.fitAll()
            IdRes.safety_distance -> showRadiusDialog()
            IdRes.smart_distance -> showSpeedDialog()
            IdRes.route_type -> showRouteTypeDialog()
            IdRes.save -> savePlan()
        }
    }

    /**
     * Removes the listeners that initViews added, so the shared canvas does not call back into a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        canvas.removeTapListener(this)
        canvas.removeMarkerListener(this)
    }

    override fun onStart() {
        super.onStart()
        (activity as MapBaseActivity).resetLayoutMode()
    }

    // Collapses pairs of consecutive points that share the same position
    private fun dedupeRoutePoints(points: List<RoutePoint>): MutableList<RoutePoint> {
        val unique = ArrayList<RoutePoint>()
        var i = 0
        while (i < points.size) {
            val p: RoutePoint
            if (i == points.size - 1) {
                p = points[i]
            } else {
                val current = points[i]
                val next = points[i + 1]
                // Two points count as the same when both latitude and longitude differ by at most
                // 0.000001. The later point of the pair is kept and the pair index is skipped. For
                // example, A, A', B gives A', B. A run of three matching points is handled in
                // pairs, so it gives two points and not one.
                if (!(abs(current.lat - next.lat) > 0.000001) && !(abs(current.lng - next.lng) > 0.000001)) {
                    p = next
                    i++
                } else {
                    p = current
                }
            }
            unique.add(p)
            i++
        }
        return unique
    }

    /**
     * Holds one distance row. The tuner edits that line's distance in the view model, and a tap on
     * the label selects the line.
     */
    private inner class ItemHolder(v: View) :
        TunerWidgets.ValueChangeListener,
        View.OnClickListener {
        val labelView: TextView = v.findViewById<TextView>(IdRes.item_label)
        val tuner: NumberTuner1 = v.findViewById<NumberTuner1>(IdRes.item_tuner)
        val dividerView: View = v.findViewById<View>(IdRes.item_indicator)
        /**
         * Set on every bind, because the adapter reuses holders for different rows.
         */
        var position: Int = 0

        init {
            labelView.setOnClickListener(this)
            tuner.setRange(0.0f, 20.0f, 0.5f, 1)
            tuner.setValueChangeListener(this)
        }

        override fun onValueChanged(value: Float) {
            viewModel.distances[position] = value
            viewModel.recalc()
        }

        override fun onClick(v: View?) {
            selectPosition(position)
        }
    }

    private inner class RouteAdapter(context: Context) :
        BaseListAdapter<Float, ItemHolder>(
            context,
            LayoutRes.item_plan_distance,
            emptyList()
        ) {
        /**
         * Creates a holder for each new row view. The adapter then fills it through bindView.
         */
        override fun createViewHolder(v: View): ItemHolder {
            return ItemHolder(v)
        }

        /**
         * Labels are shown one-based, and the indicator is shown only on the row that matches the
         * view model's selectedIndex.
         */
        override fun bindView(item: Float, index: Int, holder: ItemHolder) {
            holder.position = index
            holder.labelView.text = getString(StringRes.line_index, index + 1)
            holder.tuner.setValue(item)
            holder.dividerView.visibility =
                if (index == viewModel.selectedIndex) View.VISIBLE else View.INVISIBLE
        }
    }
}
