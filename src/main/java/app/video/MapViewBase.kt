/*
 * Keeps the selection as item ids rather than positions. Every change to the mode or the selection
 * goes through updateCount, which rewrites the count label and rebinds all rows so the check boxes
 * match.
 */
package app.video

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.formatEstimate
import app.widget.BaseRecyclerAdapter
import com.ixdenix.ags.R
import com.ixdenix.ags.model.SortieItem
import ui.FormatUtils

/**
 * The sorties of a list (a team's work vehicles, a drone's or a work's history): when each began,
 * its drone and operator, where it flew, how much it sprayed, auto or manual; in the select mode
 * each row has a check box, and the select bar's count follows the checked rows.
 */
class MapViewBase : BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder>(R.layout.item_sortie) {
    private var selectMode = false
    private val selected = LinkedHashSet<Long>()
    private var selectedNum: TextView? = null

    fun bindSelectViews(selectAll: View, unselectAll: View, selectedNum: TextView, share: View) {
        this.selectedNum = selectedNum
        updateCount()
    }

    fun setSelectMode(on: Boolean) {
        selectMode = on
        // Leaving select mode clears the selection, so the next time it opens it starts empty.
        if (!on) selected.clear()
        updateCount()
    }

    fun toggleSelection(position: Int) {
        val id = items[position].id
        // remove returns false when the id is absent, so the id is then added. If id 7 is checked,
        // it is removed; otherwise it is added.
        if (!selected.remove(id)) selected.add(id)
        updateCount()
    }

    fun selectAll() {
        // The set ignores duplicates, so ids already selected keep their place in the order.
        items.forEach { selected.add(it.id) }
        updateCount()
    }

    fun unselectAll() {
        selected.clear()
        updateCount()
    }

    /**
     * A LinkedHashSet gives ids in the order they were first selected: picking 5 and then 3 gives
     * [5, 3].
     */
    fun getSelectedIds(): LongArray = selected.toLongArray()

    private fun updateCount() {
        selectedNum?.let { it.text = it.context.getString(R.string.sortie_selected_num, selected.size) }
        // Rebinds every row, since any row's check box may have changed.
        notifyDataSetChanged()
    }

    override fun createHolder(view: View) = ItemHolder(view).apply {
        // The position is read at click time because the holder is reused for other rows.
        check.setOnClickListener { toggleSelection(bindingAdapterPosition) }
    }

    override fun bindItem(holder: ItemHolder, item: SortieItem) {
        holder.time.text = FormatUtils.formatTime(item.createTime, "yyyy/MM/dd HH:mm")
        holder.drone.text = item.droneId
        holder.operator.text = item.operUserName
        holder.region.text = item.regionName
        holder.area.text = formatEstimate(holder.itemView.context, item.sprayRange)
        holder.mode.setText(if (item.isAuto) R.string.auto else R.string.manual)
        holder.check.visibility = if (selectMode) View.VISIBLE else View.GONE
        // The state comes from the set on every bind, so a recycled view never keeps another row's
        // check.
        holder.check.isChecked = item.id in selected
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.sortie_check)
        val time: TextView = view.findViewById(R.id.time)
        val drone: TextView = view.findViewById(R.id.drone)
        val operator: TextView = view.findViewById(R.id.operator)
        val region: TextView = view.findViewById(R.id.region)
        val area: TextView = view.findViewById(R.id.work_area)
        val mode: TextView = view.findViewById(R.id.status)
    }
}
