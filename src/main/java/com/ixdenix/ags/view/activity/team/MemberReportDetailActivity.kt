/*
 * Shows one team member's reports as a paged list, with summary totals for the same period above
 * it. The activity reads the member name and the user and group ids from intent extras. It hands
 * the ids to ReportViewModel when the base list activity asks for a view model, then observes
 * workStatic to fill the header. ReportViewModel pages reports through fetchPage and fetches the
 * totals in onRelease, both over one startTime to endTime window fixed when it is constructed.
 * ReportAdapter binds each report row, and tapping a row opens that sortie's flight history.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListActivity
import app.device.DateRanges
import app.device.formatEstimate
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.MemberReportDetail
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.UserWorkStatic
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.FormatUtils
import app.widget.BaseRecyclerAdapter

class MemberReportDetailActivity :
    BaseListActivity<MemberReportDetail, MemberReportDetailActivity.ReportItemViewHolder>(LayoutRes.activity_member_report_detail) {

    private lateinit var viewModel: ReportViewModel

    override fun createViewModel(): SimpleRefreshViewModel<MemberReportDetail> {
        // ViewModelProvider hands back the same instance across configuration changes, so the ids
        // are copied into it again each time from the current extras.
        viewModel = ViewModelProvider(this)[ReportViewModel::class.java]

        viewModel.groupId = groupId
        viewModel.userId = userId
        return viewModel
    }

    /**
     * The target screen identifies a flight by the drone id and the sortie id together, so both
     * extras are passed.
     */
    override fun onItemClick(position: Int, item: MemberReportDetail) {
        startActivityWithParams(
            FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId,
            "extra_sortie_id", item.sortieId
        )
    }

    private var userName = ""
    private var groupId = -1L
    private var userId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate because createViewModel copies groupId and userId.
        // Ids missing from the intent stay -1 and are sent to the server unchanged.
        userName = intent.getStringExtra("extra_user_name") ?: ""
        userId = intent.getLongExtra("extra_user_id", -1L)
        groupId = intent.getLongExtra("extra_group_id", -1L)
        super.onCreate(savedInstanceState)

        findViewById<TextView>(IdRes.user_name).text = userName
        setUnitText(findViewById<TextView>(IdRes.work_area_title))

        // viewModel is lateinit and is set only in createViewModel, so this line relies on that
        // having already run inside super.onCreate.
        viewModel.workStatic.observe(this) { bindWorkStatistics(this, it) }
    }

    override fun createAdapter(): BaseRecyclerAdapter<MemberReportDetail, ReportItemViewHolder> = ReportAdapter()

    private class ReportAdapter : BaseRecyclerAdapter<MemberReportDetail, ReportItemViewHolder>(LayoutRes.item_member_report_detail) {

        override fun createHolder(view: View): ReportItemViewHolder = ReportItemViewHolder(view)

        override fun bindItem(holder: ReportItemViewHolder, elem: MemberReportDetail) {
            // The MM-dd pattern shows month and day with no year, even though the query window
            // spans five years.
            holder.dateView.text = FormatUtils.formatWithPattern(elem.createTime, "MM-dd")

            // Auto and manual reports differ only in their label text and background drawable.
            if (elem.isAuto) {
                holder.statusView.setText(StringRes.label_report_auto_generated)
                holder.statusView.setBackgroundResource(DrawableIds.bg_report_auto)
            } else {
                holder.statusView.setText(StringRes.label_report_mannual_generated)
                holder.statusView.setBackgroundResource(DrawableIds.bg_report_manual)
            }

            holder.regionView.text = elem.regionName
            holder.areaView.text = formatEstimate(holder.itemView.context, elem.sprayRange)
        }

    }

    class ReportItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = view.findViewById(IdRes.date)
        val statusView: TextView = view.findViewById(IdRes.status)
        val regionView: TextView = view.findViewById(IdRes.region)
        val areaView: TextView = view.findViewById(IdRes.work_area)
    }

    companion object {

        /**
         * Takes the activity as a parameter because the companion has no instance. It runs on
         * every workStatic update and overwrites all three header values.
         */
        private fun bindWorkStatistics(activity: MemberReportDetailActivity, uws: UserWorkStatic) {
            showAreaValue(activity, uws.sprayRange, activity.findViewById(IdRes.work_area))
            activity.findViewById<TextView>(IdRes.sortie_count).text = uws.sortieCount.toString()
            activity.findViewById<TextView>(IdRes.flight_time).text = FormatUtils.formatFlightTime(uws.flightTime, 1)
        }
    }

    class ReportViewModel : SimpleRefreshViewModel<MemberReportDetail>() {

        /**
         * Filled only by the job queued in onRelease. It keeps its previous value when that
         * request returns an error.
         */
        val workStatic = MutableLiveData<UserWorkStatic>()

        var groupId = -1L

        var userId = -1L

        // Reports of the last 1825 days (five years)
        var startTime: Long = DateRanges.startOfDay(
            System.currentTimeMillis() - 157680000000L
        )
            private set

        /**
         * Like startTime, this is computed once when the view model is built, so the window does
         * not move for the life of the view model.
         */
        var endTime: Long = DateRanges.dayBoundary(false)
            private set

        override suspend fun fetchPage(pageIndex: Int, pageSize: Int): Pair<Page<MemberReportDetail>?, String?> {
            // Paging and the totals query use the same groupId, userId and window, so the list and
            // the header cover the same member and period.
            return AgsNet.getMemberReports(groupId, userId, pageIndex, pageSize, startTime, endTime)
        }

        override fun onRelease() {
            super.onRelease()

            // postValue can be called from any thread. An error message goes to the shared message
            // stream, and workStatic is left untouched.
            addJob {
                val (uws, errorMessage) = AgsNet.getUserWorkStatic(groupId, userId, startTime, endTime)
                if (errorMessage != null) {
                    message.postValue(errorMessage)
                } else {
                    workStatic.postValue(uws)
                }
            }
        }

    }
}
