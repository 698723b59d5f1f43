/*
 * Shows the agriculture parameters as a list through a ParamAdapter, keeps them mirrored in an
 * AgricultureConfig, and sends accepted edits to the drone as numbered parameters. populateList
 * sets every lateinit field, so it must run before any other method. It builds the items and a
 * snapshot array, then observes trackLive so that values the drone reports overwrite the items,
 * the config and the snapshot. Most edits go through a confirmation dialog, which stores the value
 * in the snapshot on OK and restores the snapshot on cancel.
 */
package com.ixdenix.ags.view.fragment.settings

import android.content.Context
import android.view.View
import android.widget.ListView
import app.device.getSprayFormatter
import app.device.getSprayParam
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.string as StringRes
import config.AgricultureConfig
import settings.AppSettings
import app.video.ParamAdapter
import app.viewmodel.AppModel
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.ListBaseFragment
import com.ixdenix.ags.viewmodel.task.ResetParamTask

class AgricultureFragment : ListBaseFragment(), ParamAdapter.ParamChangeListener {
    private lateinit var adapter: ParamAdapter
    private lateinit var params: Array<ParamAdapter.ParamItem>
    private lateinit var attachedView: View
    /**
     * Last accepted value for each item, indexed by item type. This works because createParams
     * gives the items types 0 to 6 in array order. It is used to roll back an edit the user
     * cancels.
     */
    private lateinit var saved: FloatArray
    private lateinit var config: AgricultureConfig

    companion object

    /**
     * At most one rate item is shown: mode 1 shows item 4 (spray) and mode 2 shows item 3 (flow
     * rate). Any other mode hides both.
     */
    private fun updateSprayParams(mode: Int) {
        params[4].isVisible = mode == 1
        params[3].isVisible = mode == 2
        adapter.refresh()
    }

    /**
     * Reads config, so config must be set before this is called. Items 3 and 4 start visible by
     * the same mode rule as updateSprayParams. Items 5 and 6 start hidden and wait for
     * updateModeParams. The flow-rate title and formatter depend on the spray type stored in
     * AppSettings.
     */
    private fun createParams(context: Context, mode: Int): Array<ParamAdapter.ParamItem> {
        val settings = AppSettings(context)
        val type = settings.getSprayType()
        val formatName = context.getSprayParam(type)
        val formatter = getSprayFormatter(type)

        return arrayOf<ParamAdapter.ParamItem>(
            ParamAdapter.NumberParam(0, getString(StringRes.param_agriculture_ridge), config.ridge, 1f, 15f, 0.1f, 1),
            ParamAdapter.NumberParam(1, getString(StringRes.param_agriculture_speed), config.speed, 1f, 10f, 0.1f, 1),
            ParamAdapter.RadioParam(
                2, getString(StringRes.param_agriculture_mode), mode, intArrayOf(1, 2),
                resources.getStringArray(ArrayRes.param_spray_mode)
            ),
            ParamAdapter.NumberParam(3, formatName, config.flowRate, 500f, 5000f, 100f, 0, mode == 2, formatter),
            ParamAdapter.NumberParam(4, getString(StringRes.param_agriculture_spray), config.spray.toFloat(), 0f, 120f, 1f, 0, mode == 1),
            ParamAdapter.NumberParam(5, getString(StringRes.param_seed_spd_max), 800f, 800f, 2200f, 50f, 0, false),
            ParamAdapter.RadioParam(6, context.getString(StringRes.param_work_mode), 0, intArrayOf(0, 6, 9, 10), (context.resources.getStringArray(
                ArrayRes.param_work_mode
            )), false)
        )
    }

    private fun showResetConfirm() {
        TextDialog(requireContext(), getString(StringRes.param_ask_reset))
            .setOnOk {
                // The reset task runs only after the user confirms.
                runTask(ResetParamTask("agri"))
            }
            .show()
    }

    /**
     * Items 3 and 4 are applied at once, with no dialog and no change to saved. Their values are
     * scaled for the drone. For example, a flow rate of 2500 is sent as 2.5 and a spray value of
     * 60 is sent as 0.6. The trackLive observer multiplies the values back up.
     */
    override fun onParamChanged(param: ParamAdapter.ParamItem) {
        when (param.type) {
            0 -> showParamDialog(param) {
                config.ridge = it.value
                AppModel.getDrone()?.setHeightParam(23, it.value)
            }
            1 -> showParamDialog(param) {
                config.speed = it.value
                AppModel.getDrone()?.setHeightParam(24, it.value)
            }
            2 -> showParamDialog(param) {
                config.mode = it.value.toInt()
                AppModel.getDrone()?.setWorkMode(it.value.toInt())
                updateSprayParams(it.value.toInt())
            }
            3 -> {
                config.flowRate = param.value
                AppModel.getDrone()?.setHeightParam(34, param.value / 1000)
            }
            4 -> {
                config.spray = param.value.toInt()
                AppModel.getDrone()?.setHeightParam(28, param.value / 100)
            }
            // Item 5 goes only to the drone, as parameter 46, and config is left unchanged.
            5 -> showParamDialog(param, ValueWriter)
            6 -> showParamDialog(param) {
                AppModel.getDrone()?.setHeightParam(42, it.value)
                updateModeParams(it.value.toInt())
                // A work mode change asks the drone for its parameters again after the new mode is
                // sent.
                AppModel.getDrone()?.readParamsAgain()
            }
        }
    }

