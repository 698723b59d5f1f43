/*
 * Lets the user pick a drone type from a lettered grid and edit the numeric parameters tied to
 * that type, keeping both in step with drone telemetry. initViews must run first: it builds the
 * parameter array, the saved-value copy and both adapters, subscribes to the track stream and asks
 * the drone to resend its parameters. Each telemetry update sets selectedType from index 42 and
 * copies raw values into params and savedValues. Changing a type or a value opens a confirmation
 * dialog. Only its OK callback sends the value with setHeightParam, under the same command number
 * the value is read from.
 */
package com.ixdenix.ags.view.fragment.settings

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.ixdenix.ags.view.dialog.TextDialog
import device.protocol.TrackList
import callback.BaseFragment
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.video.ParamAdapter
import app.video.ParamAdapter.NumberParam
import app.video.ParamAdapter.ParamChangeListener
import app.video.ParamAdapter.ParamItem
import app.viewmodel.AppModel
import ui.isLandscape
import app.widget.BaseListAdapter

class DroneTypeFragment : BaseFragment(LayoutRes.fragment_drone_type), AdapterView.OnItemClickListener, ParamChangeListener {
    private val typeItems = mutableListOf<Type>()
    /**
     * Holds the type number, which is also the type's position in typeNames; -1 means nothing is
     * selected yet, so no grid cell shows as checked.
     */
    private var selectedType = -1
    private lateinit var params: Array<ParamItem>
    /**
     * Holds the last confirmed or received value of each parameter, indexed by parameter type. It
     * is refreshed on every telemetry update and when a change dialog is confirmed.
     */
    internal lateinit var savedValues: FloatArray

    private lateinit var typeNames: Array<String>

    private lateinit var gridAdapter: TypeAdapter

    internal lateinit var listAdapter: ParamAdapter

    /**
     * Looks the view up on every access, so it may only be used while the fragment's view exists;
     * with no view the cast of null throws.
     */
    private val grid: GridView
        get() = view?.findViewById<View>(IdRes.type_grid) as GridView

    private val list: ListView
        get() = view?.findViewById<View>(IdRes.param_list) as ListView

    private fun onTelemetry(track: TrackList?) {
        track ?: return

        updateType(track)
        updateParams(track)
    }

    private fun updateType(track: TrackList) {
        // Track index 42 is the same number onItemClick writes through setHeightParam, so a
        // confirmed change comes back here.
        val type = track.getIndex(42)

        // Redraws the grid and recomputes visibility only on a real change, not on every telemetry
        // tick.
        if (selectedType != type) {
            selectedType = type
            gridAdapter.notifyDataSetChanged()
            updateParamVisibility()
        }
    }

    private fun updateParams(track: TrackList) {
        // 设置参数值
        with(params) {
            // Several telemetry indices feed more than one slot: 31 and 55 feed both pump pairs
            // (5/6 and 7/8). Indices 45 to 48 feed the seed slots, the strip slots and the scaled
            // slots 15 to 18.
            this[0].value = track.getValue(43)
            this[1].value = track.getValue(47)
            this[2].value = track.getValue(48)
            this[3].value = track.getValue(45)
            this[4].value = track.getValue(46)
            this[5].value = track.getValue(31)
            this[6].value = track.getValue(55)
            this[7].value = track.getValue(31)
            this[8].value = track.getValue(55)
            this[9].value = track.getValue(32)
            this[10].value = track.getValue(56)
            this[11].value = track.getValue(47)
            this[12].value = track.getValue(48)
            this[13].value = track.getValue(45)
            this[14].value = track.getValue(46)

            // 15-18 显示为 (原始值 - 1000) / 10
            this[15].value = (track.getValue(45) - 1000) / 10
            // Worked example: a raw 1500 shows as (1500 - 1000) / 10 = 50, and showParamDialog
            // turns 50 back into 50 * 10 + 1000 = 1500.
            this[16].value = (track.getValue(46) - 1000) / 10
            this[17].value = (track.getValue(47) - 1000) / 10
            this[18].value = (track.getValue(48) - 1000) / 10
        }

        // 更新保存的值
        params.forEachIndexed { index, param ->
            savedValues[index] = param.value
        }

        listAdapter.notifyDataSetChanged()
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        // typeItems holds one entry per typeNames element in the same order, so position, type and
        // the typeNames index all agree.
        val type = typeItems[position].type

        // Clicking the type that is already selected does nothing. Any other type is applied only
        // if the dialog is confirmed.
        if (selectedType != type) {
            TextDialog(requireContext(), getString(StringRes.param_type_change, typeNames[type]))
                .setOnOk {
                    selectedType = type
                    gridAdapter.notifyDataSetChanged()
                    // The new type goes out as command 42, then parameters and route parameters
                    // are requested again so telemetry can refill the values.
                    AppModel.getDrone()?.setHeightParam(
                        42,
                        selectedType.toFloat()
                    )
                    updateParamVisibility()
                    AppModel.getDrone()?.readParamsAgain()
                    AppModel.getDrone()?.readRouteParams()
                    TextDialog(requireContext(), getString(StringRes.param_drone_reboot)).show()
                }
                .show()
        }
    }

