/*
 * Base fragment for the controller settings screen, which subclasses complete by supplying the PN
 * task and the setActive reaction. initViews builds the hand selector, wires the click handlers
 * and observes AppModel and QxManager live data, and each observer toggles which sections of the
 * layout are visible. A click either runs a task, starts a QR scan or resets the model.
 * pendingAction records which task is running, so onResultReceived knows whether to update the PN
 * views or the activation views, and then clears it. A toolbar action added in connection mode 2
 * is kept in toolbarView and removed when the mode changes or the view is destroyed.
 */
package com.ixdenix.ags.view.fragment.settings

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.model.QxInfo
import com.ixdenix.ags.model.StationInfo
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.viewmodel.task.ActiveTask
import com.ixdenix.api.widget.ButtonGroup
import config.AgricultureConfig
import app.device.QxHelper
import app.device.isNonChinese
import app.device.QrCodes.parseCloudStation
import callback.BaseFragment
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import viewmodel.ProgressTask
import app.viewmodel.AppModel
import app.viewmodel.QxManager

abstract class IControllerFragment : BaseFragment(LayoutRes.fragment_controller), View.OnClickListener {

    /**
     * Holds the toolbar action added for mode 2 so it can be removed later; null while no action
     * is shown.
     */
    private var toolbarView: View? = null

    protected lateinit var config: AgricultureConfig

    /**
     * Runs when either PN button is pressed; its result comes back through onResultReceived with
     * pendingAction set to "pn".
     */
    abstract fun createTask(): ProgressTask

    /**
     * Last confirmed hand choice, 0 for "jp" and 1 for "us". It starts at 3, which matches neither
     * item, until selectChoice or applyControllerType sets it.
     */
    private var controllerType = 3

    // task whose result onResultReceived handles: "pn" or "act"
    private var pendingAction = ""

