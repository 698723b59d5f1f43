/*
 * Shows the task linked to a work as a one-row list and lets the user link a different task.
 * onCreate reads the task, work and team ids from the intent, loads the task through
 * requestTaskDetail and wires the button to RelatedTaskPopup. When the popup is destroyed it calls
 * back here. If its taskId was set, the activity reloads with that id, which replaces the single
 * row and the stored taskId. Tapping the row opens TaskDetailActivity for the current taskId.
 */
package com.ixdenix.ags.view.activity.work

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.widget.BaseListAdapter
import app.base.ToolbarBaseActivity
import app.device.formatDate
import app.repo.net.AgsNet
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import com.ixdenix.ags.model.TaskList
import com.ixdenix.ags.view.activity.task.TaskDetailActivity
import com.ixdenix.ags.view.dialog.RelatedTaskPopup
import com.lxj.xpopup.XPopup
import ui.FormatUtils
import ui.showToast

//作业详情-关联任务界面

class WorkRelatedTaskActivity: ToolbarBaseActivity(LayoutRes.work_related_task_activity),
        AdapterView.OnItemClickListener{

    /**
     * Id of the task on screen; -1 when the intent has none, and replaced only after a successful
     * load, so item clicks open the last task that loaded.
     */
    private var taskId = -1L //任务编号
    private var workId = -1L //作业编号
    /**
     * Wrapped in a one-element list and handed to the popup as the filter for the tasks it pages
     * through.
     */
    private var teamId = -1L //团队
    /**
     * Shared with the adapter as its backing list; it holds at most one task, because each load
     * clears it first.
     */
    private val taskList = mutableListOf<TaskList>()
    private lateinit var adapter: TaskListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getLongExtra("taskId",-1L)
        workId = intent.getLongExtra("workId",-1L)
        teamId = intent.getLongExtra("teamId",-1L)
        adapter = TaskListAdapter(this)
        findViewById<ListView>(IdRes.list).adapter = adapter
        findViewById<ListView>(IdRes.list).onItemClickListener = this
        findViewById<TextView>(IdRes.titleView).text = getString(StringRes.workRelatedTaskTitle)
        //请求任务列表
        requestTaskDetail(taskId)
        //添加关联任务
        findViewById<Button>(IdRes.relatedButton).setOnClickListener {
            // Declared before assignment so the callback can read the popup's taskId; the callback
            // runs only when the popup is destroyed, by which time popup is set.
            var popup: RelatedTaskPopup? = null
            popup = RelatedTaskPopup(this,workId.toString(),listOf(teamId)) {
                popup?.let {
                    if (it.taskId != -1L) { //由于需要重新加载的任务ID不一定，可通过检查变动来判断是否添加任务
                        requestTaskDetail(it.taskId) // 刷新任务列表
                    }
                }
            }
            XPopup.Builder(this).asCustom(popup).show()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position is not used: the list holds only the current task, so the stored taskId is sent
        // under the TASKID key.
        startActivityWithParams(TaskDetailActivity::class.java,"TASKID",taskId)
    }

    //请求任务列表
    private fun requestTaskDetail(id: Long) {
        // On error the row and taskId are left unchanged, and if both data and error are null
        // nothing happens.
        launchJob {
            val (data, error) = AgsNet.getWorkTaskDetail(id)
            if (error != null) {
                showToast(this, error)
            } else if (data != null) {
                // taskId changes only here, so a failed reload after linking keeps showing the
                // previous task.
                taskId = id
                taskList.clear()
                taskList.add(data)
                adapter.setItems(taskList)
            }
        }
    }

    //任务列表适配器
    inner class TaskListAdapter(context: Context):
        BaseListAdapter<TaskList,TaskViewHolder>(context,LayoutRes.work_related_task_item,taskList){
        override fun createViewHolder(view: View): TaskViewHolder {
            return TaskViewHolder(view)
        }

        override fun bindView(data: TaskList, position: Int, vh: TaskViewHolder) {
            vh.taskNameView.text = data.taskName
            // Team names are joined in map order with commas, e.g. values A and B give "A,B"; a
            // null map shows the taskTeamNull text, but an empty map yields an empty string, and
            // an empty name adds no comma before the next one.
            val groups = data.groups
            vh.groupsView.text = //作业团队
                groups?.entries?.fold("") {acc,entry ->
                    val str = entry.value
                    if (acc == "") str
                    else "$acc,$str" }
                    ?: getString(StringRes.taskTeamNull)
            vh.startTimeView.text = formatDate(data.startTime)
            // Crops are joined the same way and fall back to the nullNormal text only when the map
            // is null.
            val crops = data.crops
            vh.cropsView.text = //作物
                crops?.entries?.fold("") { acc,entry ->
                val str = entry.value
                if (acc == "") str
                else "$acc,$str"}
                    ?: getString(StringRes.nullNormal)
            // FormatUtils.format gets the area with 1 as its second argument, and the 亩 unit is
            // appended.
            vh.estimateAreaView.text = FormatUtils.format(data.estimateArea,1)+"亩"
            vh.percentView.text = "${data.taskPercent}%"
            if (data.isComplete) {
                vh.statusView.text = getString(StringRes.completed)
                vh.statusView.setBackgroundResource(DrawableIds.complete_background)
            } else {
                vh.statusView.text = getString(StringRes.uncompleted)
                vh.statusView.setBackgroundResource(DrawableIds.uncomplete_background)
            }
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class TaskViewHolder(view: View){
        val taskNameView = view.findViewById<TextView>(IdRes.taskName)
        val statusView = view.findViewById<TextView>(IdRes.status)
        val groupsView = view.findViewById<TextView>(IdRes.groups)
        val startTimeView = view.findViewById<TextView>(IdRes.startTime)
        val cropsView = view.findViewById<TextView>(IdRes.crops)
        val estimateAreaView = view.findViewById<TextView>(IdRes.estimateArea)
        val percentView = view.findViewById<TextView>(IdRes.percent)
    }
}
