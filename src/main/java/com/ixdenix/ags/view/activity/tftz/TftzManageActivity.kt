package com.ixdenix.ags.view.activity.tftz

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListActivity
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import app.widget.BaseRecyclerAdapter
import com.ixdenix.ags.model.TftzList
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes

/**
 * The tftz projects (third-party drones' work watched over a time range) by page: a row opens the
 * project's drones, its report button the report, a long press its form; the fab makes a new one.
 */
class TftzManageActivity : BaseListActivity<TftzList, TftzManageActivity.ViewHolder>(LayoutRes.list_layout) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.title).setText(StringRes.title_tftz)
        findViewById<View>(IdRes.fab).setOnClickListener {
            startActivityWithParams(TftzNewActivity::class.java)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // A project made or changed, or drones added or confirmed on its screens, change the list.
        refreshData()
    }

    override fun createViewModel(): SimpleRefreshViewModel<TftzList> =
        ViewModelProvider(this)[TftzViewModel::class.java]

    override fun createAdapter(): BaseRecyclerAdapter<TftzList, ViewHolder> = TftzAdapter()

    override fun onItemClick(position: Int, item: TftzList) {
        startActivityWithParams(TftzDroneActivity::class.java, "TASKID", item.tftzId, "task_name", item.tftzName)
    }

    override fun onItemLongClick(position: Int, item: TftzList) {
        startActivityWithParams(TftzNewActivity::class.java,
            "startTime", item.startDate, "endTime", item.endDate, "task_name", item.tftzName,
            "task_geograp", item.regionName, "task_crop_cropIds", "${item.cropId}",
            "task_work_typeIds", "${item.workType}", "task_region", item.region,
            "TASKID", item.tftzId, "zfMonitor", item.zfMonitor)
    }

    private inner class TftzAdapter : BaseRecyclerAdapter<TftzList, ViewHolder>(LayoutRes.item_tftz) {
        override fun createHolder(view: View): ViewHolder = ViewHolder(view)

        override fun bindItem(holder: ViewHolder, item: TftzList) {
            holder.item = item
            holder.name.text = item.tftzName
            holder.dates.text = "${formatDate(item.startDate)} - ${formatDate(item.endDate)}"
            holder.region.text = item.regionName
            holder.drones.text = getString(StringRes.tftz_drone_count, item.droneCount, item.noSureDroneCount)
            holder.area.text = formatEstimate(this@TftzManageActivity, item.sprayArea)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var item: TftzList
        val name: TextView = view.findViewById(IdRes.tftz_name)
        val dates: TextView = view.findViewById(IdRes.date_range)
        val region: TextView = view.findViewById(IdRes.region_name)
        val drones: TextView = view.findViewById(IdRes.drone_count)
        val area: TextView = view.findViewById(IdRes.spray_area)

        init {
            view.findViewById<View>(IdRes.btnReport).setOnClickListener {
                startActivityWithParams(TftzReportActivity::class.java, "TASKID", item.tftzId, "task_name", item.tftzName)
            }
        }
    }

    class TftzViewModel : SimpleRefreshViewModel<TftzList>() {
        override suspend fun fetchPage(page: Int, pageSize: Int) = AgsNet.getTftzs(page, pageSize)
    }
}