    /**
     * The observers are registered first and AppModel.INSTANCE.start() is called last.
     */
    override fun initViews() {
        config = AgricultureConfig(requireContext())
        // The item values 0 and 1 line up with the cases in applyControllerType and with the
        // setChoice arguments in selectChoice.
        requireView().findViewById<ButtonGroup>(IdRes.controller_hand).setItems(
            -1,
            intArrayOf(0, 1),
            arrayOf(getString(StringRes.controller_jp), getString(StringRes.controller_us))
        )
        requireView().findViewById<ButtonGroup>(IdRes.controller_hand).setOnSelectListener(object : ButtonGroup.OnSelectListener {
            override fun onSelect(group: ButtonGroup, i: Int) {
                // The dialog cannot be dismissed without a choice. OK stores and persists the new
                // type, while Cancel puts the group back on the last confirmed controllerType.
                TextDialog(context!!, getString(StringRes.controller_change_hand))
                    .setCancelable(false)
                    .setOnOk { applyControllerType(i) }
                    .setOnCancel {
                        requireView().findViewById<ButtonGroup>(IdRes.controller_hand).setChoice(controllerType)
                    }
                    .show()
            }
        })
        requireView().findViewById<TextView>(IdRes.pn_read).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.pn_refresh).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.station_scan).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.station_reset).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.rtcm_active).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(IdRes.mode_layout).setOnClickListener(this)
        // Only the read button is hidden for non-Chinese locales; pn_refresh stays visible.
        requireView().findViewById<TextView>(IdRes.pn_read).visibility = if (isNonChinese()) View.GONE else View.VISIBLE
        observe(AppModel.INSTANCE.connectionStateLive, Observer { onHandModeChanged(it) })
        observe(AppModel.INSTANCE.typeLive, Observer { onChoiceChanged(it) })
        observe(QxManager.INSTANCE.stationIdLiveData, Observer { onStationTypeChanged(it) })
        observe(AppModel.INSTANCE.qxInfoLive, Observer { onQxInfoChanged(it) })
        observe(AppModel.INSTANCE.stationInfoLive, Observer { onStationInfoChanged(it) })
        AppModel.INSTANCE.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Index 0 does not scan anything; it runs the subclass task from createTask.
            IdRes.pn_read, IdRes.pn_refresh -> startQrScan(0)
            IdRes.station_scan -> startQrScan(1)
            IdRes.station_reset -> AppModel.INSTANCE.reset()
            IdRes.rtcm_active -> {
                TextDialog(requireContext(), getString(StringRes.rtcm_active_confirm))
                    .setOnOk {
                        // This is set before the task starts so its result is handled as an
                        // activation. The call requires pdtInfoLive to already hold a PN.
                        pendingAction = "act"
                        runTask(ActiveTask(AppModel.INSTANCE.pdtInfoLive.value!!))
                    }.show()
            }
        }
    }

    /**
     * Modes 0 and 2 hide mode_layout and mode 1 shows it; any other value, including null, changes
     * nothing. Mode 2 adds the clear-receiver toolbar action and calls setActive(true). Mode 0
     * removes any such action and calls setActive(false).
     */
    private fun onHandModeChanged(mode: Int?) {
        if (mode == 0 || mode == 2) {
            requireView().findViewById<RelativeLayout>(IdRes.mode_layout).visibility = View.GONE
            if (mode == 2) {
                // mode 2 gets a toolbar action that clears the receiver setting
                val toolbar = activity as ToolbarBaseActivity
                toolbarView = toolbar.addToolbarTextAction(StringRes.receiver_clear) { AppModel.INSTANCE.setParam("receiver", "") }
            } else {
                removeToolbarView()
            }
            setActive(mode == 2)
        } else if (mode == 1) {
            requireView().findViewById<RelativeLayout>(IdRes.mode_layout).visibility = View.VISIBLE
        }
    }

    /**
     * A null type is ignored, so the group keeps its current selection.
     */
    private fun onChoiceChanged(choice: String?) {
        if (choice != null) {
            selectChoice(choice)
        }
    }

    /**
     * "qx" shows the reset button and the PN section, and "station" shows the reset button and the
     * station info. Any other value, null included, shows the station selection instead.
     */
    private fun onStationTypeChanged(type: String?) {
        when (type) {
            "qx" -> {
                requireView().findViewById<TextView>(IdRes.station_reset).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(IdRes.station_select).visibility = View.GONE
                requireView().findViewById<LinearLayout>(IdRes.pn_layout).visibility = View.VISIBLE
            }
            "station" -> {
                requireView().findViewById<TextView>(IdRes.station_reset).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(IdRes.station_select).visibility = View.GONE
                requireView().findViewById<LinearLayout>(IdRes.pn_layout).visibility = View.GONE
                requireView().findViewById<TextView>(IdRes.station_info).visibility = View.VISIBLE
                // The early return skips the line below, so station_info stays visible only for
                // "station".
                return
            }
            else -> {
                requireView().findViewById<TextView>(IdRes.station_reset).visibility = View.GONE
                requireView().findViewById<LinearLayout>(IdRes.station_select).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(IdRes.station_info).visibility = View.GONE
    }

    /**
     * The PN label is refreshed on every change and reads "PN: " when no PN is loaded. With no
     * info, both views are hidden. Inactive info shows only the activate button, and active info
     * shows only the expiry text.
     */
    private fun onQxInfoChanged(qxInfo: QxInfo?) {
        requireView().findViewById<TextView>(IdRes.pn_text).text =
            "PN: ${AppModel.INSTANCE.pdtInfoLive.value ?: ""}"
        if (qxInfo == null) {
            requireView().findViewById<TextView>(IdRes.qxinfo).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.rtcm_active).visibility = View.GONE
        } else if (!qxInfo.active) {
            requireView().findViewById<TextView>(IdRes.qxinfo).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.rtcm_active).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(IdRes.qxinfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.rtcm_active).visibility = View.GONE
            QxHelper.bindExpiry(requireView().findViewById<TextView>(IdRes.qxinfo), qxInfo)
        }
    }

    private fun onStationInfoChanged(stationInfo: StationInfo) {
        requireView().findViewById<TextView>(IdRes.station_info).text = stationInfo.format(requireContext())
    }

    /**
     * The type is stored before it is persisted; values other than 0 and 1 are stored but not
     * persisted.
     */
    private fun applyControllerType(type: Int) {
        controllerType = type
        when (type) {
            0 -> persistType("jp")
            1 -> persistType("us")
        }
    }

    /**
     * Syncs the selector and controllerType from the stored type string. An unknown string shows
     * an error and leaves both unchanged.
     */
    private fun selectChoice(choice: String) {
        when (choice) {
            "jp" -> {
                requireView().findViewById<ButtonGroup>(IdRes.controller_hand).setChoice(0)
                controllerType = 0
            }
            "us" -> {
                requireView().findViewById<ButtonGroup>(IdRes.controller_hand).setChoice(1)
                controllerType = 1
            }
            else -> {
                showError(StringRes.controller_type_unknown)
            }
        }
    }

    private fun startQrScan(type: Int) {
        when (type) {
            0 -> {
                pendingAction = "pn"
                runTask(createTask())
            }
            1 -> {
                (activity as BaseActivity).scanQrCode {
                    val station = parseCloudStation(it)
                    if (station != null) {
                        AppModel.INSTANCE.connectToCloud(station)
                    } else {
                        showError(StringRes.invalid_qr_code)
                    }
                }
            }
        }
    }

    /**
     * For a "pn" result, remote true shows the PN section with the current PN and checks it; false
     * hides the section. For an "act" result, only remote true changes the views.
     */
    override fun onResultReceived(remote: Boolean, action: String?) {
        super.onResultReceived(remote, action)
        if (pendingAction == "pn") {
            if (remote) {
                requireView().findViewById<LinearLayout>(IdRes.pn_layout).visibility = View.VISIBLE
                val pn = AppModel.INSTANCE.pdtInfoLive.value ?: ""
                requireView().findViewById<TextView>(IdRes.pn_text).text = "PN: $pn"
                // The PN passed here may be an empty string if pdtInfoLive holds nothing.
                AppModel.INSTANCE.checkQx(pn)
            } else {
                requireView().findViewById<LinearLayout>(IdRes.pn_layout).visibility = View.GONE
            }
        } else if (pendingAction == "act") {
            if (remote) {
                requireView().findViewById<TextView>(IdRes.rtcm_active).visibility = View.GONE
                requireView().findViewById<TextView>(IdRes.qxinfo).visibility = View.VISIBLE
                requireView().findViewById<TextView>(IdRes.qxinfo).text = getString(StringRes.rtcm_activated)
            }
        }
        // Cleared in every case, so a later result arriving with no pending action touches no
        // views here.
        pendingAction = ""
    }

    fun hideControls() {
        requireView().findViewById<TextView>(IdRes.controller_hand_label).visibility = View.GONE
        requireView().findViewById<ButtonGroup>(IdRes.controller_hand).visibility = View.GONE
    }

    /**
     * Does nothing when no action is shown; clearing the field avoids removing the same view
     * twice.
     */
    private fun removeToolbarView() {
        if (toolbarView != null) {
            val toolbar = activity as ToolbarBaseActivity
            toolbar.removeViewOnToolbar(toolbarView!!)
            toolbarView = null
        }
    }

    /**
     * Called only from onHandModeChanged, with true for mode 2 and false for mode 0.
     */
    abstract fun setActive(active: Boolean)

    /**
     * "jp" and "us" are the same strings that selectChoice accepts.
     */
    private fun persistType(type: String) {
        AppModel.INSTANCE.setParam("type", type)
    }

    override fun onDestroyView() {
        // The toolbar belongs to the activity, so the action is taken off before the fragment's
        // view goes away.
        removeToolbarView()
        super.onDestroyView()
    }

    companion object
}
