/*
 * Base screen for locating on a map, where the user picks a position source ("mode") that decides
 * how positions are shown and what the layout looks like. initViews wires the buttons and feeds
 * the status panel from AppModel live data. It also observes LocationModel positions, which draw
 * or remove the "--rtk--" marker and keep lastLatLng. The chosen mode is read from config at
 * start-up and changed through showModeDialog, which saves it, reselects the source, refreshes the
 * layout and calls the subclass's applyMode. updateLayout reads config, so it relies on initViews
 * having set config first.
 */
package com.ixdenix.ags.view.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import app.device.EventBus.instance as EventBus
import app.device.StatusTextFormatter
import app.geo.CoordTransform
import app.link.AppConfig
import app.map.MapCanvas
import settings.AppSettings
import config.AgricultureConfig as LocationConfig
import app.viewmodel.AppModel
import app.viewmodel.LocationModel
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import device.protocol.ShortArrayPair
import ui.isLandscape

abstract class LocationBaseFragment : MapBaseFragment(R.layout.fragment_location_base), MapCanvas.ZoomListener {

    private lateinit var viewModel: LocationModel
    private lateinit var panel: StatusTextFormatter.StatusPanel
    private lateinit var config: LocationConfig
    /**
     * Latest value from shortArrayLive, handed to panel.update with each IMU message; null until
     * the first value arrives.
     */
    private var shortArrayPair: ShortArrayPair? = null

    protected var mode: String = "phone" //  "phone" "controller" "drone" "bs" "locator" "map"
    /**
     * Unknown keys are not in this map; modeIndex() maps them to 5, the "map" index.
     */
    private val modeIndex = mapOf("phone" to 0, "controller" to 1, "drone" to 2, "bs" to 3, "locator" to 4, "map" to 5)
    /**
     * The dialog pairs modeKeys[index] with the index-th entry of R.array.locator_name, so the two
     * must keep the same order.
     */
    private val modeKeys = listOf("phone", "controller", "drone", "bs", "locator", "map")

    // 最近一次定位结果（仅在定位类型大于 1 时保存）
    protected var lastLatLng: CoordTransform.LatLngAlt? = null
    /**
     * When false, the dialog hides the entry at index 4 ("locator").
     */
    private var locatorEnabled = true

    override fun initViews() {
        (activity as MapBaseActivity).applyStatusBarPadding()
        requireView().findViewById<ImageView>(R.id.ivLocateMode).setOnClickListener {
            showModeDialog()
        }
        requireView().findViewById<ImageView>(R.id.ivMapReset).setOnClickListener {
            getCanvas().fitAll()
        }

        // 状态面板
        panel = StatusTextFormatter.StatusPanel(
            requireView().findViewById(R.id.ivBattery),
            requireView().findViewById(R.id.tvBattery),
            requireView().findViewById(R.id.tvHeight),
            requireView().findViewById(R.id.tvSpeed),
            requireView().findViewById(R.id.tvDist),
            requireView().findViewById(R.id.tvSpray),
            requireView().findViewById(R.id.tvTime),
            requireView().findViewById(R.id.tvGps),
            requireView().findViewById(R.id.tvArea),
            requireView().findViewById(R.id.tvDrug),
            requireView().findViewById(R.id.ivSignal),
            requireView().findViewById(R.id.tvSignal),
            null, null, null, null
        )
        AppModel.INSTANCE.run {
            observe(imuLive) { msg ->
                panel.update(msg, shortArrayPair)
            }
            observe(AppModel.getSignalState()) { level ->
                panel.setSignal(level)
            }
            observe(floatsLive) { svc ->
                panel.setArea(svc)
            }
            // Only stores the pair; the panel sees it on the next imuLive update.
            observe(shortArrayLive) { sp ->
                shortArrayPair = sp
            }
        }

        val context = requireContext()
        config = LocationConfig(context)
        // The saved source becomes the starting mode, so the dialog can pre-check it.
        mode = config.source
        viewModel = ViewModelProvider(this).get(LocationModel::class.java)

        observe(viewModel.positionData) { gga ->
            val display = activity as MapBaseActivity
            // A null position clears both the marker and lastLatLng, so currentLatLng() returns
            // null outside map mode.
            if (gga == null) {
                display.getCanvas().removeLabel("--rtk--")
                lastLatLng = null
            } else {
                AppModel.INSTANCE.onLocationUpdate(gga)
                val detail = gga.detail
                showInfo(detail.describe(requireContext(), "\n"))
                if (gga.fixType > 0) {
                    // Icon choice: fixType 2 gives the diff icon, 3 gives the fix icon, and any
                    // other positive value (for example 1) gives the single icon.
                    val icon = when (gga.fixType) {
                        2 -> R.drawable.phone_rtk_diff
                        3 -> R.drawable.phone_rtk_fix
                        else -> R.drawable.phone_rtk_single
                    }
                    display.getCanvas().drawCircle("--rtk--", gga.latitude, gga.longitude, icon, 1000)
                } else {
                    display.getCanvas().removeLabel("--rtk--")
                }
                // Only fixType above 1 is kept. With fixType 1 the marker is drawn but lastLatLng
                // becomes null.
                lastLatLng = if (gga.fixType > 1) CoordTransform.LatLngAlt(gga.latitude, gga.longitude, gga.altitude) else null
            }
        }

        // Connection changes are announced by text and voice only in "bs" mode.
        observe(viewModel.activeData) { connected ->
            if (mode == "bs") {
                notifyVoice(getString(if (connected) R.string.rtk_bs_connected else R.string.rtk_bs_disconnected))
            }
        }

        // A second imuLive observer, separate from the panel's; in "drone" mode accelX is passed
        // as the extension line's distance.
        observe(AppModel.INSTANCE.imuLive) { status ->
            if (status == null || mode != "drone") return@observe
            val lineDistance = status.accelX
            (activity as MapBaseActivity).drawExtensionLine(lineDistance)
        }
        getDroneCanvas().setShowArrow(mode == "map")
        getCanvas().addZoomListener(this)
    }

