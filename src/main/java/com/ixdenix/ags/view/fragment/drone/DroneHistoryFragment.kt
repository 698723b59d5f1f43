/*
 * Shows a refreshable list of drone sorties with a statistics header, filter controls for time,
 * region, team and operator, and a multi-select mode for sharing sorties on a map. The fragment
 * shares DroneDetailViewModel with its host activity. Each filter popup writes its criterion into
 * that view model and then calls refreshData, which requests fresh statistics and reloads the
 * list. Team and operator lists are requested only when a tap finds them empty, and the pending
 * flag lets the matching observer open the popup once the data arrives. A long press enters
 * selection mode; taps then toggle items, and a back key release leaves it.
 */
package com.ixdenix.ags.view.fragment.drone

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.widget.BaseRecyclerAdapter
import app.device.setUnitText
import app.device.showAreaValue
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.video.MapViewBase
import app.viewmodel.DroneDetailViewModel
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.FlyHistoryStatic
import com.ixdenix.ags.model.SelectOper
import com.ixdenix.ags.model.SelectTeam
import com.ixdenix.ags.model.SortieItem
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.SortieMapActivity
import com.ixdenix.ags.view.activity.drones.FlyHistoryDetailActivity
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup
import com.ixdenix.ags.view.fragment.SimpleRefreshRecyclerFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import ui.FormatUtils

