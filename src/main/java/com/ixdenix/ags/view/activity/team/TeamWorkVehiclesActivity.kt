/*
 * Shows a team's work sorties as a paged list with summary statistics, filtered by a time range
 * and an optional single member. onCreate reads the group id and member list from the intent
 * before calling super, and the view model copies the group id when it is created. The time and
 * member popups write their choices into the view model and call onRelease, which reloads the list
 * and fetches fresh statistics into statsLiveData, which onCreate observes. Tapping a sortie opens
 * its detail screen.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.DateRanges
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import app.video.MapViewBase
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.FlyHistoryStatic
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup
import com.ixdenix.ags.view.dialog.WorkReportMemberSelectPopup
import com.lxj.xpopup.XPopup
import ui.FormatUtils

class TeamWorkVehiclesActivity : BaseListActivity<SortieItem, MapViewBase.ItemHolder>(R.layout.activity_team_work_vehicles),
    View.OnClickListener {

    /**
     * Set only in createViewModel; any use before that throws, as with every lateinit property.
     */
    private lateinit var vm: ViewModel
    private var groupId: Long = -1
    /**
     * Null when the extra is missing or fails the safe cast; the member popup then gets an empty
     * list.
     */
    private var groupMembers: ArrayList<Triple<String, String, Long>>? = null

    override fun createViewModel(): SimpleRefreshViewModel<SortieItem> {
        vm = ViewModelProvider(this)[ViewModel::class.java]
        // Copied once, so the group id must already hold the intent value when this runs.
        vm.groupId = groupId
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder> = MapViewBase()

    override fun onItemClick(position: Int, item: SortieItem) {
        startActivityWithParams(FlyHistoryDetailActivity::class.java,
            "extra_drone_id", item.droneId,
            "extra_sortie_id", item.sortieId
        )
    }

    override fun onClick(view: View?) {
        val popup = when (view?.id) {
            R.id.timeSelect -> {
                TimeLocaleSelectPopup(this, 1).also {
                    it.startTime = vm.startTime
                    it.endTime = vm.endTime
                    it.setConfirmListener {
                        vm.startTime = it.startTime
                        vm.endTime = it.endTime
                        vm.onRelease()
                    }
                }
            }
            R.id.memberSelect -> {
                // -1 stands for no member selected, and a -1 coming back from the popup clears the
                // filter to null.
                WorkReportMemberSelectPopup(this, groupMembers ?: arrayListOf(), vm.selectedMemberId ?: -1) {
                    vm.selectedMemberId = if (it == -1L) null else it
                    vm.onRelease()
                }
            }
            else -> return
        }
        // The else branch returns early, so only the two filter views open a popup, anchored below
        // popupAnchor.
        XPopup.Builder(this).atView(findViewById<LinearLayout>(R.id.popupAnchor)).asCustom(popup).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to -1 when the extra is absent.
        groupId = intent.getLongExtra("extra_group_id", -1)
        @Suppress("UNCHECKED_CAST")
        groupMembers = intent.getSerializableExtra("extra_group_members") as? ArrayList<Triple<String, String, Long>>
        // The extras are read before super.onCreate, so groupId is already set if the base class
        // builds the view model during that call.
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.timeSelect).setOnClickListener(this)
        findViewById<TextView>(R.id.memberSelect).setOnClickListener(this)

        // 单位适配
        findViewById<TextView>(R.id.work_area_title).setUnitText()

        //统计更新
        vm.statsLiveData.observe(this) { fhs ->
            if (fhs != null) {
                showAreaValue(this, fhs.sprayRange, findViewById(R.id.work_area))
                findViewById<TextView>(R.id.sortieCount).text = fhs.sortieCount.toString()
                findViewById<TextView>(R.id.flightTime).text = FormatUtils.formatDecimal(fhs.flightTime, 1)
            }
        }
    }

    /**
     * vm refresh
     */
    class ViewModel : SimpleRefreshViewModel<SortieItem>() {
        var selectedMemberId: Long? = null
        private var memberIds: Array<Long>? = null
        var groupId: Long = 0
        val statsLiveData = MutableLiveData<FlyHistoryStatic>()
        /**
         * Start of the day 1825 days back: 1825 × 24 × 60 × 60 × 1000 = 157,680,000,000 ms.
         */
        var startTime: Long? = DateRanges.startOfDay(System.currentTimeMillis() - 1825L * 24 * 60 * 60 * 1000)
        var endTime: Long? = DateRanges.dayBoundary(false)

        override suspend fun fetchPage(pageIndex: Int, pageSize: Int): Pair<Page<SortieItem>?, String?> {
            // The response pairs an optional page with an optional error message; the page is
            // rewrapped keeping its total and list.
            val resp = AgsNet.getTeamWorkReports(groupId, pageIndex, pageSize, startTime, endTime, memberIds)
            val page = resp.first
            return if (page != null) {
                Page<SortieItem>(page.total).apply { list = page.list } to resp.second
            } else {
                null to resp.second
            }
        }

        override fun onRelease() {
            // Rebuilt before the reload so that the list and statistics requests use the same
            // member filter; null sends no member filter.
            memberIds = selectedMemberId?.let { arrayOf(it) }
            super.onRelease()
            addJob {
                val resp = AgsNet.getFlyHistoryStatics(groupId, startTime, endTime, memberIds)
                val fhs = resp.first
                val msg = resp.second
                // On an error message the statistics stay unchanged and only the message is
                // posted.
                if (msg !== null) message.postValue(msg) else statsLiveData.postValue(fhs)
            }
        }
    }
}
