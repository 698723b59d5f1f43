/*
 * Shows live per-sample readings as a table whose columns are items of a horizontally laid
 * RecyclerView: a fixed-width column of unit labels first, then one column per sample. Batches
 * from AppModel.INSTANCE.sampleLive go through onSampleBatch, which rebuilds the shared items list
 * and hands it to the adapter; bindItem then reads items.size and recyclerWidth to size each
 * column. recyclerWidth is filled only by a call posted after layout, so binds before that see 0.
 * Resume and pause send status 1 and 0 to the drone, and the toolbar action added in initViews is
 * removed in onDestroyView.
 */
package com.ixdenix.ags.view.fragment.settings

import app.base.ToolbarBaseActivity
import app.widget.BaseRecyclerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.BaseFragment
import device.protocol.SampleBatch
import device.protocol.SensorSample
import com.ixdenix.ags.R
import ui.FormatUtils
import app.viewmodel.AppModel
import kotlin.math.ceil
import kotlin.math.roundToInt

class Motor3Fragment : BaseFragment(R.layout.fragment_motor3) {
    /**
     * Measured width of motor_list in pixels; stays 0 until onLayoutReady runs after the first
     * layout pass.
     */
    private var recyclerWidth: Int = 0
    private lateinit var adapter: Motor3Adapter
    private lateinit var mGridLayoutManager: GridLayoutManager
    private lateinit var attachedView: View

    /**
     * Column 0 of the table holds unit labels, and both flags are false so its icon and badge are
     * hidden.
     */
    private val headerItem: Motor3Item = Motor3Item(
        "", "",
        "%", "rpm", "V", "A",
        "℃", "min", false, false
    )
    /**
     * Rebuilt by updateItems and read by bindItem for its size when splitting the width; handed to
     * the adapter after each rebuild.
     */
    private var items: MutableList<Motor3Item> = mutableListOf(headerItem)

    /**
     * Runs through post once the list has been laid out; the rebind lets every column recompute
     * its width from the real measurement.
     */
    private fun onLayoutReady() {
        val recycler = view!!.findViewById<RecyclerView>(R.id.motor_list)
        recyclerWidth = recycler.width
        adapter!!.notifyDataSetChanged()
    }

    private fun onSampleBatch(sampleBatch: SampleBatch?) {
        // A null batch is dropped, leaving the previous columns on screen.
        if (sampleBatch == null) return

        updateItems(sampleBatch.samples)

        adapter!!.setItems(items)
        adapter!!.notifyDataSetChanged()
    }

    private fun updateItems(samples: List<SensorSample>?) {
        // A null list returns before clearing, so the table keeps what it had; otherwise the
        // header is re-added first so it stays at position 0.
        if (samples == null) return

        items!!.clear()
        items.add(headerItem)
        // Each sample becomes one column labelled M plus its kind, e.g. kind 2 gives M2; amplitude
        // and weight are shown to 2 decimals through FormatUtils.
        for (sample in samples) {
            items.add(
                Motor3Item(
                    "M" + sample.kind,
                    sample.pressureHigh.toString(),
                    sample.extent.toString(),
                    sample.timeOffset.toString(),
                    FormatUtils.format(sample.amplitude, 2),
                    FormatUtils.format(sample.weight, 2),
                    sample.rawValue.toString(),
                    sample.offset.toString(),
                    true, true
                )
            )
        }
    }

    override fun onDestroyView() {
        //移除工具栏上的控件
        val activity = this.getActivity() as ToolbarBaseActivity
        // The action is taken off the toolbar before the view is torn down, so it does not outlive
        // this screen.
        activity.removeViewOnToolbar(attachedView)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume: status 0 is sent whenever the screen leaves the foreground and 1
        // when it returns.
        AppModel.getDrone()?.setStatus(0)
    }

    override fun onResume() {
        super.onResume()

        AppModel.getDrone()?.setStatus(1)
    }

