/*
 * Runs the flight work screen: it loads the stored work plan and block, draws the route, boundary
 * and barriers on the map, and keeps the status and info panels updated from the drone's live
 * data. Route geometry lives in workTrack, which is parsed from AppModel.workPlan.track and can be
 * shifted by an accumulated lat/lng offset before it is written back to the plan. The route is
 * uploaded with startRoute. The upload result comes back to onResultReceived, which reads
 * pendingAction to choose a follow-up. Breakpoints are picked from the nearest route edge or from
 * a count, then packed into BkRecord values and sent to the drone. initViews must run before any
 * handler here, because it fills the lateinit fields that every other method reads.
 */
package com.ixdenix.ags.view.fragment.work

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import telemetry.ByteUtil.checksum16 as checksum
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.FlightAutoActivity
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.activity.SettingActivity
import com.ixdenix.ags.view.dialog.AddBreakPointPopup
import com.ixdenix.ags.view.dialog.AgricultureParamDialog
import com.ixdenix.ags.view.dialog.ConfirmDialog
import com.ixdenix.ags.view.dialog.MessageListDialog
import com.ixdenix.ags.view.dialog.NaviPopup
import com.ixdenix.ags.view.dialog.PanelSwitcher
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.dialog.SwitchDialog
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.MapBaseFragment
import com.ixdenix.ags.view.widget.RadarView
import com.ixdenix.ags.viewmodel.task.CalibrationTask as CalibrateTask
import com.ixdenix.ags.viewmodel.task.NaviTask as RouteTask
import com.ixdenix.api.widget.BatteryView
import com.ixdenix.api.widget.FlashLight
import com.ixdenix.api.widget.SignalView
import app.link.AppConfig
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.LatLngAlt
import app.geo.CoordTransform.PixelProjector
import app.geo.ExifReader
import geom.primitive.PlaneSegment
import json.ParamEncoder as JsonFormatter
import app.map.MapCanvas
import config.AgricultureConfig
import settings.AppSettings
import device.protocol.BkRecord
import device.protocol.IntValue
import device.protocol.ShortArrayPair
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import route.Track as Measurement
import route.RoutePoint
import ui.FormatUtils
import ui.isLandscape
import app.device.EventBus
import app.device.LogCenter
import app.device.PathCodec
import app.device.StatusTextFormatter.StatusPanel
import app.device.formatDuration
import app.device.formatEstimate
import app.device.runTask
import app.viewmodel.AppModel
import app.viewmodel.QxManager
import app.viewmodel.RouteModel

/**
 * 作业 Fragment
 *
 * 负责飞行作业页面：
 * - 航线轨迹绘制与偏移
 * - 状态面板与信息面板刷新
 * - 作业参数设置与下发
 * - 起飞 / 返航 / 降落 / 开始 等操作按钮响应
 * - 断点设置
 * - 照片上传
 */
