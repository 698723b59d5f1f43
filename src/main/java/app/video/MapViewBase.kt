package app.video

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.formatEstimate
import app.widget.BaseRecyclerAdapter
import com.ixdenix.ags.R
import com.ixdenix.ags.model.SortieItem
import ui.FormatUtils

/**
 * The sorties of a list (a team's work vehicles): when each began, its drone and operator, where
 * it flew, how much it sprayed, and whether it flew a plan.
 */
class MapViewBase : BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder>(R.layout.item_sortie) {
    override fun createHolder(view: View) = ItemHolder(view)

    override fun bindItem(holder: ItemHolder, item: SortieItem) {
        holder.time.text = FormatUtils.formatTime(item.createTime, "yyyy/MM/dd HH:mm")
        holder.drone.text = item.droneId
        holder.operator.text = item.operUserName
        holder.region.text = item.regionName
        holder.area.text = formatEstimate(holder.itemView.context, item.sprayRange)
        holder.mode.setText(if (item.isAuto) R.string.auto else R.string.manual)
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.time)
        val drone: TextView = view.findViewById(R.id.drone)
        val operator: TextView = view.findViewById(R.id.operator)
        val region: TextView = view.findViewById(R.id.region)
        val area: TextView = view.findViewById(R.id.work_area)
        val mode: TextView = view.findViewById(R.id.status)
    }
}
