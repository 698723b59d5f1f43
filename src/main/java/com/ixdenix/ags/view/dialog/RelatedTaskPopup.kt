/*
 * Bottom popup that pages through tasks for the given team ids and links a chosen task to the
 * work. onCreate sets up the list, the refresh layout and the empty view. requestTasks then loads
 * pages of 50 and appends them to taskList, while page and hasMore track what is left. Tapping a
 * task asks for confirmation; on OK, worksRelatedTask sends the task id with workIds and dismisses
 * the popup on success, and taskId records the chosen task. onDestroy then runs onComplete, where
 * the caller reads taskId.
 */
package com.ixdenix.ags.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseRecyclerAdapter
import app.device.formatDate
import app.device.formatEstimate
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.repo.net.AgsNet
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import com.ixdenix.ags.model.TaskList
import com.ixdenix.api.widget.ClickableRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import ui.getScreenHeight
import ui.isLandscape

//关联任务

class RelatedTaskPopup(context: Context, private val workIds: String,
    private val workIdList: List<Long>?, private val onComplete:() -> Unit): XPopUpKt.BottomPopupViewKt(context),
    OnLoadMoreListener, OnRefreshListener {

    /**
     * Next page to request, starting at 1; it advances only when the server reports more items
     * than have been loaded.
     */
    private var page = 1
    private var hasMore = true
    /**
     * Every page loaded so far, in order; item clicks index into it by position, so it must match
     * what the adapter shows.
     */
    private val taskList = ArrayList<TaskList>()
    private lateinit var adapter: PopupTaskAdapter
    /**
     * Id of the task confirmed in the dialog, or -1 if none was; the caller reads it from
     * onComplete.
     */
    var taskId = -1L

    //显示/隐藏空视图
    private fun toggleEmptyView(isEmpty: Boolean){
        // Swaps the empty image and the list so only one of them is visible.
        findViewById<ImageView>(IdRes.emptyImage).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<ClickableRecyclerView>(IdRes.list).visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    //请求任务列表
    private fun requestTasks() {
        addJob {
            // Asks for the current page with 50 rows, filtered by workIdList.
            val (data, error) = AgsNet.getTaskList(page, 50, workIdList)
            error?.also {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            } ?: data?.apply {
                if (total > 0) {
                    // The check runs before appending. With total 120 and pages of 50, the tests
                    // 120 > 0+50 and 120 > 50+50 both pass, so page reaches 3. The third page of
                    // 20 gives 120 > 100+20, which is false and ends paging.
                    if(total > taskList.size + list.size){
                        page++
                        hasMore = true
                    } else {
                        hasMore = false
                    }
                    // Load-more is switched off once the last page arrives, so the layout stops
                    // asking for more.
                    findViewById<SmartRefreshLayout>(IdRes.refreshLayout).setEnableLoadMore(hasMore)
                    taskList.addAll(list)
                }
                // After an error the empty view stays as it was; with a total of 0 nothing is
                // appended and the empty image shows.
                toggleEmptyView(total <= 0)
            }
            // These two calls run even after an error, so the load-more indicator always stops.
            adapter.setItems(taskList)
            findViewById<SmartRefreshLayout>(IdRes.refreshLayout).finishLoadMore()
        }
    }

    //作业添加任务
    private fun worksRelatedTask(info: Long, workIds: String) {
        addJob {
            // The call returns only an error, and null means success; the task id and the workIds
            // string are sent together.
            val error = AgsNet.updateTeamName(info, workIds)
            error?.also {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            } ?: run {
                Toast.makeText(context, context.getString(StringRes.operationSuccess), Toast.LENGTH_SHORT).show()
                // Dismissing leads to onDestroy, which runs onComplete so the caller can reload.
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        // Caps the popup at two thirds of the screen height, e.g. 1920 px gives 1280.
        popupInfo.maxHeight = getScreenHeight(context) * 2 / 3
        return LayoutRes.related_task_popup
    }

    override fun onCreate() {
        findViewById<ClickableRecyclerView>(IdRes.list).setOnItemClickListener { _, _, position, _ ->
            TextDialog(context,context.getString(StringRes.workRelatedTaskTitle),
                context.getString(StringRes.relatedTaskTip))
                .setOnOk {
                    // The action runs from the dialog's OK callback. taskId is set right after
                    // the request is queued, before it finishes, so it is also set when the link
                    // fails.
                    worksRelatedTask(taskList[position].taskId, workIds)
                    taskId = taskList[position].taskId
                }.show()
        }
        adapter = PopupTaskAdapter()
        findViewById<ClickableRecyclerView>(IdRes.list).adapter = adapter
        // Two columns in landscape, one in portrait.
        val spanCount = if (isLandscape(context)) 2 else 1
        findViewById<ClickableRecyclerView>(IdRes.list).layoutManager = GridLayoutManager(context,spanCount)
        // The empty image shows until the first page answers.
        toggleEmptyView(true)
        findViewById<SmartRefreshLayout>(IdRes.refreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(IdRes.refreshLayout).setOnLoadMoreListener(this)
        requestTasks()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every close, including when nothing was linked; in that case taskId stays -1.
        onComplete()
    }

    override fun onLoadMore(refresh: RefreshLayout) {
        if (hasMore){
            requestTasks()
        } else {
            // With no pages left, the indicator is stopped at once instead of starting a request.
            refresh.finishLoadMore()
        }
    }

    override fun onRefresh(refresh: RefreshLayout) {
        // Pull-to-refresh only ends its animation; page, hasMore and taskList are kept.
        refresh.finishRefresh()
    }

    private inner class PopupTaskAdapter: BaseRecyclerAdapter<TaskList,PopupTaskViewHolder>(LayoutRes.popup_task_item){

        override fun createHolder(view: View): PopupTaskViewHolder {
            return PopupTaskViewHolder(view)
        }

        override fun bindItem(holder: PopupTaskViewHolder, elem: TaskList) {
            if (elem.isComplete) {
                holder.statusView.text = context.getString(StringRes.completed)
                holder.statusView.setBackgroundResource(DrawableIds.complete_background)
            } else {
                holder.statusView.text = context.getString(StringRes.uncompleted)
                holder.statusView.setBackgroundResource(DrawableIds.uncomplete_background)
            }
            val groups = elem.groups
            // Null or empty groups show the taskTeamNull text; otherwise the values are joined
            // with commas, e.g. A and B give "A,B".
            holder.groupsView.text =
                if (groups == null || groups.isEmpty())
                    context.getString(StringRes.taskTeamNull)
                else {
                    var teams = ""
                    groups.forEach {
                        if (teams == "") teams = teams.plus(it.value)
                        else teams = teams.plus(",").plus(it.value)
                    }
                    teams
                }
            holder.taskNameView.text = elem.taskName
            holder.estimateAreaView.text = formatEstimate(context, elem.estimateArea)
            holder.startTimeView.text = formatDate(elem.startTime)
        }
    }

    class PopupTaskViewHolder(view: View): RecyclerView.ViewHolder(view){
        val taskNameView = view.findViewById<TextView>(IdRes.taskName)
        /**
         * Bound to the estimateAreaLabel view, which is filled with the output of formatEstimate.
         */
        val estimateAreaView = view.findViewById<TextView>(IdRes.estimateAreaLabel)
        val statusView = view.findViewById<TextView>(IdRes.status)
        val groupsView = view.findViewById<TextView>(IdRes.groups)
        val startTimeView = view.findViewById<TextView>(IdRes.startTime)
    }
}
