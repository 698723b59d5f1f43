/*
 * Lists the flight sorties of one work and shows their totals in a header: area sprayed, flight
 * time and drug quantity. The work id comes from the intent, passes into the view model, and is
 * used for each page request; the view model sums the totals while it converts each history page
 * into a sortie page. After each page loads, onPageLoaded reads those sums to fill the header, and
 * a tap on a row opens that sortie's detail screen.
 */
package com.ixdenix.ags.view.activity.work

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.base.BaseListActivity
import app.device.formatDuration
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import app.video.MapViewBase
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.FormatUtils
import app.widget.BaseRecyclerAdapter

class WorkFlyHistoryActivity
    : BaseListActivity<SortieItem, MapViewBase.ItemHolder>(LayoutRes.activity_fly_history) {

    private lateinit var vm: ViewModel

    // Runs after each page load, so the header shows the totals summed so far together with the
    // total sortie count.
    override fun onPageLoaded(total: Int) {
        super.onPageLoaded(total)
        findViewById<TextView>(IdRes.title_text).text = getString(StringRes.sortie_count, total)
        val areaView = findViewById<TextView>(IdRes.work_area)
        showAreaValue(this, vm.totalSprayRange, areaView)

        // totalDuration is in milliseconds; for example, 1,800,000 ms is 1800 s and 0 whole hours,
        // so formatDuration gets true, while 7,200,000 ms is 2 hours and gets false.
        val durationText = if ((vm.totalDuration / 1000 / 3600) < 1) {
            formatDuration(vm.totalDuration / 1000, true)
        } else {
            formatDuration(vm.totalDuration / 1000, false)
        }
        // With no flight time at all, the header shows a plain "0" instead of a formatted
        // duration.
        val time = if (vm.totalDuration == 0L) "0" else durationText
        val durationView = findViewById<TextView>(IdRes.work_time)
        durationView.text = time

        val droneView = findViewById<TextView>(IdRes.work_drug)
        droneView.text = FormatUtils.formatDecimal(vm.totalDrugQuantity, 1)
    }

    override fun createViewModel(): SimpleRefreshViewModel<SortieItem> {
        vm = ViewModelProvider(this).get(ViewModel::class.java)
        // Copies the id read from the intent into the view model so that fetchPage asks for this
        // work's history.
        vm.workId = workId
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder> {
        return MapViewBase()
    }

    override fun onItemClick(i: Int, item: SortieItem) {
        // Passes both the drone id and the sortie id, so the detail screen can find the sortie.
        startActivityWithParams(
            FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId,
            "extra_sortie_id", item.sortieId
        )
    }

    private var workId = -1L
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the id is already set if the base class creates the view
        // model there.
        workId = intent.getLongExtra("workId", -1L)
        super.onCreate(savedInstanceState)
        // The same layout serves other screens; here the drone section is hidden and the work
        // summary section is shown.
        findViewById<View>(IdRes.drone_divider).visibility = View.GONE
        findViewById<LinearLayout>(IdRes.drone_layout).visibility = View.GONE
        findViewById<View>(IdRes.work_divider).visibility = View.VISIBLE
        findViewById<LinearLayout>(IdRes.work_layout).visibility = View.VISIBLE
        setUnitText(findViewById<TextView>(IdRes.work_area_title))
    }

    class ViewModel : SimpleRefreshViewModel<SortieItem>() {
        /**
         * Defaults to 0 until the activity sets it in createViewModel.
         */
        var workId = 0L
        var totalSprayRange = 0.0F
            private set
        var totalDuration = 0L
            private set
        var totalDrugQuantity = 0.0F
            private set
        override suspend fun fetchPage(
            pageIndex: Int,
            pageSize: Int
        ): Pair<Page<SortieItem>?, String?> {
            // The first page restarts the totals; later pages add their sorties, so the header
            // reflects every page loaded for the work.
            val (page, error) = AgsNet.getWorkHistory(workId, pageIndex, pageSize)
            return if (page != null) {
                // A failed request clears the totals and returns only the error, so the header
                // falls back to zeros.
                if (pageIndex == 1) reset()
                accumulate(page.list)
                // Wraps the same list in a Page of SortieItem with the same total, which is the
                // item type the list adapter uses.
                val sortiePage = Page<SortieItem>(page.total)
                sortiePage.list = page.list
                Pair(sortiePage, error)
            } else {
                reset()
                Pair(null, error)
            }
        }

        /**
         * Each sortie adds endTime minus createTime in milliseconds; for example, createTime 1,000
         * and endTime 61,000 add 60,000 ms, about one minute.
         */
        private fun accumulate(list: List<WorkFlyHistory>) {
            list.forEach { f ->
                totalSprayRange += f.sprayRange
                totalDuration += f.endTime - f.createTime
                totalDrugQuantity += f.drugQuantity
            }
        }

        private fun reset() {
            totalSprayRange = 0.0F
            totalDuration = 0L
            totalDrugQuantity = 0.0F
        }
    }
}
