/*
 * Shows the user's teams as a checkable list, pre-checks the teams named in the incoming "teamIds"
 * extra, and returns the checked teams' ids and names as comma-joined strings when confirmed.
 * onCreate wires the list and starts one coroutine request; when it succeeds, the response fills
 * the shared teams list, and the code refreshes the empty state and then applies the
 * pre-selection. Both the adapter and the row holders read and write the same teams list, so each
 * TaskTeam's isCheck flag is the single selection state.
 */
package com.ixdenix.ags.view.activity.work

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.repo.net.AgsNet
import com.ixdenix.ags.model.TaskTeam
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.widget.BaseListAdapter

class WorkFilterTeamActivity : ToolbarBaseActivity(LayoutRes.activity_work_filter_team), AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the selection state for every row; the adapter is built on this list, and the checkbox
     * listeners write into it by position.
     */
    private val teams: MutableList<TaskTeam> = mutableListOf()
    private lateinit var adapter: TeamAdapter
    /**
     * Comma-separated group ids from the caller, applied once after the teams arrive.
     */
    private var teamIds: String? = null
    /**
     * While the list is empty, the empty layout shows instead of the list layout; it is called
     * once in onCreate and again after loading.
     */
    private fun updateEmptyState() {
        if (teams.isEmpty()) {
            findViewById<LinearLayout>(IdRes.empty_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(IdRes.list_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(IdRes.empty_layout).visibility = View.GONE
            findViewById<LinearLayout>(IdRes.list_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Marks each team whose groupId appears in teamIds, e.g. "12, 7" becomes "12" and "7", and any
     * team with groupId 12 or 7 is checked; then it hands the list to the adapter so the checks
     * are drawn.
     */
    private fun checkSelectedTeams() {
        if (teamIds == "") return
        teamIds!!.replace(" ", "").split(",").forEach {
            teams.forEach { e->
                if (e.teams.groupId == it.toLong()) {
                    e.isCheck = true
                }
            }
        }
        adapter.setItems(teams)
    }

    private fun requestUserTeams() {
        launchJob {
            // The result pairs a page with an error; a non-null second means failure, and then
            // nothing changes and the empty layout stays visible.
            val pairResult = AgsNet.getTeamPage(1, 20)
            if (pairResult.second == null) {
                val page = pairResult.first
                page?.let {
                    if (page.total > 0) {
                        for (team in page.list) {
                            teams.add(TaskTeam(false, team))
                        }
                    }
                    // Runs after the teams are added and before the pre-check, so the visibility
                    // matches the loaded data even when the total is zero.
                    updateEmptyState()
                    checkSelectedTeams()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        if (v.id == IdRes.confirm_button) {//确定
            // Joins the checked teams in list order with no leading comma; for example, checked
            // ids 3 and 9 named A and B give "3,9" and "A,B", and if nothing is checked both
            // strings stay empty.
            var currentTeamIds = ""
            var teamNames = ""
            teams.forEach {
                if (it.isCheck) {
                    currentTeamIds +=
                        if (currentTeamIds == "") it.teams.groupId
                        else ",${it.teams.groupId}"
                    teamNames +=
                        if (teamNames == "") it.teams.groupName
                        else ",${it.teams.groupName}"
                }
            }
            finishWithResult(
                Activity.RESULT_OK, "filter_teamIds", currentTeamIds,
                "filter_teamNames", teamNames
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.title_text).text = getString(StringRes.filter_team)
        teamIds = intent.getStringExtra("teamIds")
        adapter = TeamAdapter(this)
        findViewById<ListView>(IdRes.team_list).adapter = adapter
        findViewById<ListView>(IdRes.team_list).onItemClickListener = this
        updateEmptyState()
        findViewById<TextView>(IdRes.confirm_button).setOnClickListener(this)
        // The option area is hidden, so only the list and the confirm button are used.
        findViewById<LinearLayout>(IdRes.option_layout).visibility = View.GONE
        requestUserTeams()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Toggles the flag in the data, then invalidates the adapter so every row's checkbox is
        // rebound from the flags.
        teams[position].isCheck = !teams[position].isCheck
        adapter.notifyDataSetInvalidated()
    }

    private inner class TeamAdapter(context: Context)
        : BaseListAdapter<TaskTeam, TeamViewHolder>(context, LayoutRes.item_filter_team, teams) {
        override fun createViewHolder(view: View): TeamViewHolder {
            return TeamViewHolder(view)
        }

        override fun bindView(data: TaskTeam, i: Int, vh: TeamViewHolder) {
            // The position is set before isChecked, because setting isChecked can fire the
            // listener, which writes to teams[position]; the write must reach this row's item and
            // not the one previously bound to the recycled holder.
            vh.position = i
            vh.checkBox.isChecked = data.isCheck
            vh.nameView.text = data.teams.groupName
        }
    }

    private inner class TeamViewHolder(view: View) {
        val checkBox: CheckBox = view.findViewById(IdRes.team_check)
        val nameView: TextView = view.findViewById(IdRes.team_name)
        var position = -1

        /**
         * A direct tap on the checkbox updates the same flag that onItemClick toggles, using the
         * position stored at bind time.
         */
        init {
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                teams[position].isCheck = isChecked
            }
        }
    }
}