class WorkFragment : MapBaseFragment(LayoutRes.fragment_work), View.OnClickListener,
    MapCanvas.LayerListener {

    /** 为每架飞机持有绘制完成航线的观察者 */
    private inner class PointObserver(@Suppress("UNUSED_PARAMETER") id: Int) {
        /**
         * Draws any completion point list it receives as the green "completion" line; the id given
         * to the constructor is not kept.
         */
        val observer = Observer<List<LatLng2>> {
            drawCompletion(it)
        }
    }

    /**
     * Created in initViews over adapterItems, so updateAdapter must not run before initViews.
     */
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Backing list of the log adapter; updateAdapter replaces its contents in place so the adapter
     * keeps the same list instance.
     */
    private val adapterItems = ArrayList<String>()
    /**
     * First log line present when the fragment is constructed, or empty when there is none.
     * setListVisible refuses to open the hidden list for this tag, so an unchanged first log line
     * does not pop the list open.
     */
    private val initialTag: String = LogCenter.instance.getLogLiveData().value?.firstOrNull() ?: ""
    /**
     * Registered with observeForever2 in initViews and removed in onDestroyView; values that are
     * not Sortie are ignored by showSortieInfo.
     */
    private val sortieObserver = Observer<Any> { showSortieInfo(it) }
    private lateinit var panel: StatusPanel
    private var droneLatLng: LatLng2? = null
    /**
     * Paths from the work block boundary: index 0 is drawn as the outer area and the route, and
     * indices 1 and up are drawn as barriers.
     */
    private lateinit var block: List<List<LatLng2>>
    /**
     * Current, possibly offset, route points used for drawing, breakpoint building and
     * nearest-edge search; it is replaced as a whole, never edited in place.
     */
    internal lateinit var workTrack: List<RoutePoint>
    /**
     * Index of the breakpoint last received on bkLive, or -1 when none is pending.
     */
    private var selectedBreak = -1
    /**
     * Tracks the last reported engine state; confirmEngine sends its inverse.
     */
    internal var engineIsStart = false
    /**
     * Checksum of the plan track strings, computed once in initViews. It stays -1 before that and
     * is not recomputed when shiftTrack rewrites the plan track.
     */
    private var trackCrc = -1
    /**
     * Sent with setGraphId when an upload result arrives while pendingAction is "spray".
     */
    private var sprayFlags = "10010"
    /**
     * Latitude and longitude offsets committed through shiftTrack. applyOffset adds them, plus any
     * extra delta, to the stored plan track.
     */
    private var accumDx = 0.0
    private var accumDy = 0.0
    /**
     * Mirrors the visibility of the log ListView so setListVisible can skip calls that change
     * nothing.
     */
    private var listVisible = false
    /**
     * Working copies of the plan parameters. buildMeasurement and breakpoints use them, and the
     * parameter dialog updates them.
     */
    private var planHeight = 0.0f
    private var planSpeed = 0.0f
    private var planDrug = 0.0f
    private var planDrugFix = 0.0f
    /**
     * Latest value from shortArrayLive, handed to the status panel on every IMU update.
     */
    private var pairs: ShortArrayPair? = null
    private lateinit var info: PanelSwitcher
    /**
     * Obtained from the activity's ViewModelProvider in initViews, so it is shared with other
     * users of that activity; its density holds the 1-based breakpoint count.
     */
    internal lateinit var vm: RouteModel
    internal lateinit var config: AgricultureConfig
    /**
     * Ids of drones whose completion line is already observed, so bindDrones subscribes each id
     * once even when droneIdsLive repeats it.
     */
    private val subscribedIds = LinkedHashSet<Int>()
    /**
     * Names the follow-up for the next upload result; onResultReceived clears it after every
     * result.
     */
    private var pendingAction = ""

    /**
     * 显示架次信息
     *
     * 从架次对象中提取编号、面积、飞行时间、用量等数据，
     * 以消息列表对话框形式展示
     */
    private fun showSortieInfo(value: Any?) {
        // The fourth row depends on the value read at index 42. Any value other than 13 shows the
        // drug amount with one decimal, and 13 shows the drone's spray count. With no track data,
        // the value defaults to 0 and the drug row is shown.
        if (value is Sortie) {
            val type = AppModel.INSTANCE.trackLive.value?.getIndex(42) ?: 0
            val items = listOf(
                getString(StringRes.sortie_id) to value.id,
                getString(StringRes.sortie_area) to formatEstimate(requireContext(), value.area),
                getString(StringRes.sortie_time) to formatDuration(value.flightime.toLong(), true),
                if (type != 13) {
                    getString(StringRes.sortie_drug) to FormatUtils.formatDecimal(value.drug, 1)
                } else {
                    getString(StringRes.sortie_count) to (AppModel.getDrone()?.getSprayCount() ?: 0).toString()
                }
            )
            MessageListDialog(requireContext(), getString(StringRes.sortie_info), items).show()
        }
    }

    /**
     * Resets sortie and mode on the drone, then uploads the route. The task gets the ack position
     * when one exists, else null, together with the measurement built from the current fields.
     * Returns without doing anything when no drone is connected.
     */
    internal fun startRoute() {
        val drone = AppModel.getDrone() ?: return
        drone.resetSortie()
        // The action tag is set before the upload starts, so onResultReceived knows which follow-up
        // to run.
        pendingAction = "route"
        drone.resetMode()
        val task = RouteTask(drone, AppModel.workPlan.routeMode)
        val ack = drone.getAckData().value
        // The ack fields go into LatLngAlt in the order valueZ, valueX, valueY.
        val pos = if (ack != null) LatLngAlt(ack.valueZ, ack.valueX, ack.valueY) else null
        task.bindTrack(pos, buildMeasurement())
        runTask(task)
    }

    /**
     * Packs the offset workTrack and the current plan values into one Measurement. The checksum is
     * the one fixed in initViews, not one taken from workTrack.
     */
    internal fun buildMeasurement(): Measurement {
        // A height of exactly 0 is sent as 3.0. For example, planHeight 0 gives h = 3.0, and
        // planHeight 2.5 stays 2.5.
        val h = if (planHeight == 0f) 3.0f else planHeight
        return Measurement(workTrack, h, planSpeed, AppModel.workPlan.width, planDrug, planDrugFix, trackCrc, AppModel.workBlock.blockType)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateAdapter(items: List<String>) {
        adapterItems.clear()
        adapterItems.addAll(items)
        adapter.notifyDataSetChanged()
        // Only a non-empty log can open the list. The first line is the tag, so a log whose first
        // line still equals initialTag keeps the list hidden.
        if (items.isNotEmpty()) {
            setListVisible(true, items[0])
        }
    }

    private fun setListVisible(show: Boolean, tag: String) {
        // No-op when the requested state matches the current one.
        if (show == listVisible) return
        // Blocks opening, but not closing, for the initial tag. For example, if initialTag is "A",
        // an update starting with "A" stays hidden, while one starting with "B" shows the list.
        if (!listVisible && tag == initialTag) return
        listVisible = show
        requireView().findViewById<ListView>(IdRes.lvLog).visibility =
            if (listVisible) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the engine icon and its label together.
     */
    private fun setEngineIconVisible(show: Boolean) {
        requireView().findViewById<ImageView>(IdRes.ivEngine).visibility =
            if (show) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(IdRes.tvEngine).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun confirmEngine() {
        val msg = if (engineIsStart) StringRes.engine_stop_confirm else StringRes.engine_start_confirm
        // OK sends setEnabled with the inverse of engineIsStart. engineIsStart itself changes only
        // when multiLive reports a new state to updateEngineButton.
        TextDialog(requireContext(), getString(msg))
            .setOnOk { AppModel.getDrone()?.setEnabled(!engineIsStart) }.show()
    }

    /** 按累计偏移再加 (dx, dy) 平移作业航线并重绘 */
    internal fun applyOffset(dx: Double, dy: Double) {
        // Always starts from the stored plan track, so repeated calls do not stack. Only the
        // committed accumDx/accumDy, plus this call's dx/dy, move the points.
        val breakPoints = PathCodec.parseBreaks(AppModel.workPlan.track)
        val list = breakPoints.map {
            // dx shifts latitude and dy shifts longitude. For example, accumDx 0.0001 and dx
            // 0.00005 move a point at lat 30.0 to 30.00015. Edge flag, code and breakpoint flag
            // are copied over.
            RoutePoint(it.lat + accumDx + dx, it.lng + accumDy + dy, it.isEdge(), it.code)
                .also { chunk -> chunk.setBreakPoint(it.isBreakPoint) }
        }
        workTrack = list
        drawTrack(list)
        // For blocks of TYPE_TRACK, the drone canvas also shows the shifted route; resetTrack does
        // not redraw this canvas.
        if (AppModel.workBlock.blockType == Block.TYPE_TRACK) {
            droneCanvas.drawRoute(workTrack, true)
        }
    }

    /** 在地图上绘制飞行轨迹线段 */
    private fun drawTrack(track: List<RoutePoint>) {
        // Yellow 2px line through every point, under the thicker colored segments.
        canvas.drawColoredLine("conn", track, Color.YELLOW, 2f)
        val col = mutableListOf<RoutePoint>()
        var parity = true
        var ci = 0
        // Splits the track into runs that each end at a breakpoint, and the breakpoint belongs to
        // the run it closes. For example, A, B(bp), C, D(bp), E gives navi0 = [A,B] red, navi1 =
        // [C,D] blue and navi2 = [E] red.
        for (pt in track) {
            col.add(pt)
            if (pt.isBreakPoint) {
                // 相邻分段红蓝交替
                canvas.drawColoredLine("navi$ci", col, if (parity) Color.RED else Color.BLUE, 6f)
                parity = !parity
                ci++
                col.clear()
            }
        }
        // Draws the trailing run after the last breakpoint; a track ending on a breakpoint leaves
        // col empty and draws nothing here.
        if (col.isNotEmpty()) {
            canvas.drawColoredLine("navi$ci", col, if (parity) Color.RED else Color.BLUE, 6f)
        }
        // Needs a non-empty track; an empty list throws here. S marks the first point and E the
        // last.
        val first = track[0]
        canvas.drawLabel("start", first.lat, first.lng, "S", 0x7F444444)
        val last = track.last()
        canvas.drawLabel("end", last.lat, last.lng, "E", 0x7F444444)
    }

    /** 弹出导航偏移设置窗口 */
    private fun showNaviPopup() {
        // The popup is centered on the first route point at the current zoom, so workTrack must
        // not be empty.
        val first = workTrack[0]
        val popup = NaviPopup(first.lat, first.lng, canvas.zoomLevel)
        // Reset previews an offset without committing it. Confirm commits through shiftTrack,
        // which also rewrites the plan track. Dismiss redraws the plan track with zero offset, so
        // a shift confirmed before dismissal stays, because it was already saved into the plan.
        popup.setOnResetListener { dx, dy -> applyOffset(dx, dy) }
        popup.setOnConfirmListener { changeLat, changeLng -> shiftTrack(changeLat, changeLng) }
        popup.setOnDismissListener { resetTrack() }
        popup.show(requireContext())
    }

    /**
     * Offers a single item. Position 0 starts a calibration task with the configured address and
     * the first calibration point. The button that opens this is only visible when workCalib is
     * non-empty.
     */
    private fun showCalibrateDialog() {
        val dlg = SingleChoiceDialog(requireContext(), "")
        dlg.addItem(getString(StringRes.work_calib_correct_bs))
            .setItemListener { position, _ ->
                val calCenter = AppModel.workCalib[0]
                if (position == 0) {
                    // An empty address shows a toast instead of starting the task.
                    if (config.address != "") {
                        val name = config.address
                        runTask(CalibrateTask(name, calCenter))
                    } else {
                        showToast(StringRes.calib_no_name)
                    }
                }
            }.show()
    }

    /** 清除累计偏移量并重绘原始航线 */
    internal fun resetTrack() {
        // Drops committed offsets and redraws from the plan track as stored, without touching the
        // drone canvas.
        accumDx = 0.0
        accumDy = 0.0
        val parsed = PathCodec.parseBreaks(AppModel.workPlan.track)
        workTrack = parsed
        drawTrack(parsed)
    }

    /**
     * Commits the delta into the accumulated offset and redraws. It then stores the shifted points
     * back into the plan as strings, so later parses of the plan track start from the shifted
     * route.
     */
    internal fun shiftTrack(dx: Double, dy: Double) {
        accumDx += dx
        accumDy += dy
        applyOffset(0.0, 0.0)
        AppModel.workPlan.track = workTrack.let { PathCodec.toStrings(it) }
    }

    /** 确认起飞流程 */
    private fun confirmTakeoff() {
        // Each of these confirmations is shown only while a drone is connected, and its OK action
        // is built around that drone.
        AppModel.getDrone()?.let { TextDialog(requireContext(), getString(StringRes.work_ask_takeoff)).setOnOk(StopFlightAction(it, this)).show() }
    }

    /** 确认返航流程 */
    private fun askGoHome() {
        AppModel.getDrone()?.let { TextDialog(requireContext(), getString(StringRes.work_ask_gohome)).setOnOk(ForwardQAction(it)).show() }
    }

    /** 确认降落流程 */
    private fun askLand() {
        AppModel.getDrone()?.let { TextDialog(requireContext(), getString(StringRes.work_ask_land)).setOnOk(ForwardXAction(it)).show() }
    }

    /** 显示参数设置对话框 */
    private fun openParamDialog() {
        // Opens with the current working values. On change, it updates the fields and the shared
        // work plan, then sends the new route parameters to the drone at once.
        AgricultureParamDialog(
            requireContext(), AppModel.workBlock.blockType, config.mode,
            planHeight, planSpeed, planDrug, planDrugFix
        ).setOnChange { h, s, d, fix ->
            updateHeight(h)
            updateSpeed(s)
            updateDrug(d)
            updateDrugFix(fix)
            // The plan stores drugFix as an Int, so 2.7 becomes 2 there, while planDrugFix keeps
            // 2.7 and buildMeasurement sends 2.7.
            with(AppModel.workPlan) { height = h; speed = s; drugQuantity = d; drugFix = fix.toInt() }
            AppModel.getDrone()?.setRouteParam(buildMeasurement())
        }.show()
    }

    /** 显示开关对话框 */
    private fun showSwitches() {
        // Reads a bit field at index 62 and does nothing when no track data exists yet.
        val flags = AppModel.INSTANCE.trackLive.value?.getIndex(62) ?: return
        // Bit 0 is passed as (flags and 1), which is already 0 or 1. Bits 1 and 2 are reduced to 0
        // or 1. For example, flags = 6 gives (0, 1, 1).
        SwitchDialog(
            requireContext(),
            flags and 1,
            if ((flags and 2) != 0) 1 else 0,
            if ((flags and 4) != 0) 1 else 0
        ).setOnChange(SendFlagsAction).show()
    }

    /** 显示开始作业确认对话框，确认后上传航线 */
    private fun showQuickSettings() {
        // Shows the working values for confirmation; confirming uploads the route through
        // startRoute.
        ConfirmDialog(
            requireContext(), config.mode,
            planHeight, planSpeed, planDrug, planDrugFix
        ).setCallback { startRoute() }.show()
    }

    /** 根据当前状态切换信息面板页 */
    private fun updateInfoMode() {
        // A satellite count of 1 selects page 2 and 2 selects page 3. Any other count, or missing
        // IMU data, leaves the panel unchanged.
        val mode = AppModel.getImuData().value?.satelliteCount ?: return
        when (mode) {
            1 -> info.select(2)
            2 -> info.select(3)
        }
    }

    /** 上传所选照片，缺少时间或位置时给出提示 */
    internal fun uploadPhoto(filePath: String) {
        // With both version and IMU data present, the photo is sent with the current time, the IMU
        // position and the version code. EXIF is not read on this path.
        val ver = AppModel.INSTANCE.versionLive.value
        val imu = AppModel.getImuData().value
        if (ver != null && imu != null) {
            val stamp = System.currentTimeMillis()
            runTask(UploadPhotoContinuation(ver.versionCode, stamp, imu.longitude, imu.latitude, filePath))
            return
        }
        val stamp = System.currentTimeMillis()
        // Fallback path: time and position come from the photo's EXIF data.
        val meta = ExifReader.INSTANCE.readExif(filePath)
        val serial = (AppModel.INSTANCE.versionLive.value as? device.protocol.MissionInfo)?.missionId
        val recordedAt = meta.time ?: 0L
        // An EXIF time that is missing or 0 is replaced by the current time.
        val ts = if (recordedAt != 0L) recordedAt else stamp
        // Each coordinate falls back to the map state when its EXIF value is exactly 0.0; the map
        // state may itself be null.
        val posLon = if (meta.latitude == 0.0) canvas.stateLiveData.value?.lat else meta.latitude
        val posLat = if (meta.longitude == 0.0) canvas.stateLiveData.value?.lng else meta.longitude
        // Uploads only with a mission id and two non-null, non-zero coordinates; otherwise a toast
        // reports the missing data.
        if (serial != null && posLon != null && posLat != null && posLon != 0.0 && posLat != 0.0) {
            runTask(
                UploadPhotoNullableContinuation(
                    serial,
                    ts,
                    posLat,
                    posLon,
                    filePath
                )
            )
        } else {
            showToast(StringRes.fly_upload_image_not_time)
        }
    }

    /** 构建断点并发送给飞机 */
    internal fun sendBreakPoint(target: RoutePoint, index: Int, co: LatLng2) {
        // Fields are filled by position, not by their names: hour carries the route index, second
        // the track length, and pressure and altitude the plan height.
        val bp = BkRecord()
        bp.latitude = co.lat
        bp.longitude = co.lng
        bp.hour = index.toShort()
        // Edge points use flag 4 and all others use flag 1. The route mode decides how month and
        // year use the flag.
        val flag = if (target.isEdge()) 4 else 1
        // 按航线模式确定断点的类型字段
        var typeByte = 8
        // For example, routeMode 4 with an edge point gives month 4 and typeByte 2. routeMode 5
        // with a non-edge point gives month 1, year round(distance*10), and typeByte 3. Modes 2
        // and 3 keep typeByte 8.
        when (AppModel.workPlan.routeMode) {
            0 -> {
                bp.month = 4
                typeByte = 2
            }
            2 -> {
                bp.year = 5
                bp.month = 4
            }
            3 -> bp.month = 1
            4 -> {
                bp.month = flag.toShort()
                typeByte = 2
            }
            5 -> {
                bp.month = if (flag != 4) flag.toShort() else 5
                // Rounds after scaling by 10, so a distance of 12.34 becomes 123, then it is cast
                // to Short.
                bp.year = Math.round(target.distance * 10).toShort()
                typeByte = 3
            }
            else -> {
                bp.month = flag.toShort()
                typeByte = 3
            }
        }
        // A point flagged as a breakpoint always sends 6, whatever the route mode chose.
        bp.minute = (if (target.isBreakPoint) 6 else typeByte).toShort()
        bp.pressure = planHeight
        bp.heading = planSpeed
        bp.second = workTrack.size.toShort()
        bp.altitude = planHeight
        Log.v("shero", "break point: ${JsonFormatter().encode(bp)} planType:${vm.mode}")
        AppModel.getDrone()?.sendBreakPoint(bp)
    }

    /** 以航线点自身参数构建断点并发送 */
    internal fun sendBreakTrackPoint(target: RoutePoint, index: Int, co: LatLng2) {
        // Unlike sendBreakPoint, the height, mission, distance and wpParam values come from the
        // target point itself; only the speed comes from the plan.
        val bp = BkRecord()
        bp.latitude = co.lat
        bp.longitude = co.lng
        bp.hour = index.toShort()
        bp.pressure = target.height
        bp.heading = planSpeed
        bp.second = workTrack.size.toShort()
        bp.altitude = target.height
        bp.month = target.mission.toShort()
        // Truncates instead of rounding and does not scale, so 12.9 becomes 12.
        bp.year = target.distance.toInt().toShort()
        // Edge points send 8 and all others send 3.
        bp.minute = (if (target.isEdge()) 8 else 3).toShort()
        bp.day = target.wpParam.toShort()
        Log.v("shero", "break track point: ${JsonFormatter().encode(bp)} planType:${vm.mode}")
        AppModel.getDrone()?.sendBreakPoint(bp)
    }

    /** 根据发动机状态刷新启动按钮 */
    private fun updateEngineButton(engineFlag: Int) {
        // Re-enabled on every update, so the icon recovers once a known state arrives again.
        requireView().findViewById<ImageView>(IdRes.ivEngine).isEnabled = true
        // Only 0 and 1 change engineIsStart. Any other value disables the icon and keeps the
        // previous state for the label and image below.
        when (engineFlag) {
            0 -> engineIsStart = false
            1 -> engineIsStart = true
            else -> requireView().findViewById<ImageView>(IdRes.ivEngine).isEnabled = false
        }
        requireView().findViewById<TextView>(IdRes.tvEngine).text =
            if (engineIsStart) getString(StringRes.engine_stop) else getString(StringRes.engine_start)
        requireView().findViewById<ImageView>(IdRes.ivEngine).setImageResource(if (engineIsStart) DrawableIds.ic_engine_stop else DrawableIds.ic_engine_start)
    }

    /**
     * 上传结果回调
     */
    override fun onResultReceived(success: Boolean, message: String?) {
        // After the base handling, the pending tag decides the follow-up. A failed route upload
        // has no follow-up beyond the base class.
        super.onResultReceived(success, message)
        when (pendingAction) {
            "spray" -> AppModel.getDrone()?.setGraphId(sprayFlags)
            "route" -> {
                if (success) {
                    EventBus.instance.postVoiceEvent(getString(StringRes.voice_route_uploaded))
                    val activity = activity as MapBaseActivity
                    activity.clearCenters()
                    // When the plan has no id yet (0), a follow-up task runs and the current drone
                    // is bound to the plan with the local checksum.
                    if (AppModel.workPlan.planId == 0L) {
                        runTask(OnTaskResultContinuation())
                        AppModel.getDrone()?.bindPlan(AppModel.workPlan, getTrackChecksum())
                    }
                }
            }
        }
        // Cleared for every result so one tag never triggers two follow-ups.
        pendingAction = ""
    }

    /**
     * 地图图层长按
     */
    override fun onLongPress(pt: LatLng2) {
        // Each item carries its tag. processBreakTag turns "1" and "2" into a sendPoint on the
        // pressed map position.
        SingleChoiceDialog(requireContext(), "")
            .addItemWithTag(getString(StringRes.work_start_helper), "1")
            .addItemWithTag(getString(StringRes.work_return_helper), "2")
            .setItemListener { _, tag -> processBreakTag(tag, pt) }
            .show()
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // Calls that need the host activity cast it to the expected activity type. The ready
        // button requires FlightAutoActivity and the others require MapVideoActivity or
        // BaseActivity.
        when (v?.id) {
            IdRes.ivHome -> (activity as MapBaseActivity).refreshHome()
            IdRes.ivParam -> openParamDialog()
            IdRes.ivStart -> showQuickSettings()
            IdRes.ivCalib -> showCalibrateDialog()
            IdRes.ivTakeoff -> confirmTakeoff()
            IdRes.ivReady -> {
                AppModel.getDrone()?.sendReady()
                (activity as FlightAutoActivity).markWorkInProgress()
            }
            IdRes.ivGoHome -> askGoHome()
            IdRes.ivLand -> askLand()
            IdRes.ivWorkStart -> AppModel.getDrone()?.sendStart()
            IdRes.ivReset -> AppModel.getDrone()?.resetSticks()
            IdRes.ivNavi -> showNaviPopup()
            IdRes.ivSetting -> (activity as BaseActivity).startActivityWithParams(SettingActivity::class.java)
            IdRes.ivLight -> (activity as MapBaseActivity).useLightSource()
            // Page numbers are passed to PanelSwitcher as they are.
            IdRes.tvGps -> info.select(4)
            IdRes.tvArea -> info.select(1000)
            IdRes.layoutMode -> updateInfoMode()
            IdRes.ivSwitch -> showSwitches()
            IdRes.ivEngine -> confirmEngine()
            // Toggles the log list; "w" is the tag passed so the initial-tag check does not apply
            // unless the first log line was exactly "w".
            IdRes.ivLog -> setListVisible(!listVisible, "w")
            // Registers a one-off photo choice handler; the chosen path goes to uploadPhoto.
            IdRes.ivPhoto -> (activity as MapBaseActivity).setSnapshotListener { selPath -> uploadPhoto(selPath) }
        }
    }

    /**
     * 通知片段它已被销毁。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops recording and undoes the long-press registration and the forever observer added in
        // initViews, since neither is tied to the view lifecycle.
        AppModel.getDrone()?.disableRecording()
        canvas.removeLongPressListener(this)
        EventBus.instance.removeObserver2("sortie", sortieObserver)
    }

    /**
     * 片段可见时的生命周期回调。
     */
    override fun onStart() {
        super.onStart()
        // Control mode 1 shows the video with a fullscreen map, and the light control appears only
        // for single-video setups. Any other mode hides the video and the light control.
        val mode = AppSettings(requireContext()).controlMode()
        if (mode == 1) {
            (activity as MapBaseActivity).updateVideoVisibility(true)
            requireView().findViewById<ImageView>(IdRes.ivLight).visibility =
                if (AppConfig.isSingleVideo()) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(IdRes.tvLight).visibility =
                if (AppConfig.isSingleVideo()) View.VISIBLE else View.GONE
            (activity as MapBaseActivity).setMapFullscreen()
        } else {
            val act = activity as MapBaseActivity
            act.updateVideoVisibility(false)
            // The light status bar is only requested in portrait.
            if (!isLandscape(requireContext())) {
                act.setLightStatusBar(true)
            }
            requireView().findViewById<ImageView>(IdRes.ivLight).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.tvLight).visibility = View.GONE
        }
        // The drone's parameters and route parameters are asked for again every time the fragment
        // starts.
        AppModel.getDrone()?.let {
            // Runs on every start, so the parameter views refresh after returning from another
            // screen.
            it.readParamsAgain()
            it.readRouteParams()
        }
    }

    /**
     * 就绪
     */
    override fun initViews() {
        // Order matters from here: fields, checksum, adapter, panel, info switcher and config are
        // set before the observers below can call code that reads them.
        block = PathCodec.toPaths2D(AppModel.workBlock.boundary)
        val plan = AppModel.workPlan
        planHeight = plan.height
        planSpeed = plan.speed
        planDrug = plan.drugQuantity
        planDrugFix = plan.drugFix.toFloat()
        // Checksum over the plan track as stored at this moment; bindPlan and the plan-number
        // check use it later.
        trackCrc = crcOf(plan.track)
        (activity as BaseActivity).setLightStatusBar(true)
        (activity as MapBaseActivity).applyStatusBarPadding()
        adapter = ArrayAdapter(requireContext(), LayoutRes.item_log, adapterItems)
        requireView().findViewById<ListView>(IdRes.lvLog).adapter = adapter

        panel = StatusPanel(
            requireView().findViewById<BatteryView>(IdRes.ivBattery),
            requireView().findViewById<TextView>(IdRes.tvBattery),
            requireView().findViewById<TextView>(IdRes.tvHeight),
            requireView().findViewById<TextView>(IdRes.tvSpeed),
            requireView().findViewById<TextView>(IdRes.tvDist),
            requireView().findViewById<TextView>(IdRes.tvSpray),
            requireView().findViewById<TextView>(IdRes.tvTime),
            requireView().findViewById<TextView>(IdRes.tvGps),
            requireView().findViewById<TextView>(IdRes.tvArea),
            requireView().findViewById<TextView>(IdRes.tvDrug),
            requireView().findViewById<SignalView>(IdRes.ivSignal),
            requireView().findViewById<TextView>(IdRes.tvSignal),
            requireView().findViewById<View>(IdRes.dragDivider),
            requireView().findViewById<TextView>(IdRes.tvDuration),
            requireView().findViewById<TextView>(IdRes.tvFixHeight),
            requireView().findViewById<TextView>(IdRes.tvCompass)
        )
        info = PanelSwitcher(requireView().findViewById<ViewGroup>(IdRes.info_panel))
        config = AgricultureConfig(requireContext())

        requireView().findViewById<ImageView>(IdRes.ivHome).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivParam).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivStart).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivCalib).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivTakeoff).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivReady).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivGoHome).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivLand).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivNavi).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivSetting).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivLight).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivWorkStart).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivReset).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.tvGps).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.tvArea).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(IdRes.layoutMode).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivSwitch).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivEngine).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivLog).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.ivPhoto).setOnClickListener(this)
        setEngineIconVisible(false)

        val canvas = canvas
        // Clears the map before every shape is drawn again from the plan and block.
        canvas.clearMap()
        vm = ViewModelProvider(requireActivity())[RouteModel::class.java]
        observe(vm.samplePointsLive) { points ->
            points?.let {
                drawCenters(points)
            }
        }
        // Starts from the plan track with no offset, since accumDx/accumDy are 0 for a fresh view.
        val parsed = PathCodec.parseBreaks(AppModel.workPlan.track)
        workTrack = parsed
        drawTrack(parsed)
        // The outer path is highlighted only for TYPE_BLOCK. It is always sent to the drone
        // canvas, so the boundary needs at least one path.
        if (AppModel.workBlock.blockType == Block.TYPE_BLOCK) {
            canvas.drawHighlight("block", block[0], true)
        }
        for (i in 1 until block.size) {
            canvas.drawBarrier("barrier$i", block[i], false)
        }
        droneCanvas.drawRoute(block[0], true)
        // The calibration label and button appear only when a calibration point exists, which
        // showCalibrateDialog relies on when it reads index 0.
        if (AppModel.workCalib.isNotEmpty()) {
            val cal = AppModel.workCalib[0]
            canvas.drawLabel("C", cal.lat, cal.lng, "C", Color.parseColor("#8000FF00"))
            requireView().findViewById<ImageView>(IdRes.ivCalib).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.tvCalib).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(IdRes.ivCalib).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.tvCalib).visibility = View.GONE
        }
        canvas.addLongPressListener(this)

        // Each IMU update refreshes the panel with the latest obstacle pairs, updates the radar
        // widget, and toggles recording on the drone.
        observe(AppModel.getImuData()) { r ->
            droneLatLng = LatLng2(r.latitude, r.longitude)
            panel.update(r, getObstaclePairs())
            val mode = r.getGyroMode()
            val vLevel = r.getMagMode()
            requireView().findViewById<RadarView>(IdRes.radarView).setValues(mode, r.implementsValue, vLevel, r.instanceofValue)
            requireView().findViewById<TextView>(IdRes.tvRadar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.tvRadar).text =
                getString(StringRes.radar_value, r.extendsCode)
            // Recording is enabled only for whileCode 3 or 4 and is disabled for every other value
            // on each update.
            if (r.whileCode.toInt() == 3 || r.whileCode.toInt() == 4) {
                AppModel.getDrone()?.enableRecording()
            } else {
                AppModel.getDrone()?.disableRecording()
            }
            // Clears a pending breakpoint once pitchRaw passes it by more than one while
            // privateCode is 2. For example, selectedBreak 5 clears at pitchRaw 7 but not at 6.
            // Setting bkLive to null makes its observer remove the markers.
            if (selectedBreak != -1 && r.pitchRaw > selectedBreak + 1 && r.privateCode.toInt() == 2) {
                AppModel.INSTANCE.bkLive.value = null
                selectedBreak = -1
            }
        }
        observe(AppModel.INSTANCE.connectionStateLive) { v -> panel.setLinkStatus(v) }
        observe(AppModel.getSignalState()) { v -> panel.setSignal(v) }
        observe(AppModel.INSTANCE.floatsLive) { v -> panel.setArea(v) }
        observe(AppModel.INSTANCE.droneIdsLive) { ids -> bindDrones(ids) }
        observe(AppModel.INSTANCE.extendedLive) { v -> info.bind(v) }
        observe(AppModel.INSTANCE.recordLive) { v -> info.bind(v) }
        observe(AppModel.INSTANCE.shortArrayLive) { v -> setObstaclePairs(v) }
        // One multi-value update drives the info panel, the engine icon visibility (flagB == 4)
        // and the engine button state (flagC).
        observe(AppModel.INSTANCE.multiLive) { v ->
            info.bind(v)
            setEngineIconVisible(v.flagB.toInt() == 4)
            updateEngineButton(v.flagC.toInt())
        }
        observe(AppModel.INSTANCE.sortieListLive) { v -> info.setHistory(v) }
        observe(QxManager.INSTANCE.connectionCount) {
            requireView().findViewById<FlashLight>(IdRes.flashLight).blink()
        }
        observe(AppModel.INSTANCE.locationSwitchLive) { v ->
            canvas.drawLabel("bs", v.latitude, v.longitude, "B", 0x7FFFFF00)
        }
        // Not lifecycle-bound; onDestroyView removes it.
        EventBus.instance.observeForever2("sortie", sortieObserver)
        observe(AppModel.INSTANCE.posLive) { pts ->
            val activity = activity as MapBaseActivity
            activity.updateCenters(pts)
        }
        // Null values are skipped; any other value is shown as a warning.
        observe(AppModel.INSTANCE.shortPairLive) { err ->
            err ?: return@observe
            LogCenter.instance.showWarning(requireContext(), err)
        }
        // A received breakpoint is labelled on the map. If its hour indexes into workTrack, that
        // index becomes selectedBreak for the IMU check. A null value removes both breakpoint
        // labels.
        observe(AppModel.INSTANCE.bkLive) { bp ->
            bp?.let {
                this.canvas.drawLabel("break_point", it.latitude, it.longitude, "BR", 0x7FFFFF00)
                if (it.hour < workTrack.size) {
                    @Suppress("UNUSED_VARIABLE")
                    val target = workTrack[it.hour.toInt()]
                    selectedBreak = it.hour.toInt()
                }
            }
            if (bp == null) {
                canvas.removeLabel("break_point")
                canvas.removeLabel("target_point")
            }
        }
        // Clears any stale value before observing, so an old checksum report does not open the
        // re-upload dialog as soon as the view opens; sendSortieFlags ignores null.
        AppModel.INSTANCE.intLive.value = null
        observe(AppModel.INSTANCE.intLive) { v ->
            sendSortieFlags(v)
        }
        observe(LogCenter.instance.getLogLiveData()) { msgs ->
            updateAdapter(msgs)
        }
        // Fills the list with the current lines at once. The next call hides the list again if
        // this one opened it.
        updateAdapter(LogCenter.instance.getLogLines())
        setListVisible(false, "")
        // If breakpoint mode is enabled on the drone when the view opens, a reset is sent.
        if (AppModel.getDrone()?.isBreakpointEnabled() == true) {
            AppModel.getDrone()?.sendReset()
        }
        // The photo upload button and its label are shown only for single-video setups.
        if (AppConfig.isSingleVideo()) {
            requireView().findViewById<ImageView>(IdRes.ivPhoto).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.tvPhoto).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(IdRes.ivPhoto).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.tvPhoto).visibility = View.GONE
        }
    }

    internal fun drawCompletion(points: List<LatLng2>) {
        canvas.drawColoredLine("completion", points, Color.GREEN, 5f)
    }

    /**
     * Each center gets the id _center_j, so redrawing replaces markers by index.
     */
    private fun drawCenters(centers: List<LatLng2>) {
        for (j in centers.indices) {
            val p = centers[j]
            canvas.drawCircle("_center_${j}", p.lat, p.lng, DrawableIds.center_marker, 197)
        }
    }

    /**
     * Each new drone gets a completion-line observer and is bound to the current plan with the
     * local checksum. Ids already in subscribedIds are skipped. Every listed id must resolve to a
     * drone, because the lookup result is asserted non-null.
     */
    private fun bindDrones(ids: List<Int>) {
        for (i in ids) {
            if (i in subscribedIds) continue
            val drone = AppModel.INSTANCE.getDroneById(i)!!
            val obs = PointObserver(i)
            observe(drone.getCompletionLive(), obs.observer)
            drone.bindPlan(AppModel.workPlan, getTrackChecksum())
            subscribedIds.add(i)
        }
    }

    /** 飞机上的航线校验值与本地不一致时提示重新上传 */
    private fun sendSortieFlags(o: IntValue?) {
        o?.let {
            // A reported checksum that differs from trackCrc offers a re-upload through
            // startRoute; a matching value or null does nothing.
            if (getTrackChecksum() != o.value) {
                TextDialog(requireContext(), getString(StringRes.work_check_plan_number_confirm), false)
                    .setCancelable(true)
                    .setOnOk(::startRoute)
                    .setOnCancel(NoOpAction).show()
            }
        }
    }

    /**
     * Joins the strings with "-", then checksums the UTF-8 bytes. For example, ["a", "b"] becomes
     * "a-b", 3 bytes. The 16-bit result is widened to Int.
     */
    private fun crcOf(pts: Array<String>): Int {
        val str = pts.toList().joinToString("-")
        val bytes = str.toByteArray(Charsets.UTF_8)
        return checksum(bytes, 0, bytes.size).toInt()
    }

    /** 查找离指定点最近的作业边的索引 */
    private fun nearestEdge(co: LatLng2): Int {
        // Distances are measured in projected pixel space, not in degrees.
        val mercToPixel = PixelProjector()
        val pixel = mercToPixel.toPixelFromLatLng(co)
        // Works on a copy of workTrack, so a reassignment during the loop does not affect it.
        val extraList = mutableListOf<RoutePoint>().apply { addAll(workTrack) }
        var minDis = 1e7
        var minEdge = 0
        // Only segments that end on an edge point are tested. Each one runs from point j-1 to
        // point j, and the result is that end index j.
        for (j in 1 until extraList.size) {
            val item = extraList[j]
            if (item.isEdge()) {
                val p1 = mercToPixel.toPixelFromLatLng(extraList[j - 1])
                val p2 = mercToPixel.toPixelFromLatLng(extraList[j])
                val d = PlaneSegment(p1, p2).distanceTo(pixel)
                // Strictly-less keeps the earliest of equal distances. If no point is an edge, or
                // every distance is at least 1e7, the result stays 0.
                if (d < minDis) {
                    minDis = d
                    minEdge = j
                }
                Log.v("shero", "d:$d i:$j minDis:$minDis minEdge:$minEdge")
            }
        }
        Log.v("shero", "minDis:$minDis minEdge:$minEdge")
        return minEdge
    }

    /**
     * Tags "1" and "2" send the position straight to the drone. "break" opens the breakpoint
     * picker around the route edge nearest to the pressed point.
     */
    internal fun processBreakTag(tag: String, pt: LatLng2) {
        when (tag) {
            "1", "2" -> {
                val drone = AppModel.getDrone() ?: return
                drone.sendPoint(tag.toInt(), pt)
            }
            "break" -> {
                val index = nearestEdge(pt)
                Log.v("shero", "index:$index")
                // Stored 1-based. For example, a nearest edge ending at index 4 gives density 5
                // and a target marker on workTrack[4].
                vm.density = index + 1
                // The popup starts at the nearest-edge count and is bounded by the track length.
                val dlg = AddBreakPointPopup(vm.density, workTrack.size)
                if (index < workTrack.size) {
                    val target = workTrack[index]
                    canvas.drawLabel("target_point", target.lat, target.lng, "T", Color.RED)
                }
                canvas.drawLabel("break_point", pt.lat, pt.lng, "Br", Color.RED)
                dlg.setOnConfirmListener { value ->
                    vm.density = value ?: 1
                    if (vm.density > workTrack.size) {
                        clearBreakMarkers()
                        return@setOnConfirmListener
                    }
                    val prev = workTrack[vm.density - 1]
                    canvas.drawLabel("target_point", prev.lat, prev.lng, "T", Color.RED)
                    TextDialog(requireContext(), getString(StringRes.work_set_break_confirm))
                        .setOnOk(AddAdditionalPointAction(vm.density - 1, this, pt))
                        .show()
                }
                // Moves the target marker while the count changes, using the same null-as-1 rule
                // and upper bound as confirm.
                dlg.setOnCountChangeListener { count ->
                    if ((count ?: 1) > workTrack.size) return@setOnCountChangeListener
                    val prev = workTrack[(count ?: 1) - 1]
                    canvas.drawLabel("target_point", prev.lat, prev.lng, "T", Color.RED)
                }
                // Cancel and dismiss both remove the markers.
                dlg.setOnCancelListener { clearBreakMarkers() }
                dlg.setOnDismissListener { clearBreakMarkers() }
                dlg.show(requireContext())
            }
        }
    }

    /**
     * 清除返航点标记点
     *
     * 从地图画布上同时移除目标点标记（"target_point"）和返航点标记（"break_point"）
     */
    internal fun clearBreakMarkers() {
        canvas.removeLabel("target_point")
        canvas.removeLabel("break_point")
    }

    fun updateDrugFix(value: Float) {
        planDrugFix = value
    }

    /**
     * Returns the checksum fixed in initViews, or -1 before it.
     */
    fun getTrackChecksum(): Int = trackCrc

    /**
     * Returns the last value stored by setObstaclePairs from shortArrayLive.
     */
    fun getObstaclePairs(): ShortArrayPair? = pairs

    /**
     * These setters change only the local working values. openParamDialog writes them to the plan
     * and drone, and buildMeasurement reads them.
     */
    fun updateHeight(value: Float) {
        planHeight = value
    }

    fun setObstaclePairs(value: ShortArrayPair?) {
        pairs = value
    }

    fun updateSpeed(value: Float) {
        planSpeed = value
    }

    fun updateDrug(value: Float) {
        planDrug = value
    }

}
