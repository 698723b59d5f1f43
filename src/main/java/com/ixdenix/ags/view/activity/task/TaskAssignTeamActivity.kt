/*
 * Lets the user choose which teams can access a task, then sends the server only the teams that
 * were added or removed. onCreate reads the task id and status from the intent and starts two
 * jobs. One loads the groups already on the task into groups. The other loads the user's teams
 * into taskTeams, the list the adapter shows. Both jobs end in markCheckedTeams, which checks each
 * team whose groupId is in groups. The user can change the selection by tapping a row, by its
 * checkbox, or through a popup; on confirm, computeGroupChanges compares the checked teams with
 * groups, and submitChanges sends the result.
 */
package com.ixdenix.ags.view.activity.task

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.model.Group
import com.ixdenix.ags.model.TaskTeam
import com.ixdenix.ags.view.dialog.TaskAssignTeamPopup
import com.lxj.xpopup.XPopup as PopupFactory
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.showToast
import app.widget.BaseListAdapter

class TaskAssignTeamActivity : ToolbarBaseActivity(LayoutRes.activity_task_assign_team), AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Built over the same taskTeams list, so changes made to that list show once the adapter is
     * refreshed.
     */
    private lateinit var adapter: TeamAdapter

    /**
     * Groups the server reports for this task; this is the baseline that the diff on confirm
     * compares against.
     */
    private val groups = mutableListOf<Group>()

    /**
     * Every team the user can pick, each with its own isCheck flag; the list rows are built from
     * it.
     */
    private val taskTeams = mutableListOf<TaskTeam>()

    /**
     * Written by computeGroupChanges and then passed to submitChanges.
     */
    private var removedGroups = emptyList<Group>()

    private var addedGroups = emptyList<Group>()

    /**
     * Is -1 when the intent has no status; confirm treats 1 and 3 differently from other values.
     */
    private var taskStatus: Int = 0

    private var taskId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(IdRes.title_text).text = getString(StringRes.assign_team_title)

        // Is -1 when the extra is absent; the value is passed to both requests unchanged.
        taskId = intent.getLongExtra("TASKID", -1)

        taskStatus = intent.getIntExtra("TASKSTATUS", -1)

        adapter = TeamAdapter(this)

        findViewById<ListView>(IdRes.team_list).adapter = adapter

        findViewById<ListView>(IdRes.team_list).onItemClickListener = this

        findViewById<TextView>(IdRes.confirm).setOnClickListener(this)

        findViewById<LinearLayout>(IdRes.assign_team).setOnClickListener(this)

        // The two jobs are separate and both call markCheckedTeams, so the checks end up right
        // whichever job finishes last.
        requestTaskTeams(taskId)

        requestUserTeams()
    }

    /**
     * Shows an empty label instead of 0 when nothing is selected.
     */
    private fun showSelectedCount(count: Int) {
        if (count > 0) {
            findViewById<TextView>(IdRes.selected_count).text = count.toString()
        } else {
            findViewById<TextView>(IdRes.selected_count).text = ""
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.assign_team -> {

                //分配/修改小组权限
               var recvTeamPopup : TaskAssignTeamPopup? =  null
                // The popup opens with the current checked teams; recvTeamPopup is a var so that
                // the callback can read the popup's teams back.
                recvTeamPopup = TaskAssignTeamPopup(this, getCheckedTeams()){

                    if (recvTeamPopup != null){

                        //把以前选中的删除然后重新赋值
                        for (team in taskTeams){
                            team.isCheck = false
                        }

                        // Matches by groupId: if the popup returns group 7, the row with groupId 7
                        // is checked; popup teams that are not in taskTeams are ignored.
                        for (item in recvTeamPopup!!.teams){

                            var length = taskTeams.size
                            if (length > 0){

                                for (i in 0..length-1){
                                    if (item.teams.groupId == taskTeams.get(i).teams.groupId){
                                        taskTeams.get(i).isCheck = true
                                    }

                                }

                            }
                        }

                        adapter.setItems(taskTeams)

                    }



                }

                PopupFactory.Builder(this)
                    .asCustom(recvTeamPopup)
                    .show()
            }
            IdRes.confirm -> {
                // Status 3 closes without saving, and status 1 shows the task_off message and
                // stays open; any other status goes on to save.
                if (taskStatus == 3) {
                    finish()
                    return
                }

                if (taskStatus == 1) {
                    showToast(this@TaskAssignTeamActivity, getString(StringRes.task_off))
                    return
                }

                // Stores its result in addedGroups and removedGroups, which the next line reads.
                computeGroupChanges(groups, getCheckedTeams())

                submitChanges(taskId, addedGroups, removedGroups)
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes taskTeams directly, because the adapter shows that list in the same
        // order.
        taskTeams[position].isCheck = !taskTeams[position].isCheck
        adapter.notifyDataSetChanged()
        showSelectedCount(getCheckedTeams().size)
    }

    /**
     * Only sets flags to true and never clears one, so running it a second time does not undo
     * checks made earlier.
     */
    private fun markCheckedTeams() {
        for (group in groups) {
            for (teams in taskTeams) {
                if (group.groupId == teams.teams.groupId) {
                    teams.isCheck = true
                }
            }
        }
        adapter.setItems(taskTeams)
        updateEmptyState()
    }

    private fun requestUserTeams() = launchJob {
        // Asks for the first page of 100 teams only; on an error or a null page the list stays as
        // it is, but the list and the empty state are still refreshed.
        val ret = AgsNet.getTeamPage(1, 100)
        val page = ret.first
        val err = ret.second
        if (err == null && page != null) {
            if (page.total > 0) {
                for (team in page.list) {
                    taskTeams.add(TaskTeam(false, team))
                }
            }
        }
        markCheckedTeams()
    }

    private fun requestTaskTeams(tid: Long) = launchJob {
        val ret = AgsNet.getGroupList(tid)

        val data = ret.first

        val err = ret.second

        // On error groups stays empty, so no team is pre-checked, and on confirm every checked
        // team counts as added.
        if (err != null) {
            showToast(this@TaskAssignTeamActivity, err)
        } else {
            // Inside run, groups refers to data's own list, so the activity's list has to be
            // qualified.
            data?.run {
                for (group in groups) {
                    this@TaskAssignTeamActivity.groups.add(group)
                }
            }
        }
        markCheckedTeams()
    }

    /**
     * Builds a new list on each call, in taskTeams order.
     */
    private fun getCheckedTeams(): List<TaskTeam> {
        val list = mutableListOf<TaskTeam>()
        for (team in taskTeams) {
            if (team.isCheck) {
                list.add(team)
            }
        }
        return list
    }

    private fun updateEmptyState() {
        if (taskTeams.size == 0) {
            findViewById<LinearLayout>(IdRes.empty_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(IdRes.content_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(IdRes.empty_layout).visibility = View.GONE
            findViewById<LinearLayout>(IdRes.content_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Example: server groups {1,2} and checked teams {2,3}. Team 2 is in the map, so it is dropped
     * from the map. Team 3 is not, so it is added. Group 1 is left in the map, so it is removed.
     * Result: added [3], removed [1].
     */
    private fun computeGroupChanges(serverGroups: List<Group>, checkedGroups: List<TaskTeam>) {

        val originalGroupMap = mutableMapOf<Long, Group>()
        for (group in serverGroups) {
            originalGroupMap[group.groupId] = group
        }

        val addGroupCandis = mutableListOf<Group>()

        val removeGroupCandis = mutableListOf<Group>()

        val checkedGroupMap = mutableMapOf<Long, Group>()

        for (team in checkedGroups) {
            var groupChecked = false
            var groupId = team.teams.groupId
            var orginGroup = originalGroupMap[groupId]
            if (orginGroup != null && groupId == orginGroup.groupId) {
                //原来就有的组
                groupChecked = true
            } else {
                groupChecked = false
            }
            val groupName = team.teams.groupName
            if (groupChecked) {
                checkedGroupMap[groupId] = Group(groupId, groupName)
                originalGroupMap.remove(groupId)
            } else {
                //原来没有现在勾选的
                addGroupCandis.add(Group(groupId, groupName))
            }
        }

        for ((key, value) in originalGroupMap) {
            removeGroupCandis.add(value)
        }
        //修改任务权限
        removedGroups = removeGroupCandis
        addedGroups = addGroupCandis
    }

    private fun submitChanges(taskId: Long, addedGroups: List<Group>, removedGroups: List<Group>) {
        // When nothing changed, no request is sent.
        if (addedGroups.isEmpty() && removedGroups.isEmpty()) {
            finish()
        } else {
            launchJob {
                val msg = AgsNet.updateGroups(taskId, addedGroups, removedGroups)
                // A non-null message is shown and the screen stays open; null means success, and
                // the screen closes.
                if (msg != null) {
                    showToast(this@TaskAssignTeamActivity, msg)
                } else {
                    finish()
                }
            }
        }
    }

    private inner class ViewHolder(view: View) {

        val checkBox: CheckBox = view.findViewById(IdRes.team_check)

        val nameView: TextView = view.findViewById(IdRes.team_name)

        /**
         * Is -1 until the first bind; list row views are reused, so bindView sets it again on
         * every bind.
         */
        var position: Int = -1//listview是有缓存的

        init {
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                taskTeams[position].isCheck = isChecked
                showSelectedCount(getCheckedTeams().size)
            }
        }
    }

    private inner class TeamAdapter(context: Context) :
        BaseListAdapter<TaskTeam, ViewHolder>(context, LayoutRes.item_task_team, taskTeams) {

        override fun createViewHolder(view: View) = ViewHolder(view)

        override fun bindView(data: TaskTeam, position: Int, vh: ViewHolder) {
            // Must be set before isChecked. Setting isChecked can fire the listener, and the
            // listener has to write into this row's item and not the previous row's item.
            vh.position = position
            vh.checkBox.isChecked = data.isCheck
            // The row shows the name of the team's group.
            vh.nameView.text = data.teams.groupName
        }
    }
}