class DroneHistoryFragment :
    SimpleRefreshRecyclerFragment<SortieItem, MapViewBase.ItemHolder>(LayoutRes.drone_history), View.OnClickListener {

    private val teamList = ArrayList<SelectTeam>()
    private val operatorList = ArrayList<SelectOper>()
    /**
     * Set when a team or operator tap finds its list empty. There is one flag for both filters, so
     * whichever of teamsLive or personsLive emits next clears it and shows its own popup.
     */
    private var pendingPopupOnLoad = false

    lateinit var vm: DroneDetailViewModel
    /**
     * Decides whether onItemClick opens sortie details or toggles selection. onItemLongClick sets
     * it and onBackKey clears it.
     */
    private var inSelectionMode = false
    private lateinit var sortieAdapter: MapViewBase

    override fun createRefreshViewModel(): SimpleRefreshViewModel<SortieItem> {
        // The provider is scoped to requireActivity(), so the instance is shared with the host
        // activity. Its keyword is later sent as the drone id.
        vm = ViewModelProvider(requireActivity())[DroneDetailViewModel::class.java]
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<SortieItem, MapViewBase.ItemHolder> {
        sortieAdapter = MapViewBase()
        // Uses view!!, so createAdapter must run after the fragment's view exists. The adapter
        // keeps these views for its select-all, unselect-all, counter and share controls.
        sortieAdapter.bindSelectViews(
            view!!.findViewById(IdRes.select_all), view!!.findViewById(IdRes.unselect_all),
            view!!.findViewById(IdRes.selected_num), view!!.findViewById(IdRes.share)
        )
        return sortieAdapter
    }

    override fun onItemClick(pos: Int, item: SortieItem) {
        if (inSelectionMode) {
            sortieAdapter.toggleSelection(pos)
            return
        }
        // The view model's keyword goes along with the tapped sortie's id, so the detail screen
        // gets both values.
        val droneId = vm.keyword
        (activity as BaseActivity).startActivityWithParams(FlyHistoryDetailActivity::class.java,
            "extra_drone_id", droneId,"extra_sortie_id", item.sortieId
        )
    }

    override fun onItemLongClick(pos: Int, item: SortieItem) {
        // This guard keeps repeated long presses from re-entering selection mode or showing the
        // bar again.
        if (!inSelectionMode) {
            sortieAdapter.setSelectMode(true)
            inSelectionMode = true
            view!!.findViewById<RelativeLayout>(IdRes.selectionBar).visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        val userInfo = UserSession.getCurrentUserInfo()
        val userAuth = userInfo?.userAuth ?: ""
        // If no user info exists, the auth string is empty and both team and operator filters stay
        // hidden.
        val hasAuth = userAuth.contains("ALL") || userAuth.contains("SBGL")
        super.initViews()
        view!!.findViewById<LinearLayout>(IdRes.regionFilter).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(IdRes.timeFilter).setOnClickListener(this)
        view!!.findViewById<TextView>(IdRes.share).setOnClickListener(this)
        view!!.findViewById<TextView>(IdRes.select_all).setOnClickListener(this)
        view!!.findViewById<TextView>(IdRes.unselect_all).setOnClickListener(this)

        // A null listener means a hidden filter has no click handler, so it cannot open a popup.
        view!!.findViewById<LinearLayout>(IdRes.teamFilter).setOnClickListener(if(hasAuth) this else null)
        view!!.findViewById<LinearLayout>(IdRes.operatorFilter).setOnClickListener(if(hasAuth) this else null)
        view!!.findViewById<LinearLayout>(IdRes.teamFilter).visibility = if(hasAuth) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(IdRes.operatorFilter).visibility = if(hasAuth) View.VISIBLE else View.GONE
        setUnitText(view!!.findViewById(IdRes.work_area_title))
        // Each LiveData is routed to a handler that caches the lists or fills the statistics
        // header.
        observe(vm.teamsLive) { list -> onTeamsLoaded(list) }
        observe(vm.personsLive) { list -> onOperatorsLoaded(list) }
        observe(vm.statisticLive) { fhs -> onStatisticsLoaded(fhs) }
    }

    override fun onResume() {
        super.onResume()
        val root = view
        if (root != null) {
            // The root must be focusable in touch mode and hold focus, or setOnKeyListener never
            // gets the back key. This is set up again on every resume.
            root.isFocusableInTouchMode = true
            root.requestFocus()
            root.setOnKeyListener { v, keyCode, event -> onBackKey(v, keyCode, event) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.timeFilter -> {
                val popup = TimeLocaleSelectPopup(activity as BaseActivity, 1)
                // On confirm, the chosen range is copied into the view model before refreshData,
                // so both the statistics and the list use it.
                popup.setConfirmListener {
                    vm.startTime = popup.startTime
                    vm.endTime = popup.endTime
                    refreshData()
                }
                XPopup.Builder(activity).atView(view?.findViewById<View>(IdRes.timeAnchor))
                    .asCustom(popup).show()
            }

            IdRes.share -> {
                val ids = sortieAdapter.getSelectedIds()
                // An empty selection makes the tap do nothing. Otherwise SortieMapActivity
                // receives the selected ids and an empty workIds array.
                if (ids.isNotEmpty()) {
                    (activity as BaseActivity).startActivityWithParams(SortieMapActivity::class.java, "ids", ids, "workIds", emptyArray<String>())
                }
            }

            IdRes.select_all -> sortieAdapter.selectAll()
            IdRes.unselect_all -> sortieAdapter.unselectAll()
            IdRes.regionFilter -> {
                val popup = TimeLocaleSelectPopup(activity as BaseActivity, 2)

                popup.setConfirmListener {
                    // The chosen region is stored in vm.status, and its name is shown in the
                    // filter label.
                    vm.status = popup.region
                    (view!!.findViewById<TextView>(IdRes.regionName)).text = popup.regionName
                    refreshData()
                }
                XPopup.Builder(context).atView(view?.findViewById<View>(IdRes.regionFilter))
                    .asCustom(popup).show()
            }

            IdRes.teamFilter -> {
                // The first tap only requests the teams. onTeamsLoaded then shows the popup
                // because of pendingPopupOnLoad.
                if (teamList.size <= 0) {
                    pendingPopupOnLoad = true
                    vm.requestTeams()
                    return
                }
                createTeamPopup(teamList).show()
            }

            IdRes.operatorFilter -> {
                if (operatorList.size <= 0) {
                    pendingPopupOnLoad = true
                    vm.requestPersons()
                    return
                }
                createOperatorPopup(operatorList).show()
            }

        }
    }

    /**
     * Statistics and list are refreshed together so the header reflects the same filters as the
     * rows.
     */
    private fun refreshData() {
        vm.requestStatistic()
        reload()
    }

    /**
     * The cached list is replaced, not appended to, on every emission, so later popups reflect the
     * latest data.
     */
    private fun onTeamsLoaded(list: List<SelectTeam>) {
        teamList.clear()
        teamList.addAll(list)
        if (pendingPopupOnLoad) {
            pendingPopupOnLoad = false
            createTeamPopup(teamList).show()
        }
    }

    private fun onOperatorsLoaded(list: List<SelectOper>) {
        operatorList.clear()
        operatorList.addAll(list)
        if (pendingPopupOnLoad) {
            pendingPopupOnLoad = false
            createOperatorPopup(operatorList).show()
        }
    }

    private fun onStatisticsLoaded(fhs: FlyHistoryStatic?) {
        // A null emission leaves the header values unchanged.
        if (fhs == null) return
        showAreaValue(requireContext(), fhs.sprayRange, view!!.findViewById(IdRes.work_area))
        view!!.findViewById<TextView>(IdRes.sortieCount).text = fhs.sortieCount.toString()
        view!!.findViewById<TextView>(IdRes.flightTime).text = FormatUtils.formatFlightTime(fhs.flightTime, 1)
    }

    private fun createTeamPopup(teams: ArrayList<SelectTeam>): BasePopupView {
        // Slot 0 holds the "all" entry, so the list is one longer than teams. For example, three
        // teams give four entries, and tapping position 2 selects teamList[1].
        val items = Array<String>(teams.size + 1) { "" }

        items[0] = getString(StringRes.allTeams)
        var i = 0
        for (team in teams) {
            items[i + 1] = team.groupName
            i++
        }
        return XPopup.Builder(activity).asBottomList(
            getString(StringRes.selectTeam), items
        ) { position: Int, text: String? ->
            // 0是全部车队
            if (position == 0) {
                // Position 0 sets teamId to null instead of an id. This is the all-teams choice.
                vm.teamId = null
            } else {
                // Reads the teamList field, which is the same list passed in as teams, using the
                // position shifted by one.
                vm.teamId = teamList[position - 1].groupId
            }
            refreshData()
        }
    }

    private fun createOperatorPopup(operators: ArrayList<SelectOper>): BasePopupView {
        // Same layout as the team popup: entry 0 is "all operators", and entry n is operators[n -
        // 1].
        val items = Array<String>(operators.size + 1) { "" }
        items[0] = getString(StringRes.allOperators)
        var i = 0
        for (oper in operators) {
            items[i + 1] = oper.username
            i++
        }
        return XPopup.Builder(activity).asBottomList(
            getString(StringRes.selectOperator), items
        ) { position: Int, text: String? ->
            // 0是全部成员
            if (position == 0) {
                vm.operatorId = null
            } else {
                // Picking an operator stores that operator's userId, and position 0 stores null.
                vm.operatorId = operatorList[position - 1].userId
            }
            refreshData()
        }
    }

    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean { 
        // Only ACTION_UP is handled, so each press runs once. Returning true consumes the back key
        // and only leaves selection mode; returning false lets normal back handling go on.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && inSelectionMode) { 
            inSelectionMode = false
            sortieAdapter.setSelectMode(false)
            view!!.findViewById<RelativeLayout>(IdRes.selectionBar).visibility = View.GONE
            return true
        }
        return false
    }
}