    override fun onParamChanged(param: ParamItem) {
        // Maps a parameter type to the command or track index it was read from in updateParams.
        // Types with no mapping return without opening a dialog.
        val cmd = when (param.type) {
            0 -> 43

            1, 11, 17 -> 47
            2, 12, 18 -> 48
            3, 13, 15 -> 45
            4, 14, 16 -> 46

            5, 7 -> 31
            6, 8 -> 55

            9 -> 32
            10 -> 56

            else -> return
        }
        showParamDialog(param, cmd)
    }

    private fun showParamDialog(param: ParamItem, command: Int) {
        val message = getString(StringRes.param_value_change, param.title, param.formatValue())
        TextDialog(requireContext(), message)
            .setCancelable(false)
            .setOnOk {
                // savedValues is indexed by param.type, which relies on each parameter's type
                // matching its position in params.
                savedValues[param.type] = param.value
                when (param.type) {
                    // Scaled slots are converted back to raw units before sending, and route
                    // parameters are reread afterwards.
                    15, 16, 17, 18 -> {
                        AppModel.getDrone()?.setHeightParam(
                            command,
                            param.value * 10 + 1000
                        )
                        AppModel.getDrone()?.readRouteParams()
                    }

                    else -> AppModel.getDrone()?.setHeightParam(command, param.value)
                }
            }
            .setOnCancel(ParamValueAction(param, this))
            .show()
    }

    private fun updateParamVisibility() {
        // 隐藏所有参数
        params.forEach { it.isVisible = false }

        // 根据类型显示对应参数
        when (selectedType) {
            0 -> {
                params[5].isVisible = true
                params[6].isVisible = true
            }

            14 -> {
                params[15].isVisible = true
                params[16].isVisible = true
                params[17].isVisible = true
                params[18].isVisible = true
            }

            5 -> {
                params[0].isVisible = true
                params[5].isVisible = true
                params[6].isVisible = true
            }

            // Types 6, 7 and 8 share the seed throttle and speed range.
            6, 7, 8 -> {
                params[1].isVisible = true
                params[2].isVisible = true
                params[3].isVisible = true
                params[4].isVisible = true
            }

            9 -> {
                params[11].isVisible = true
                params[12].isVisible = true
                params[13].isVisible = true
                params[14].isVisible = true
            }

            // Types 4 and 11 show both pump pairs, slots 7 to 10.
            4, 11 -> {
                params[7].isVisible = true
                params[8].isVisible = true
                params[9].isVisible = true
                params[10].isVisible = true
            }

            else -> {
                list.visibility = View.GONE
                return
            }
        }
        list.visibility = View.VISIBLE
        // Refreshes the list only when it is visible; the hidden branch has already returned.
        listAdapter.refresh()
    }

