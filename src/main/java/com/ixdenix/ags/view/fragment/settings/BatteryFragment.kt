/*
 * Shows parameter records as battery rows in a RecyclerView fed by the shared record LiveData, and
 * each emission replaces the adapter's items. initViews picks the column count and scroll
 * direction from the screen orientation, then builds the adapter and subscribes. For each row the
 * adapter fills the text fields and derives a status string, which also picks the row background.
 * It then grows or shrinks a grid of sample rows to fit the record's coefficients. While the
 * fragment is resumed it sets the drone status to 2, and it sets it back to 0 on pause.
 */
package com.ixdenix.ags.view.fragment.settings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.viewmodel.AppModel
import app.widget.BaseRecyclerAdapter
import app.widget.SpacingItemDecoration
import callback.BaseFragment
import device.protocol.ParamRecord
import ui.FormatUtils
import ui.dpToPx
import ui.isLandscape
import kotlin.math.abs

/**
 * 电池信息Fragment
 */
class BatteryFragment : BaseFragment(LayoutRes.fragment_param_table) {

    private lateinit var adapter: BatteryAdapter

    /**
     * Number of samples per grid row. initViews lowers it to 4 in landscape, and it must run
     * before any binding because the adapter reads this value for both the row count and the cell
     * filling.
     */
    private var maxColumns = 5

