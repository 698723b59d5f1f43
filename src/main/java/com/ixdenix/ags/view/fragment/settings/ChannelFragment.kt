/*
 * Shows twelve channel rows, each with a number, name, value bar and description. populateList
 * attaches the adapter to the shared channels list and subscribes to two live streams. Short
 * arrays update each row's value, and byte arrays update its type and flags. Each update ends with
 * a full adapter refresh. A toolbar action opens a two-step dialog, and the drone status is set to
 * 1 on resume and 0 on pause.
 */
package com.ixdenix.ags.view.fragment.settings

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.R
import app.viewmodel.AppModel
import app.widget.BaseListAdapter
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.ListBaseFragment
import device.protocol.ByteArrayPair
import device.protocol.ShortArrayPair

class ChannelFragment : ListBaseFragment(), AdapterView.OnItemLongClickListener {

    /**
     * Row state that the update methods overwrite in place; type is a one-based index into the
     * name and description arrays.
     */
    private class ChannelItem(var type: Int, var locked: Boolean, var trigger: Boolean, var value: Int)

    /**
     * Rows start locked with types 1 to 12, so long presses do nothing until flags arrive.
     */
    private val channels : MutableList<ChannelItem> = MutableList(12) { ChannelItem(it + 1, true, false, 0) }

    class ChannelViewHolder(view: View) {
        val valueText : TextView = view.findViewById(R.id.channel_value)
        val numberText : TextView = view.findViewById(R.id.channel_number)
        val nameText : TextView = view.findViewById(R.id.channel_name)
        val descText : TextView = view.findViewById(R.id.channel_desc)
        val progressBar : ProgressBar = view.findViewById(R.id.channel_progress)
    }

    private class ChannelAdapter(ctx: Context, data: MutableList<ChannelItem>)
        : BaseListAdapter<ChannelItem, ChannelViewHolder>(ctx, R.layout.item_channel, data) {

        private val appContext: Context = ctx
        private val names: Array<String> = ctx.resources.getStringArray(R.array.channel_name)
        private val descriptions: Array<String> = ctx.resources.getStringArray(R.array.channel_desc)
        private val normalColor = ContextCompat.getColor(ctx, R.color.channel_text)
        private val lockedColor = ContextCompat.getColor(ctx, R.color.channel_text_locked)

        override fun createViewHolder(view: View): ChannelViewHolder = ChannelViewHolder(view)

        override fun bindView(data: ChannelItem, position: Int, vh: ChannelViewHolder) {
            // The number comes from the row position, not the type, so it stays 1 to 12 whatever
            // types arrive.
            vh.numberText.text = appContext.getString(R.string.channel_number, position+1)
            vh.numberText.setTextColor(if (data.locked) lockedColor else normalColor)

            vh.nameText.text = if (data.type in 1..names.size) (names[data.type - 1]) else ""
            vh.nameText.setTextColor(if (data.locked) lockedColor else normalColor)

            val value = data.value
            // Values are offset by 100 so that 100..200 fills the bar from 0 to 100. For example,
            // 150 gives 50, while 90 gives -10, which is clamped to 0 and shown in red.
            val actual = value - 100
            val side = actual > 100 || actual < 0

            val progress = when {
                actual > 100 -> 100
                actual < 0 -> 0
                else -> actual
            }
            vh.progressBar.progress = progress
            vh.valueText.text = data.value.toString()
            vh.valueText.setTextColor(if (side) Color.RED else normalColor)

            // A raw value of 0 blanks the description; otherwise the clamped progress picks the
            // text.
            vh.descText.text = if (data.value == 0) "" else descriptionFor(data.type, progress)
        }

        /**
         * Each entry holds three parts split by "|". Progress below 47 picks the first, 47 to 53
         * the second, and above 53 the third, so 50 gives the middle part.
         */
        private fun descriptionFor(type: Int, value: Int) : String = when (type) {
            in 1..descriptions.size -> {
                val split = descriptions[type-1].split("|")
                when {
                    value < 47 -> split[0]
                    value <= 53 -> split[1]
                    else -> split[2]
                }
            }
            else -> ""
        }
    }

    private lateinit var adapter: ChannelAdapter
    /**
     * Kept so onDestroyView removes the same toolbar view that populateList added.
     */
    private lateinit var attachedView : View

    override fun populateList(context: Context, list : ListView) {
        attachedView = (activity as ToolbarBaseActivity).addToolbarTextAction(R.string.channel_adjust) { startDialog() }
        adapter = ChannelAdapter(context, channels)
        list.adapter = adapter
        list.onItemLongClickListener = this

        observe(AppModel.INSTANCE.shortArrayLive) { updateValues(it) }
        observe(AppModel.INSTANCE.byteArrayLive) { updateFlags(it) }
    }

    override fun onDestroyView() {
        (activity as ToolbarBaseActivity).removeViewOnToolbar(attachedView)
        super.onDestroyView()
    }

    /**
     * Locked rows consume the long press without action, and returning true in both branches marks
     * the event handled.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val item = channels[position]
        if (item.locked) {
            return true;
        }
        handleLongPress(position, item.type, item.trigger);
        return true
    }

    /**
     * Flag bit 0x2 marks a row locked and bit 0x1 marks it a trigger, so flag 3 sets both and flag
     * 2 only locked; the second array gives the type.
     */
    private fun updateFlags(pair: ByteArrayPair) {
        for (i in channels.indices) {
            channels[i].type = pair.second[i].toInt()
            channels[i].locked = (pair.first[i].toInt()) and 0x2 == 0x2
            channels[i].trigger = (pair.first[i].toInt()) and 0x1 == 0x1
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Null pairs are ignored; otherwise every row value is replaced before a single refresh.
     */
    private fun updateValues(pair: ShortArrayPair?) {
        if (pair != null) {
            for (i in channels.indices) {
                channels[i].value = pair.first[i].toInt()
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun startDialog() {
        // Confirming the first dialog sends the switch, then opens a dialog that is not cancelable
        // by the usual means.
        TextDialog(requireContext(), context!!.getString(R.string.adj_controller_start)).setOnOk {
            // The switch is sent only on confirmation and only if a drone exists; the second
            // dialog opens either way.
            AppModel.getDrone()?.sendSwitch()
            TextDialog(requireContext(), context!!.getString(R.string.adj_controller), true)
                    .setCancelable(false).setOnOk(StopControllerAction)
                    .show()
        }.show()
    }

    private fun handleLongPress(pickedIndex: Int, pickedValue: Int, isTrigger: Boolean) {
    }

    /**
     * Status 0 while paused; onResume restores 1 and calls resume.
     */
    override fun onPause() {
        super.onPause()
        AppModel.getDrone()?.setStatus(0)
    }

    override fun onResume() {
        super.onResume()
        val p = AppModel.getDrone()
        p?.run {  setStatus(1); resume() }
    }

    companion object
}