    override fun initViews() {
        // Seven columns in landscape and four in portrait.
        grid.numColumns = if (requireContext().isLandscape) 7 else 4

        // 初始化参数列表
        params = arrayOf(
            NumberParam(0, getString(StringRes.param_centrifugal_size), 1000f, 1000f, 2000f, 50f, 0, false),

            NumberParam(1, getString(StringRes.param_seed_thd_min), 800f, 800f, 2200f, 50f, 0, false),
            NumberParam(2, getString(StringRes.param_seed_thd_max), 1500f, 800f, 2200f, 50f, 0, false),
            NumberParam(3, getString(StringRes.param_seed_spd_min), 800f, 800f, 2200f, 50f, 0, false),
            NumberParam(4, getString(StringRes.param_seed_spd_max), 1500f, 800f, 2200f, 50f, 0, false),

            NumberParam(5, getString(StringRes.param_bump_min), 1200f, 1000f, 2000f, 10f, 0, false),
            NumberParam(6, getString(StringRes.param_bump_max), 2000f, 1000f, 2000f, 10f, 0, false),

            NumberParam(7, getString(StringRes.param_bump1_min), 1200f, 1000f, 2000f, 10f, 0, false),
            NumberParam(8, getString(StringRes.param_bump1_max), 2000f, 1000f, 2000f, 10f, 0, false),

            NumberParam(9, getString(StringRes.param_bump2_min), 1200f, 1000f, 2000f, 10f, 0, false),
            NumberParam(10, getString(StringRes.param_bump2_max), 2000f, 1000f, 2000f, 10f, 0, false),

            NumberParam(11, getString(StringRes.param_strip_thd_min), 800f, 800f, 2200f, 50f, 0, false),
            NumberParam(12, getString(StringRes.param_strip_thd_max), 1500f, 800f, 2200f, 50f, 0, false),
            NumberParam(13, getString(StringRes.param_strip_spd_min), 800f, 800f, 2200f, 50f, 0, false),
            NumberParam(14, getString(StringRes.param_strip_spd_max), 1500f, 800f, 2200f, 50f, 0, false),

            NumberParam(15, getString(StringRes.param_tank_pump2), 0f, 0f, 100f, 1f, 0, false),
            NumberParam(16, getString(StringRes.param_tank_wind2), 0f, 0f, 100f, 1f, 0, false),
            NumberParam(17, getString(StringRes.param_tank_swinger12), 0f, 0f, 100f, 1f, 0, false),
            NumberParam(18, getString(StringRes.param_tank_swinger22), 0f, 0f, 100f, 1f, 0, false),
        )
        // 初始化保存值
        savedValues = FloatArray(params.size) {
            // Starts from each parameter's initial value until the first telemetry update
            // overwrites it.
            params[it].value
        }

        // 初始化无人机类型列表
        typeNames = resources.getStringArray(ArrayRes.type_name)
        // Cleared first so recreating the view does not append duplicate types.
        typeItems.clear()
        typeNames.forEachIndexed { index, s ->
            typeItems.add(
                Type(
                    title = s,
                    type = index
                )
            )
        }

        // 初始化GridView
        gridAdapter = TypeAdapter(requireContext(), typeItems)
        grid.adapter = gridAdapter
        grid.onItemClickListener = this@DroneTypeFragment

        // 初始化ListView
        listAdapter = ParamAdapter(requireContext(), params).apply { setListener(this@DroneTypeFragment) }
        list.adapter = listAdapter

        // 监听无人机数据
        observe(AppModel.INSTANCE.trackLive) { onTelemetry(it) }
        AppModel.getDrone()?.readParamsAgain()
        AppModel.getDrone()?.readRouteParams()
    }

    private data class Type(
        val title: String,
        val type: Int
    )

    private class ViewHolder(view: View) {
        val titleView: TextView = view.findViewById(IdRes.type_title)
        val letterView: TextView = view.findViewById(IdRes.type_letter)
        val checkedIcon: ImageView = view.findViewById(IdRes.type_checked)
        val uncheckedIcon: ImageView = view.findViewById(IdRes.type_highlight)
    }

    private inner class TypeAdapter(
        context: Context,
        data: List<Type>
    ) : BaseListAdapter<Type, ViewHolder>(
        context, LayoutRes.item_drone_type, data
    ) {
        override fun createViewHolder(view: View): ViewHolder = ViewHolder(view)

        override fun bindView(
            data: Type,
            position: Int,
            holder: ViewHolder
        ) {
            holder.titleView.text = data.title
            // Letters start at A for position 0, so position 3 shows D.
            holder.letterView.text = (65 + position).toChar().toString()

            // Only the selected type's cell shows the checked icon, and the highlight follows the
            // same condition.
            holder.checkedIcon.visibility = if (data.type == selectedType) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            holder.uncheckedIcon.visibility = if (data.type != selectedType) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
    }

    companion object
}