    private class BatteryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(IdRes.nameText)
        val idText: TextView = itemView.findViewById(IdRes.idText)
        val voltageText: TextView = itemView.findViewById(IdRes.voltageText)
        val currentText: TextView = itemView.findViewById(IdRes.currentText)
        val temperatureText: TextView = itemView.findViewById(IdRes.temperatureText)
        val statusText: TextView = itemView.findViewById(IdRes.statusText)
        val countText: TextView = itemView.findViewById(IdRes.countText)
        val samplesLayout: LinearLayout = itemView.findViewById(IdRes.samplesLayout)
    }

    

    private inner class BatteryAdapter : BaseRecyclerAdapter<ParamRecord, BatteryViewHolder>(LayoutRes.item_param) {
        
        // 采样文本ID列表
        private val sampleTextIds = listOf(IdRes.sample1, IdRes.sample2, IdRes.sample3, IdRes.sample4, IdRes.sample5)
        
        /**
         * Holders are recycled, so every field, the background and the sample grid are rewritten
         * on each bind rather than set once.
         */
        override fun bindItem(holder: BatteryViewHolder, item: ParamRecord) {
            val bat = item
            holder.nameText.text = bat.name
            holder.idText.text = bat.flags.toString()
            holder.voltageText.text = FormatUtils.formatFloat(bat.scale, 1)
            holder.currentText.text = FormatUtils.formatFloat(abs(bat.offset), 1)
            holder.temperatureText.text = FormatUtils.formatFloat(bat.bias, 1)
            holder.countText.text = bat.size.toString()
            
            // type supplies the bit flags and kind supplies the category. A non-blank result
            // switches the row to the highlighted background.
            val status = describeStatus(bat.type.toInt(), bat.kind.toInt())
            holder.statusText.text = status
            val bgResId = if (status.isNotBlank()) DrawableIds.item_selector_new else DrawableIds.item_selector
            holder.itemView.setBackgroundResource(bgResId)
            
            // 更新采样数据
            if (bat.coefficients != null) {
                updateSamples(holder, bat.coefficients!!)
            } else {
                // An empty array makes adjustSamplesLayout remove every sample row, so samples
                // left in a recycled holder don't stay on screen.
                updateSamples(holder, FloatArray(0))
            }
        }
        
        /**
         * 调整采样容器的行数以适应数据
         */
        private fun adjustSamplesLayout(holder: BatteryViewHolder, sampleCount: Int) {
            val currentRows = holder.samplesLayout.childCount
            // Ceiling division: 7 samples with 5 columns gives (7 + 4) / 5 = 2 rows, and 0 samples
            // gives 0 rows.
            val neededRows = (sampleCount + maxColumns - 1) / maxColumns  // 向上取整
            
            if (neededRows == currentRows) return
            
            if (neededRows > currentRows) {
                // 需要添加行
                val inflater = layoutInflater
                repeat(neededRows - currentRows) {
                    // The row is inflated without attaching so that addView controls where it
                    // goes; new rows are always appended at the end.
                    val newRow = inflater.inflate(LayoutRes.item_param_samples, holder.samplesLayout, false)
                    holder.samplesLayout.addView(newRow)
                }
            } else {
                // 需要删除行
                for (i in currentRows - 1 downTo neededRows) {
                    // Removing from the last index downward keeps the lower indices valid while
                    // the children shift.
                    holder.samplesLayout.removeViewAt(i)
                }
            }
        }

        /**
         * 更新采样数据显示
         */
        private fun updateSamples(holder: BatteryViewHolder, samples: FloatArray) {
            // 调整容器行数
            adjustSamplesLayout(holder, samples.size)
            
            var sampleIndex = 0
            // sampleIndex advances for every cell, filled or not, so row r, column c shows sample
            // r * maxColumns + c.
            for (rowIndex in 0 until holder.samplesLayout.childCount) {
                val rowLayout = holder.samplesLayout.getChildAt(rowIndex) as LinearLayout
                for (colIndex in 0 until maxColumns) {
                    // Only the first maxColumns ids are looked up in each row.
                    val sampleText = rowLayout.findViewById<TextView>(sampleTextIds[colIndex])
                    
                    if (sampleIndex < samples.size) {
                        sampleText.visibility = View.VISIBLE
                        sampleText.text = FormatUtils.formatFloat(samples[sampleIndex], 2)
                    } else {
                        // INVISIBLE rather than GONE keeps empty cells taking up space, so columns
                        // stay aligned across rows.
                        sampleText.visibility = View.INVISIBLE
                    }
                    
                    sampleIndex++
                }
            }
        }
        
        override fun createHolder(itemView: View): BatteryViewHolder {
            return BatteryViewHolder(itemView)
        }
    }
    
    /**
     * 解析电池状态
     */
    private fun describeStatus(statusCode: Int, statusType: Int): String {
        
        // A category from 1 to 5 overrides the bit flags entirely; any other value falls through
        // to the flag checks.
        when (statusType) {
            1 -> return getString(StringRes.battery_hot)
            2 -> return getString(StringRes.battery_unbalance)
            3 -> return getString(StringRes.battery_abnormal_cell)
            4 -> return getString(StringRes.battery_overload)
            5 -> return getString(StringRes.battery_low_soh)
        }

        // Flags are tested in the order 0x02, 0x04, 0x08, 0x10, and the first set bit wins, so
        // code 0x0C gives the overhot string. A code with none of these bits, such as 1, gives the
        // unknown string followed by the raw number, as in "(1)".
        return when {
            statusCode == 0 -> ""
            (statusCode and 0x02) != 0 -> getString(StringRes.battery_discharge)
            (statusCode and 0x04) != 0 -> getString(StringRes.battery_overhot)
            (statusCode and 0x08) != 0 -> getString(StringRes.battery_overload)
            (statusCode and 0x10) != 0 -> getString(StringRes.battery_overvolt)
            else -> getString(StringRes.battery_unknown) + "(" + statusCode + ")"
        }
    }

    override fun initViews() {
        // Landscape uses 4 sample columns and a horizontal list; portrait keeps 5 columns and
        // scrolls vertically.
        if (isLandscape(requireContext())) {
            maxColumns = 4
        }

        // 根据方向选择横向或竖向 LayoutManager
        val orientation = if (isLandscape(requireContext())) {
            LinearLayoutManager.HORIZONTAL
        } else {
            LinearLayoutManager.VERTICAL
        }

        requireView().findViewById<RecyclerView>(IdRes.recyclerView).apply {
            val lm = LinearLayoutManager(requireContext(), orientation, false)
            layoutManager = lm
            // Storing the adapter in the fragment field lets the record observer below set its
            // items.
            adapter = BatteryAdapter() .also { this@BatteryFragment.adapter = it }
            addItemDecoration(SpacingItemDecoration(orientation, requireContext().dpToPx(10f)))
        }


        // 恒定监听: 电池数据
        observe(AppModel.INSTANCE.recordLive) { data ->
            data?.let { adapter.items = it.records }
        }
    }

    override fun onResume() {
        super.onResume()
        // Status 2 is set only while the fragment is resumed, and onPause returns it to 0, so the
        // two calls must stay paired.
        AppModel.getDrone()?.setStatus( 2)
    }

    override fun onPause() {
        super.onPause()
        AppModel.getDrone()?.setStatus( 0)
    }

}
