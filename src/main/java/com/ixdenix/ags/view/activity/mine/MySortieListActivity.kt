/*
 * Lists the user's sorties page by page, with totals for area, sortie count and flight time above
 * the list, and narrows both by an optional start and end time held in the nested ViewModel. The
 * ViewModel loads list pages in fetchPage and loads the totals separately into the statistics
 * LiveData, which onCreate observes and passes to bindStatistics. Confirming a new time range
 * writes both times into the ViewModel and then requests totals and list again. A long press turns
 * on select mode in the adapter and shows the selection pane, back leaves that mode before leaving
 * the screen, and share opens the map for the selected sorties.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.widget.BaseRecyclerAdapter
import com.ixdenix.ags.R
import app.device.setUnitText
import app.device.showAreaValue
import app.base.BaseListActivity
import app.repo.net.AgsNet
import app.video.MapViewBase
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.FlyHistoryStatic
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.view.activity.SortieMapActivity
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup
import com.lxj.xpopup.XPopup
import ui.FormatUtils

class MySortieListActivity :
    BaseListActivity<SortieItem, MapViewBase.ItemHolder>(R.layout.my_sortie_list), View.OnClickListener {
    /**
     * Assigned only in createAdapter, which also binds the select-all, unselect-all, count and
     * share views to it; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var sortieAdapter: MapViewBase
    /**
     * Assigned only in createViewModel; onCreate reads vm.statistics right after super.onCreate,
     * so that call must already have run by then.
     */
    private lateinit var vm: ViewModel
    /**
     * Tracks the adapter's select mode and the flSelectPane visibility; onItemLongClick and
     * onBackPressed change all three together.
     */
    private var selectMode = false;
    private fun bindStatistics(fhs: FlyHistoryStatic?) {
        // The LiveData can carry null when the request returns neither data nor an error message,
        // and then the last shown totals stay as they are.
        if (null === fhs) return;
        val sprayRange = fhs.sprayRange
        var textView = findViewById<TextView>(R.id.work_area)
        showAreaValue(this, sprayRange, textView)
        textView = findViewById(R.id.mySortieList_u_spraySortieCount)
        textView.text = fhs.sortieCount.toString()
        textView = findViewById(R.id.mySortieList_u_flyTime)
        textView.text = FormatUtils.formatDecimal(fhs.flightTime, 1)
    }

    /**
     * Totals and list are requested together, so both use the same startTime and endTime after the
     * filter changes.
     */
    private fun refreshWithStatistics() {
        vm.requestStatist()
        refreshData()
    }

    /**
     * Replaces the zero placeholder title set in onCreate with the count passed in.
     */
    override fun onPageLoaded(count: Int) {
        super.onPageLoaded(count)
        (findViewById<View>(R.id.title_tvTitle) as TextView).text = getString(R.string.mySortieList_n_taskCount, count)
    }


    override fun createViewModel(): SimpleRefreshViewModel<SortieItem> {
        vm = ViewModelProvider(this).get(ViewModel::class.java)
        return vm
    }


    override fun onItemClick(pos: Int, item: SortieItem) {
        startActivityWithParams(FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId, "extra_sortie_id", item.sortieId)
    }

    override fun onItemLongClick(pos: Int, item: SortieItem) {
        // Only the first long press acts, and further long presses while selecting do nothing.
        if (!selectMode) {
            sortieAdapter.setSelectMode(true)
            selectMode = true;
            findViewById<RelativeLayout>(R.id.flSelectPane).visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // In select mode, back only leaves that mode and hides the pane, and a second press
        // reaches super.
        if (selectMode) {
            sortieAdapter.setSelectMode(false)
            selectMode = false
            findViewById<RelativeLayout>(R.id.flSelectPane).visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.timeStart -> {
                // The popup starts from the current range; this@apply is the popup, so confirming
                // copies its chosen times back into the ViewModel before reloading.
                val popup = TimeLocaleSelectPopup(this, 1).apply {
                    startTime = vm.startTime
                    endTime = vm.endTime
                    setConfirmListener {
                        vm.startTime = this@apply.startTime
                        vm.endTime = this@apply.endTime
                        refreshWithStatistics()
                    }
                }
                val anchor = findViewById<View>(R.id.timeFilterView)
                XPopup.Builder(this).atView(anchor).asCustom(popup).show()
            }
            R.id.share -> {
                val ids = sortieAdapter.getSelectedIds()
                // Nothing opens when no sortie is selected, and the map screen gets the selected
                // ids plus an empty workIds array.
                if (ids.isNotEmpty()) {
                    startActivityWithParams(SortieMapActivity::class.java,
                        "ids", ids, "workIds", arrayOf<String>())
                }
            }
            R.id.select_all -> sortieAdapter.selectAll()
            R.id.unselect_all -> sortieAdapter.unselectAll()
            R.id.tv_dailyReport -> startActivityWithParams(DailyReportActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.timeStart).setOnClickListener(this)
        findViewById<View>(R.id.share).setOnClickListener(this)
        findViewById<View>(R.id.select_all).setOnClickListener(this)
        findViewById<View>(R.id.unselect_all).setOnClickListener(this)
        findViewById<View>(R.id.tv_dailyReport).setOnClickListener(this)
        // 初始化标题
        (findViewById<View>(R.id.title_tvTitle) as TextView).text =
            getString(R.string.mySortieList_n_taskCount, 0)
        setUnitText(findViewById(R.id.work_area_title))
        vm.statistics.observe(this) {
            bindStatistics(it)
        }
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder> {
        sortieAdapter = MapViewBase().apply {
            bindSelectViews(findViewById(R.id.select_all), findViewById(R.id.unselect_all),
                findViewById(R.id.selected_num), findViewById(R.id.share))
        }
        return  sortieAdapter
    }

    class ViewModel : SimpleRefreshViewModel<SortieItem>() {
        val statistics = MutableLiveData<FlyHistoryStatic>()
        /**
         * Both bounds stay null until the popup is confirmed, and they are passed to AgsNet as
         * they are, for the list and the totals alike.
         */
        var startTime: Long? = null
        var endTime: Long? = null

        override suspend fun fetchPage(page: Int, size: Int): Pair<Page<SortieItem>?, String?> {
            return AgsNet.getSortieItems(page, size, startTime, endTime)
        }

        fun requestStatist() {
            addJob {
                // An error message takes priority: it goes to message, and statistics keeps its
                // previous value.
                val (fhs, errMsg) = AgsNet.getFlyHistoryStatic(startTime, endTime)
                if (null != errMsg) {
                    message.postValue(errMsg)
                    return@addJob
                }
                statistics.postValue(fhs)
            }
        }

        override fun onRelease() {
            super.onRelease()
            // After the base onRelease runs, the totals are requested again with the current
            // range.
            requestStatist()
        }
    }
}