    /**
     * Has no state, so this one object serves every change to item 5.
     */
    private object ValueWriter : (ParamAdapter.ParamItem) -> Unit {
        override fun invoke(param: ParamAdapter.ParamItem) {
            AppModel.getDrone()?.setHeightParam(46, param.value)
        }
    }

    /**
     * Work modes 6, 7 and 8 count as seed modes: item 5 is shown and items 2 and 4 get seed
     * titles. For example, mode 9 is not a seed mode, so item 5 is hidden, item 2 keeps the
     * agriculture mode title and item 4 becomes turntable speed.
     */
    private fun updateModeParams(mode: Int) {
        val isSeed = mode in arrayOf(6, 7, 8)
        params[5].isVisible = isSeed
        params[2].title = getString(if (isSeed) StringRes.param_seed_mode else StringRes.param_agriculture_mode)
        params[4].title = getString(when (mode) {
            6 -> StringRes.param_agriculture_opening_hole_size
            9 -> StringRes.param_agriculture_turntable_speed
            10 -> StringRes.param_agriculture_rotate_speed
            else -> if (isSeed) StringRes.param_seed_amount else StringRes.param_agriculture_spray
        })
        adapter.refresh()
    }

    @Suppress("DEPRECATION")
    private fun showParamDialog(param: ParamAdapter.ParamItem, onChange: (ParamAdapter.ParamItem) -> Unit) {
        TextDialog(requireContext(), getString(StringRes.param_ask_change, param.title, param.formatValue()))
            .setCancelable(false)
            .setOnOk {
                // The OK callback applies the edit: it records the accepted value in saved
                // before pushing it, so a later restore rolls back to this value.
                saved[param.type] = param.value
                onChange(param)
            }
            .setOnCancel(RestoreSavedAction(param, this))
            .show()
    }

    /**
     * Runs when the dialog is cancelled. It puts back this item's value from saved, which undoes
     * the value the adapter had already changed, and then redraws the list.
     */
    private class RestoreSavedAction(
        private val param: ParamAdapter.ParamItem,
        private val fragment: AgricultureFragment
    ) : () -> Unit {
        override fun invoke() {
            param.value = fragment.saved[param.type]
            fragment.adapter.notifyDataSetChanged()
        }
    }

    override fun populateList(context: Context, list: ListView) {
        val activity = activity as ToolbarBaseActivity
        attachedView = activity.addToolbarTextAction(StringRes.reset) {
            showResetConfirm()
        }
        // Config has to be assigned before createParams, which reads from it.
        val config1 = AgricultureConfig(context)
        config = config1
        params = createParams(context, config1.mode)
        // Seeded with the initial values, so a cancel before any drone data arrives restores the
        // values from config.
        saved = FloatArray(params.size)
        for (i in params.indices) {
            saved[i] = params[i].value
        }
        with(ParamAdapter(context, params).also {
            adapter = it
            list.adapter = it
        }) { setListener(this@AgricultureFragment) }

        // Sync the parameter values with the drone's reported data
        observe(AppModel.INSTANCE.trackLive) {
            if (it == null) return@observe

            // Spray mode and work mode are read as indexes, while the other items take values.
            // Flow rate and spray are scaled back to list units here.
            val sprayMode = it.getIndex(30)
            val workMode = it.getIndex(42)

            params[0].value = it.getValue(23)
            params[1].value = it.getValue(24)
            params[3].value = it.getValue(34) * 1000
            params[4].value = it.getValue(28) * 100
            params[2].value = sprayMode.toFloat()
            params[5].value = it.getIndex(46).toFloat()
            params[6].value = workMode.toFloat()

            config.ridge = it.getValue(23)
            config.speed = it.getValue(24)
            config.mode = sprayMode
            updateSprayParams(sprayMode)
            updateModeParams(workMode)

            // The snapshot is taken again after each report, so a later cancel goes back to the
            // value the drone last reported.
            for (i in params.indices) {
                saved[i] = params[i].value
            }
            adapter.notifyDataSetChanged()
        }
        // Asks for a fresh read after the observer is attached, so the reply fills the list.
        AppModel.getDrone()?.readParamsAgain()
    }

    /**
     * Copies config back into items 0, 1, 2 and 4 only. Flow rate, the seed limit and work mode
     * keep their current values, and saved is not updated.
     */
    fun refreshFromConfig(fromRefresh: Boolean, tag: String) {
        params[0].value = config.ridge
        params[1].value = config.speed
        params[2].value = config.mode.toFloat()
        params[4].value = config.spray.toFloat()
        updateSprayParams(config.mode)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        (activity as ToolbarBaseActivity).removeViewOnToolbar(attachedView)
        super.onDestroyView()
    }
}