    override fun onZoom(level: Float) {
        updateDroneCanvas(true)
    }

    /**
     * Removes the zoom listener added in initViews, so onZoom stops once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getCanvas().removeZoomListener(this)
    }

    override fun onStart() {
        super.onStart()
        updateLayout()
    }

    private fun updateLayout() {
        val context = requireContext()
        val settings = AppSettings(context)
        // Video shows only when control mode is 1, the config type is not "usb" and the source is
        // "drone"; every other case hides it.
        if (settings.controlMode() == 1 && config.type != "usb" && mode == "drone") {
            (activity as MapBaseActivity).updateVideoVisibility(true)
            (activity as MapBaseActivity).setMapFullscreen()
            requireView().findViewById<FrameLayout>(R.id.videoContainer).setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.topLayout).setPadding(0, 0, 0, 0) // 移除顶部padding
        } else {
            val activity = getActivity() as MapBaseActivity
            activity.updateVideoVisibility(false)
            activity.resetLayoutMode()
            requireView().findViewById<FrameLayout>(R.id.videoContainer).setVisibility(View.GONE)
            val statusBarHeight = activity.getStatusBarHeight()
            // The status-bar padding is set only in portrait; in landscape the padding is left
            // unchanged.
            if (!isLandscape(requireContext()))
                requireView().findViewById<RelativeLayout>(R.id.topLayout).setPadding(0, statusBarHeight, 0, 0)
        }
    }

    private fun showModeDialog() {
        val context = requireContext()
        val dialog = SingleChoiceDialog(context, "")
        val modes = resources.getStringArray(R.array.locator_name)

        // Counts only the items actually added, so the checked index is a position among visible
        // entries. With the controller disabled and mode "drone", array index 2 becomes checked
        // index 1.
        var arrayIndex = 0
        modes.forEachIndexed { index, item ->
            // 检查是否启用了遥控器模式和RTK模块
            if (!((index == 1 && !AppConfig.isControllerEnabled()) ||
                            (index == 4 && !locatorEnabled))) {
                dialog.addItemWithTag(item, modeKeys[index])
                if (mode == modeKeys[index]) {
                    dialog.setCheckedIndex(arrayIndex)
                }
                arrayIndex++
            }
        }

        // The tag is the mode key, and picking the current mode does nothing. Otherwise the choice
        // is saved to config before the model reselects its source, then the arrow, layout, info
        // text and subclass are updated.
        dialog.setItemListener { item, tag ->
            if (mode != tag) {
                config.source = tag
                mode = tag
                viewModel.selectSource()
                getDroneCanvas().setShowArrow(mode == "map")
                updateLayout()
                showInfo("")
                applyMode(modeIndex(mode))
                // Leaving "drone" removes the extension line that the imuLive observer draws.
                if (mode != "drone") {
                    getCanvas().removeLabel("extension_line")
                }
            }
        }.show()
    }

    // 定位模式变化后的处理
    protected abstract fun applyMode(modeIndex: Int)

    // GPS位置对空间地图的处理
    protected fun moveCanvas(lat: Double, lng: Double) {
        // In "map" mode this returns without panning, so the user's own map view is kept.
        val canvas = if (mode != "map") getCanvas() else return
        canvas.panTo(lat, lng)
    }

    protected open fun showInfo(info: String) {
    }

    protected fun updateDroneCanvas(show: Boolean) {
        if (mode == "map") getDroneCanvas().setShowArrow(show)
    }

    protected fun modeIndex(mode: String): Int = modeIndex[mode] ?: 5

    /**
     * In "map" mode this gives the canvas centre with altitude 0.0, or null when there is no
     * centre. Otherwise it gives lastLatLng, which holds only fixes of type above 1.
     */
    protected fun currentLatLng(): CoordTransform.LatLngAlt? {
        if (mode == "map") {
            val mapCenter = getCanvas().getCenter()
            if (mapCenter != null) return CoordTransform.LatLngAlt(mapCenter.lat, mapCenter.lng, 0.0)
        } else {
            return lastLatLng
        }
        return null
    }

    /**
     * 1 marks the base-station source, 0 any other.
     */
    protected fun bsModeFlag() = if (mode == "bs") 1 else 0

    /** How the block is measured (its tool): the position source's index, as in modeIndex. */
    protected val measureType: Int
        get() = modeIndex(mode)

    /**
     * Same value as measureType.
     */
    protected fun toolType(): Int = measureType

    /**
     * Marks the take-a-point buttons (block and track): active after a point was refused (too
     * close to the last one), cleared when the next point is tried.
     */
    protected fun setVoiceActive(active: Boolean) {
        requireView().findViewById<View>(R.id.locate_point).isActivated = active
        requireView().findViewById<View>(R.id.add_point).isActivated = active
    }

    /**
     * Shows the text on screen and posts the same text as a voice event.
     */
    private fun notifyVoice(msg: String) {
        showMessage(msg)
        EventBus.postVoiceEvent(msg)
    }
}
