/*
 * Shows a paged list of a team's work sorties limited to a time window, which the user can set to
 * today, the last 7 days, the last 30 days or a custom range. The activity hands the group id to a
 * ViewModel, and the ViewModel fetches each page from AgsNet using its stored start and end times.
 * The range buttons rewrite those times on the ViewModel and call refreshData to reload the list.
 * Tapping a sortie opens its flight history detail.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.DateRanges
import popup.Popups
import app.repo.net.AgsNet
import res.IdRes
import res.LayoutRes
import res.StringRes
import video.MapViewBase
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup

/**
 * 团队作业报告页面
 * 按时间范围分页展示团队的作业架次
 */
class TeamWorkReportActivity : BaseListActivity<SortieItem, MapViewBase.SortieHolder>(LayoutRes.activityTeamWorkReport), View.OnClickListener {

    /**
     * Holds the query parameters in a ViewModel obtained through ViewModelProvider. The window
     * starts as today's day boundaries until a range button changes it.
     */
    class ViewModel : SimpleRefreshViewModel<SortieItem>() {
        var groupId: Long = 0
        var startTime: Long? = DateRanges.dayBoundary(true)
        var endTime: Long? = DateRanges.dayBoundary(false)

        /**
         * Turns the network pair into a Page carrying the total and the list. When no data comes
         * back, it returns a null page but still passes the message on.
         */
        override suspend fun getData(page: Int, pageSize: Int): Pair<Page<SortieItem>?, String?> {
            val dataPair = AgsNet.getTeamWorkReports(groupId, page, pageSize, startTime, endTime, null)
            val data = dataPair.first
            val msg = dataPair.second
            return if (data != null) {
                val p = Page<SortieItem>(data.total).also { it.list = data.list }
                p to msg
            } else {
                (null as Page<SortieItem>?) to msg
            }
        }
    }
    private lateinit var vm: ViewModel

    override fun createDataSource(): SimpleRefreshViewModel<SortieItem> {
        vm = ViewModelProvider(this).get(ViewModel::class.java)
        // Copies the group id read in onCreate, so this call must come after that assignment.
        vm.groupId = groupId
        return vm
    }

    /**
     * Stays -1 when the intent has no group id extra, and that value is sent to the query
     * unchanged.
     */
    private var groupId: Long = -1

    /**
     * Starts at TODAY to match the ViewModel's default window.
     */
    private var currentRange = TeamWorkReportActivity.DateRange.TODAY

    // 时间范围枚举
    private enum class DateRange {
        TODAY,
        LAST7DAY,
        LAST30DAY,
        COUSTOM
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.SortieHolder> {
        return MapViewBase()
    }

    override fun onItemClick(position: Int, item: SortieItem) {
        // 跳转到飞行历史详情页面
        openActivity(
            FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId,
            "extra_sortie_id", item.sortieId
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id is already set if the base class creates the data
        // source during that call.
        groupId = intent.getLongExtra("extra_group_id", -1)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.tvTitle).setText(StringRes.teamWorkReport)
        findViewById<TextView>(IdRes.tvToday).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvLast7Days).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvLast30Days).setOnClickListener(this)
        findViewById<TextView>(IdRes.tvCustom).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val newRange = when (v?.id) {
            IdRes.tvToday -> TeamWorkReportActivity.DateRange.TODAY
            IdRes.tvLast7Days -> TeamWorkReportActivity.DateRange.LAST7DAY
            IdRes.tvLast30Days -> TeamWorkReportActivity.DateRange.LAST30DAY
            IdRes.tvCustom -> {
                // 自定义时间选择器
                val popup = TimeLocaleSelectPopup(this, 1)
                // Seeds the picker with the current window. Only a confirm writes the new times
                // and reloads.
                popup.setStartTime(vm.startTime)
                popup.setEndTime(vm.endTime)
                popup.setConfirmListener {
                    vm.startTime = popup.getStartTime()
                    vm.endTime = popup.getEndTime()
                    refreshData()
                }
                Popups.PopupBuilder(this).anchor(findViewById<LinearLayout>(IdRes.llRange)).content(popup).show()
                // Set as soon as the picker opens, even if it is dismissed, so the next preset tap
                // always differs from currentRange and reloads.
                currentRange = TeamWorkReportActivity.DateRange.COUSTOM
                return
            }
            else -> return
        }

        // Skips a reload when the same preset is tapped again. The custom branch never reaches
        // this check.
        if (newRange == currentRange) return

        // 根据时间范围设置开始结束时间
        when (newRange) {
            TeamWorkReportActivity.DateRange.TODAY -> {
                vm.startTime = DateRanges.dayBoundary(true)
            }
            TeamWorkReportActivity.DateRange.LAST7DAY -> {
                vm.startTime = DateRanges.lastWeekStart()
            }
            TeamWorkReportActivity.DateRange.LAST30DAY -> {
                vm.startTime = DateRanges.thirtyDaysAgoStart()
            }
            else -> {}
        }
        // Presets always end at today's closing boundary, which replaces any end time set through
        // the custom picker.
        vm.endTime = DateRanges.dayBoundary(false)
        refreshData()
        currentRange = newRange
    }
}
