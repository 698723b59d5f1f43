/*
 * Fetches the task's sorties page by page and keeps running totals of spray range, flight duration
 * and drug quantity in the view model alongside the list. fetchPage resets the totals when page 1
 * loads or a fetch fails, and adds each successful page's items. onPageLoaded then reads those
 * totals and writes them into the header views. onCreate switches the layout to its second list
 * and grid section before any page arrives, and the task ID from the "TASKID" extra is set before
 * createViewModel copies it.
 */
package com.ixdenix.ags.view.activity.task

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.formatDuration
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import app.video.MapViewBase
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import ui.FormatUtils

/**
 * Shows the sorties of one task in a grid, with totals for spray area, flight time and drug used
 * across the loaded pages.
 */
class TaskSortiesListActivity : BaseListActivity<SortieItem, MapViewBase.ItemHolder>(R.layout.item_sortie_grid) {
    private lateinit var vm: ViewModel
    private var taskId = -1L

    override fun onPageLoaded(total: Int) {
        super.onPageLoaded(total)
        findViewById<TextView>(R.id.recodeLabel).text = getString(R.string.task_sorties_total, total)
        val totalRange = vm.totalSprayRange
        val rangeText = findViewById<TextView>(R.id.work_area)
        showAreaValue(this, totalRange, rangeText)
        val durationText = findViewById<TextView>(R.id.work_time)
        // Zero shows as "0"; otherwise the total is divided by 1000 with integer division before
        // formatting, e.g. 90500 becomes 90.
        val duration = if (vm.totalDuration == 0L) {
            "0"
        } else {
            formatDuration(vm.totalDuration / 1000, false)
        }
        durationText.text = duration
        val drugText = findViewById<TextView>(R.id.drugText)
        // The drug total is shown with one decimal place.
        drugText.text = FormatUtils.formatFloat(vm.totalDrug, 1)
    }

    override fun createViewModel(): SimpleRefreshViewModel<SortieItem> {
        vm = ViewModelProvider(this)[ViewModel::class.java]
        vm.taskId = taskId
        return vm
    }

    override fun onItemClick(i: Int, item: SortieItem) {
        startActivityWithParams(
            FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId,
            "extra_sortie_id", item.sortieId
        )
    }

    override fun onCreate(b: Bundle?) {
        taskId = intent.getLongExtra("TASKID", -1L)
        super.onCreate(b)
        // Shows a count of 0 until onPageLoaded replaces it with the real total.
        findViewById<TextView>(R.id.recodeLabel).text = getString(R.string.task_sorties_total, 0)
        // The layout holds two list and grid sections; this screen hides the first pair and shows
        // the second.
        findViewById<View>(R.id.listLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.gridLayout).visibility = View.GONE
        findViewById<View>(R.id.listLayout2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.gridLayout2).visibility = View.VISIBLE
        val totalSprayAreaUnitText = findViewById<TextView>(R.id.work_area_title)
        setUnitText(totalSprayAreaUnitText)
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder> = MapViewBase()

    class ViewModel : SimpleRefreshViewModel<SortieItem>() {
        var taskId = 0L
        var totalSprayRange = 0.0f
            // Setters are private so only fetchPage, through calcTotal and clearTotal, changes the
            // totals that onPageLoaded reads.
            private set
        var totalDuration = 0L
            private set
        var totalDrug = 0.0f
            private set

        // Totals start from zero on the first page and add each later page, so they cover every
        // page loaded.
        private fun calcTotal(items: List<WorkFlyHistory>) {
            items.forEach {
                totalSprayRange += it.sprayRange
                // Each item adds endTime minus createTime, e.g. a sortie from 1000 to 61000 adds
                // 60000.
                totalDuration += it.endTime - it.createTime
                totalDrug += it.drugQuantity
            }
        }

        private fun clearTotal() {
            totalSprayRange = 0.0f
            totalDuration = 0
            totalDrug = 0.0f
        }

        override suspend fun fetchPage(pageIndex: Int, pageSize: Int): Pair<Page<SortieItem>?, String?> {
            val (page, error) = AgsNet.getTaskSorties(taskId, pageIndex, pageSize)
            if (page != null) {
                val newPage = Page<SortieItem>(page.total)
                newPage.list = page.list
                // Example: page 1 with spray ranges 2.5 and 1.5 sets the range total to 4.0, page
                // 2 with 3.0 raises it to 7.0, and reloading page 1 starts again from zero and
                // gives 4.0.
                if (pageIndex == 1) clearTotal()
                calcTotal(page.list)
                return newPage to error
            } else {
                // A failed fetch of any page, not only the first, sets all three totals back to
                // zero.
                clearTotal()
                return null to error
            }
        }
    }
}
