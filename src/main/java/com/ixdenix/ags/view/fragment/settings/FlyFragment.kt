/*
 * Shows the drone's flight settings as an editable list of 21 parameters and sends edits to the
 * connected drone through setHeightParam. populateList builds the items, a saved copy of their
 * values and the adapter. It then subscribes to three live streams: track data fills in the values
 * and resets the saved copy, imu data switches the voltage and capacity rows, and record data
 * forces the voltage rows on when a matching battery appears. Edits come back through
 * onParamChanged, which maps each item type to a drone parameter id. A toolbar reset action, added
 * here and removed in onDestroyView, runs a reset task after confirmation.
 */
package com.ixdenix.ags.view.fragment.settings

import android.content.Context
import android.view.View
import android.widget.ListView
import app.base.ToolbarBaseActivity
import app.video.ParamAdapter
import app.video.ParamAdapter.NumberParam
import app.video.ParamAdapter.ParamItem
import app.video.ParamAdapter.RadioParam
import app.viewmodel.AppModel
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.ListBaseFragment
import com.ixdenix.ags.viewmodel.task.ResetParamTask
import config.AgricultureConfig
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.string as StringRes

class FlyFragment : ListBaseFragment(),
    ParamAdapter.ParamChangeListener {
    /**
     * Each item's type equals its position, so params[i], savedValues[i] and
     * savedValues[paramItem.type] all refer to the same setting.
     */
    private lateinit var params: Array<ParamItem>
    internal lateinit var adapter: ParamAdapter
    private lateinit var attachedView: View
    /**
     * Last values taken as being on the drone, one per item; refilled on every track update and
     * updated when an edit is confirmed.
     */
    internal lateinit var savedValues: FloatArray
    /**
     * Set once a record with fourteen coefficients and a name containing "ttu" arrives; nothing
     * here clears it, and while true it keeps the voltage rows visible in every mode.
     */
    private var hasTtuBattery: Boolean = false
    /**
     * Last satelliteCount acted on; because it starts at 0, a first reading of 0 changes nothing
     * and the rows keep their initial visibility.
     */
    private var flightMode: Int = 0

    fun checkParams(params: Array<ParamItem>) {
    }

    private fun resetParams() {
        runTask(ResetParamTask("fly"))
    }

    private fun showResetDialog() {
        // The reset runs from the dialog's OK listener, the same slot showParamEditDialog uses
        // to commit a change.
        TextDialog(this.requireContext(), getString(StringRes.paramAskReset)).setOnOk { this.resetParams() }
            .show()
    }

    /**
     * paramType is the drone-side id and differs from paramItem.type, which indexes savedValues;
     * for example, type 0 is sent as id 12 and type 3 as id 36.
     */
    private fun showParamEditDialog(paramItem: ParamItem, paramType: Int) {
        // The item already holds the new value here, so the prompt shows the value about to be
        // sent.
        val text = getString(StringRes.paramConfirmChange, paramItem.title, paramItem.formatValue())
        // Cancelable is turned off, and the cancel path goes to FlyValueUpdate, which is given the
        // item and this fragment.
        TextDialog(this.requireContext(), text).setCancelable(false)
            .setOnOk {
                // The listener registered with setOnOk is the one that writes the value. The
                // saved copy is updated first, so a later rollback starts from the value just
                // sent.
                this.savedValues[paramItem.type] = paramItem.value
                // With no drone connected nothing is sent, but savedValues has already taken the
                // new value.
                AppModel.getDrone()?.setHeightParam(paramType, paramItem.value)
            }.setOnCancel(FlyValueUpdate(paramItem, this)).show()
    }

    override fun populateList(context: Context, list: ListView) {
        // The host activity must be a ToolbarBaseActivity; any other host throws
        // ClassCastException here and again in onDestroyView.
        val toolbar = activity as ToolbarBaseActivity
        // The returned view is kept so that onDestroyView can take the action off the toolbar
        // again.
        attachedView = toolbar.addToolbarTextAction(StringRes.reset) {
            this.showResetDialog()
        }
        AgricultureConfig(context)
        // The first argument of each item is its type and must match its index in this array,
        // since savedValues, the observers and onParamChanged all rely on that position.
        this.params = arrayOf<ParamItem>(
            NumberParam(0, getString(StringRes.paramFlyTakeoffHeight), 3.0f, 2.0f, 10.0f, 1.0f, 0),
            NumberParam(1, getString(StringRes.paramFlyGohomeHeight), 10.0f, 3.0f, 20.0f, 1.0f, 0),
            NumberParam(2, getString(StringRes.paramFlyWarning1Volt), 44.0f, 10.0f, 90.0f, 0.1f, 1),
            NumberParam(3, getString(StringRes.paramFlyWarning1Cap), 40.0f, 0.0f, 100.0f, 1.0f, 0, false),
            RadioParam(4, getString(StringRes.paramFlyWarning1Action), 0, intArrayOf(0, 1, 2), resources.getStringArray(ArrayRes.protectAction1)),
            NumberParam(5, getString(StringRes.paramFlyWarning2Volt), 42.0f, 10.0f, 90.0f, 0.1f, 1),
            NumberParam(6, getString(StringRes.paramFlyWarning2Cap), 30.0f, 0.0f, 100.0f, 1.0f, 0, false),
            RadioParam(7, getString(StringRes.paramFlyWarning2Action), 1, intArrayOf(1, 2, 3), resources.getStringArray(ArrayRes.protectAction2)),
            RadioParam(8, getString(StringRes.paramFlyManualDirection), 2, intArrayOf(1, 2), resources.getStringArray(ArrayRes.switchArray)),
            RadioParam(9, getString(StringRes.paramFlyManualHeight), 2, intArrayOf(1, 2), resources.getStringArray(ArrayRes.manualHeightArray)),
            NumberParam(10, getString(StringRes.paramFlyRadarArgument), 10.0f, 0.0f, 25.0f, 1.0f, 0),
            NumberParam(11, getString(StringRes.paramFlyMaxSpeed), 10.0f, 3.0f, 10.0f, 1.0f, 0),
            RadioParam(12, getString(StringRes.paramFlyDodge), 0, intArrayOf(1, 2), resources.getStringArray(ArrayRes.dodgeArray)),
            NumberParam(13, getString(StringRes.paramFlyFenceHeight), 30.0f, 20.0f, 300.0f, 1.0f, 0),
            NumberParam(14, getString(StringRes.paramFlyFenceRadius), 1000.0f, 500.0f, 2000.0f, 50.0f, 0),
            RadioParam(15, getString(StringRes.paramFlyDrugProtect), 3, intArrayOf(1, 2, 3), resources.getStringArray(ArrayRes.protect2Action)),
            RadioParam(16, getString(StringRes.paramFlyControllerProtect), 3, intArrayOf(1, 3), resources.getStringArray(ArrayRes.protect3Action)),
            RadioParam(17, getString(StringRes.paramFlyStationProtect), 3, intArrayOf(1, 2, 3), resources.getStringArray(ArrayRes.protect2Action)),
            RadioParam(18, getString(StringRes.paramDoneAct), 1, intArrayOf(0, 1), resources.getStringArray(ArrayRes.doneActionArray)),
            NumberParam(19, getString(StringRes.paramObstacleDist), 10.0f, 2.0f, 20.0f, 1.0f, 0),
            RadioParam(
                20,
                getString(StringRes.paramTurnType),
                1,
                intArrayOf(0, 1, 2),
                resources.getStringArray(ArrayRes.turnTypeArray)
            )
        )
        checkParams(this.params)
        // Baseline built from the item defaults; it is used until the first track update replaces
        // it.
        this.savedValues = FloatArray(this.params.size)
        for (index in this.params.indices) {
            this.savedValues[index] = this.params[index].value
        }
        this.adapter = ParamAdapter(context, this.params)
        list.adapter = this.adapter
        // The listener is set after the adapter is attached, so edits reach onParamChanged only
        // once the list is showing.
        this.adapter.setListener(this)
        AppModel.INSTANCE.let { appModel ->
            observe(appModel.trackLive) { config ->
                if (config != null) {
                    // Each item reads the same config id that onParamChanged sends it to
                    // (params[0] uses 12, params[13] uses 19, params[20] uses 50), so both tables
                    // must change together when a parameter is added or moved.
                    this.params[0].value = config.getValue(12)
                    this.params[1].value = config.getValue(13)
                    this.params[2].value = config.getValue(5)
                    this.params[3].value = config.getValue(36)
                    this.params[4].value = config.getValue(6)
                    this.params[5].value = config.getValue(7)
                    this.params[6].value = config.getValue(37)
                    this.params[7].value = config.getValue(8)
                    this.params[8].value = config.getValue(26)
                    this.params[9].value = config.getValue(27)
                    this.params[10].value = config.getValue(25)
                    this.params[11].value = config.getValue(16)
                    this.params[12].value = config.getValue(35)
                    this.params[13].value = config.getValue(19)
                    this.params[14].value = config.getValue(20)
                    this.params[15].value = config.getValue(22)
                    this.params[16].value = config.getValue(10)
                    this.params[17].value = config.getValue(11)
                    this.params[18].value = config.getValue(44)
                    this.params[19].value = config.getValue(49)
                    this.params[20].value = config.getValue(50)
                    // A new array replaces the baseline, so whatever the drone reports becomes the
                    // value that edits are compared against.
                    this.savedValues = FloatArray(this.params.size)
                    for (index in this.params.indices) {
                        this.savedValues[index] = this.params[index].value
                    }
                    this.adapter.notifyDataSetChanged()
                }
            }
            observe(appModel.imuLive) {
                // The block runs only when satelliteCount changes, so repeated readings of the
                // same value do not refresh the list.
                if (it != null && it.satelliteCount != flightMode) {
                    flightMode = it.satelliteCount
                    // For example, 1 hides both voltage rows unless hasTtuBattery is set and shows
                    // both capacity rows; 2 shows all four and switches the capacity rows to the
                    // fuel titles; 0 shows the voltage rows only.
                    val hasVoltage =
                        it.satelliteCount == 0 || it.satelliteCount == 2 || hasTtuBattery
                    val hasCapacity = it.satelliteCount == 1 || it.satelliteCount == 2
                    params[2].isVisible = hasVoltage
                    params[5].isVisible = hasVoltage
                    params[3].isVisible = hasCapacity
                    params[6].isVisible = hasCapacity
                    if (flightMode == 2) {
                        params[3].title = getString(StringRes.paramFlyWarning1Fuel)
                        params[6].title = getString(StringRes.paramFlyWarning2Fuel)
                    } else {
                        params[3].title = getString(StringRes.paramFlyWarning1Cap)
                        params[6].title = getString(StringRes.paramFlyWarning2Cap)
                    }
                    adapter.refresh()
                }
            }
            observe(appModel.recordLive) {
                if (it != null) {
                    it.records?.forEach { battery ->
                        if (battery.coefficients.size == 14 && battery.name.contains("ttu")) {
                            hasTtuBattery = true
                            // This shows the voltage rows whatever the current mode is; later imu
                            // updates keep them shown because hasTtuBattery is now true.
                            params[2].isVisible = true
                            params[5].isVisible = true
                            adapter.refresh()
                            return@observe
                        }
                    }
                }
            }
            // Opening this screen asks the drone for its parameters again, if one is connected.
            AppModel.getDrone()?.readParamsAgain()
        }
    }

    override fun onParamChanged(paramItem: ParamItem) {
        // Types 0 to 12 wait for confirmation in the dialog, while types 13 to 20 are sent at once
        // and leave savedValues unchanged; a type outside 0 to 20 is ignored.
        when (paramItem.type) {
            0 -> {
                this.showParamEditDialog(paramItem, 12)
            }

            1 -> {
                this.showParamEditDialog(paramItem, 13)
            }

            2 -> {
                this.showParamEditDialog(paramItem, 5)
            }

            3 -> {
                this.showParamEditDialog(paramItem, 36)
            }

            4 -> {
                this.showParamEditDialog(paramItem, 6)
            }

            5 -> {
                this.showParamEditDialog(paramItem, 7)
            }

            6 -> {
                this.showParamEditDialog(paramItem, 37)
            }

            7 -> {
                this.showParamEditDialog(paramItem, 8)
            }

            8 -> {
                this.showParamEditDialog(paramItem, 26)
            }

            9 -> {
                this.showParamEditDialog(paramItem, 27)
            }

            10 -> {
                this.showParamEditDialog(paramItem, 25)
            }

            11 -> {
                this.showParamEditDialog(paramItem, 16)
            }

            12 -> {
                this.showParamEditDialog(paramItem, 35)
            }

            13 -> {
                // With no drone connected the change is not sent, but the item keeps its new value
                // in the list.
                AppModel.getDrone()?.setHeightParam(19, paramItem.value)
            }

            14 -> {
                AppModel.getDrone()?.setHeightParam(20, paramItem.value)
            }

            15 -> {
                AppModel.getDrone()?.setHeightParam(22, paramItem.value)
            }

            16 -> {
                AppModel.getDrone()?.setHeightParam(10, paramItem.value)
            }

            17 -> {
                AppModel.getDrone()?.setHeightParam(11, paramItem.value)
            }

            18 -> {
                AppModel.getDrone()?.setHeightParam(44, paramItem.value)
            }

            19 -> {
                AppModel.getDrone()?.setHeightParam(49, paramItem.value)
            }

            20 -> {
                AppModel.getDrone()?.setHeightParam(50, paramItem.value)
            }
        }
    }

    override fun onDestroyView() {
        val toolbar = activity as ToolbarBaseActivity
        // attachedView is set only in populateList, so this throws if that method never ran; the
        // action is removed before the base class tears the view down.
        toolbar.removeViewOnToolbar(this.attachedView)
        super.onDestroyView()
    }
}