    override fun initViews() {
        //在菜单栏添加按钮
        val activity = this.getActivity() as ToolbarBaseActivity
        // The returned view is kept so onDestroyView can remove it; the click handler is empty.
        attachedView = activity.addToolbarTextAction(R.string.motor_toolbar_action) { }

        //初始化Adapter
        mGridLayoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        // Span count 1 with HORIZONTAL orientation lays items out as a single row, so each item is
        // one column of the table.
        view!!.findViewById<RecyclerView>(R.id.motor_list).setLayoutManager(mGridLayoutManager)
        adapter = Motor3Adapter()
        view!!.findViewById<RecyclerView>(R.id.motor_list).setAdapter(adapter)

        //布局完成后获取宽度
        view!!.findViewById<RecyclerView>(R.id.motor_list).post { onLayoutReady() }

        //默认显示头
        updateItems(null)
        // updateItems(null) leaves the list in its initial header-only state, so the first frame
        // shows just the unit column.
        adapter!!.setItems(items)
        adapter!!.notifyDataSetChanged()

        // Each new batch replaces all sample columns through onSampleBatch.
        observe(AppModel.INSTANCE.sampleLive, this::onSampleBatch)
    }

    private inner class Motor3Adapter : BaseRecyclerAdapter<Motor3Item, Motor3ViewHolder>(
        R.layout.item_motor3
    ) {
        override fun bindItem(holder: Motor3ViewHolder, elem: Motor3Item) {
            val width: Int

            //第一列固定80px，其余列平分剩余空间
            if (holder.adapterPosition == 0) {
                // The header column is a fixed 80 pixels.
                width = 80
            } else {
                // The width left over excludes the header and the list's start and end padding.
                val remain =
                    recyclerWidth - 80 - view!!.findViewById<RecyclerView>(R.id.motor_list)
                        .getPaddingStart() - view!!.findViewById<RecyclerView>(R.id.motor_list)
                        .getPaddingEnd()
                // Splits the rest evenly over the sample columns, rounding up: width 1000 with
                // 10px padding on each side and 7 samples gives (1000-80-20)/7 = 128.57, so 129;
                // this branch runs only for positions past 0, so items.size - 1 is at least 1.
                width = ceil(remain / (items.size - 1).toDouble()).roundToInt()
            }

            //设置宽度
            holder.itemView.getLayoutParams().width = width

            //设置UI
            holder.numberView.setText(elem.number)
            holder.stateView.setText(elem.state)
            holder.percentView.setText(elem.percent)
            holder.speedView.setText(elem.speed)
            holder.voltageView.setText(elem.voltage)
            holder.currentView.setText(elem.current)
            holder.temperatureView.setText(elem.temperature)
            holder.durationView.setText(elem.duration)
            // GONE rather than INVISIBLE means the hidden images take no space in the header cell.
            holder.iconView.setVisibility(if (elem.showIcon) View.VISIBLE else View.GONE)
            holder.badgeView.setVisibility(if (elem.showBadge) View.VISIBLE else View.GONE)
        }

        override fun createHolder(v: View): Motor3ViewHolder {
            return Motor3ViewHolder(v)
        }
    }

    /**
     * Display strings for one column; the header fills the same fields with unit labels.
     */
    class Motor3Item(
        var number: String,
        var state: String,
        var percent: String,
        var speed: String,
        var voltage: String,
        var current: String,
        var temperature: String,
        var duration: String,
        var showIcon: Boolean,
        var showBadge: Boolean
    )

    /**
     * The holder is its own click listener for both images, so it can act on the column position.
     */
    private class Motor3ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val numberView: TextView
        val stateView: TextView
        val percentView: TextView
        val speedView: TextView
        val voltageView: TextView
        val currentView: TextView
        val temperatureView: TextView
        val durationView: TextView
        val iconView: ImageView
        val badgeView: ImageView

        init {
            numberView = this.itemView.findViewById(R.id.motor_number)
            stateView = this.itemView.findViewById(R.id.motor_state)
            percentView = this.itemView.findViewById(R.id.motor_percent)
            speedView = this.itemView.findViewById(R.id.motor_speed)
            voltageView = this.itemView.findViewById(R.id.motor_voltage)
            currentView = this.itemView.findViewById(R.id.motor_current)
            temperatureView = this.itemView.findViewById(R.id.motor_temperature)
            durationView = this.itemView.findViewById(R.id.motor_duration)
            iconView = this.itemView.findViewById(R.id.motor_icon)
            badgeView = this.itemView.findViewById(R.id.motor_badge)

            //添加事件
            iconView.setOnClickListener(this)
            badgeView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Only the icon's id leads to a call, and it passes the column position, where 1 is
            // the first sample because the header sits at 0.
            if (view?.getId() == R.id.motor_icon) {
                AppModel.getDrone()?.setFlag(adapterPosition)
            }
        }
    }
}
