/*
 * Shows nine numeric PID settings in a list, fills them from the drone's PID report and sends a
 * single edited value back once the user confirms it. populateList builds the items with local
 * defaults, wires the adapter, starts observing AppModel's pidLive and asks the drone for a PID
 * read. Each report then passes through applyParamSnapshot, which overwrites both the items and
 * the savedValues copy. When an item changes, onParamChanged maps its type to a protocol id, and
 * showInputDialog either commits the value to savedValues and the drone or rolls the item back to
 * savedValues.
 */
package com.ixdenix.ags.view.fragment.settings

import app.video.ParamAdapter
import app.video.ParamAdapter.ParamChangeListener
import app.video.ParamAdapter.ParamItem
import android.content.Context
import android.view.View
import android.widget.ListView
import androidx.lifecycle.Observer
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.ListBaseFragment
import device.protocol.PidInfo
import app.viewmodel.AppModel
import com.ixdenix.ags.R.string as StringRes

class PidFragment: ListBaseFragment(), ParamChangeListener {

    /**
     * Nine items whose type field equals their array index; savedValues and showInputDialog rely
     * on that match.
     */
    private lateinit var params: Array<ParamItem>
    private lateinit var adapter: ParamAdapter
    /**
     * Per-item fallback values, indexed by ParamItem.type and restored when the dialog is
     * cancelled.
     */
    private lateinit var savedValues: FloatArray
    /**
     * Toolbar action added in populateList, kept so that onDestroyView can remove it.
     */
    private lateinit var attachedView: View

    /**
     * Null snapshots are skipped. Each item takes one slot of the report through valueAt, and the
     * slot order does not follow item order: item 5 reads slot 12 and item 6 reads slot 11.
     */
    private fun applyParamSnapshot(pidInfo: PidInfo?) {
        pidInfo?.let { pidInfo ->
            params[0].value = pidInfo.valueAt(1).toFloat()
            params[1].value = pidInfo.valueAt(3).toFloat()
            params[2].value = pidInfo.valueAt(4).toFloat()
            params[3].value = pidInfo.valueAt(7).toFloat()
            params[4].value = pidInfo.valueAt(9).toFloat()
            params[5].value = pidInfo.valueAt(12).toFloat()
            params[6].value = pidInfo.valueAt(11).toFloat()
            params[7].value = pidInfo.valueAt(16).toFloat()
            params[8].value = pidInfo.valueAt(15).toFloat()
            // Resyncs the fallbacks so that a later cancel reverts to the values the device
            // reported rather than to the local defaults.
            repeat(params.size) {
                savedValues[it] = params[it].value
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun populateList(context: Context, list: ListView) {

        val actionBar = activity as ToolbarBaseActivity
        // The refresh action only re-requests the PID report; the new values arrive through the
        // pidLive observer, not from this call.
        attachedView = actionBar.addToolbarTextAction(StringRes.refresh) {
            sendParamsToDevice()
        }
        // These defaults are shown until the first report arrives; each item's type equals its
        // position in the array.
        params = arrayOf(
            ParamAdapter.NumberParam(type = 0, title = getString(StringRes.param_pid_rp_base), value = 60f, min = 0f, max = 300f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 1, title = getString(StringRes.param_pid_y), value = 120f, min = 0f, max = 600f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 2, title = getString(StringRes.param_pid_rpy), value = 200f, min = 0f, max = 600f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 3, title = getString(StringRes.param_pid_rp_damping), value = 0f, min = 0f, max = 25f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 4, title = getString(StringRes.param_pid_y_damping), value = 0f, min = 0f, max = 15f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 5, title = getString(StringRes.param_pid_height), value = 10f, min = 0f, max = 70f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 6, title = getString(StringRes.param_pid_vspeed), value = 200f, min = 0f, max = 400f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 7, title = getString(StringRes.param_pid_hspeed_dumping), value = 10f, min = 0f, max = 70f, step = 1f, decimals = 0),
            ParamAdapter.NumberParam(type = 8, title = getString(StringRes.param_pid_hspeed), value = 50f, min = 0f, max = 200f, step = 1f, decimals = 0)
        )
        adapter = ParamAdapter(context, params)
        list.adapter = adapter
        adapter.setListener(this)
        // The first fallbacks are the defaults, so a cancel before any report restores them.
        savedValues = FloatArray(params.size) {
            params[it].value
        }
        // Each report posted to pidLive replaces both the shown values and the fallbacks.
        observe(AppModel.INSTANCE.pidLive, Observer { pidInfo ->
            applyParamSnapshot(pidInfo)
        })
        // Initial read request; the defaults stay on screen until it is answered.
        sendParamsToDevice()
    }

    private fun sendParamsToDevice() {
        // Does nothing when no drone is available, so the current values stay in place.
        AppModel.getDrone()?.readPid()
    }

    override fun onParamChanged(param: ParamItem) {
        // Translates the item type into the protocol id passed to setPair; for example, the item
        // of type 2 is sent under id 30. An unknown type returns without a dialog, leaving the
        // edited value in the item with no send and no rollback.
        val paramType = when (param.type) {
            0 -> 31
            1 -> 3
            2 -> 30
            3 -> 32
            4 -> 9
            5 -> 33
            6 -> 11
            7 -> 16
            8 -> 15
            else -> return
        }
        showInputDialog(param, paramType)
    }

    /**
     * Shows a dialog with the new value of a parameter; one action keeps and sends it,
     * the other restores the saved value.
     *
     * @param param     Parameter to change.
     * @param type      Parameter id sent to the drone with the value.
     */
    private fun showInputDialog(param: ParamItem, type: Int) {

        val content = (getString(StringRes.param_confirm, param.title, param.formatValue()))
        TextDialog(requireContext(), content)
            .setCancelable(false)
            .setOnOk {
                // The fallback is updated first, so later cancels revert to this value. toInt
                // truncates toward zero, so 12.9 would be sent as 12.
                savedValues[param.type] = param.value
                AppModel.getDrone()?.setPair(type, param.value.toInt())
            }
            .setOnCancel {
                // The item was changed in place, so the list has to be told to redraw.
                param.value = savedValues[param.type]
                adapter.notifyDataSetChanged()
            }
            .show()
    }

    override fun onDestroyView() {
        val actionBar = activity as ToolbarBaseActivity
        // Each populateList adds a new refresh action to the activity's toolbar, so it is removed
        // here to stop actions from piling up across view recreations.
        actionBar.removeViewOnToolbar(attachedView)
        super.onDestroyView()
    }

    companion object
}
