/*
 * Shows the paged block-work records of one task, passed as the "TASKID" extra, and opens a
 * record's detail screen when it is tapped. TaskRecordViewModel asks AgsNet for each page filtered
 * only by task ID, then reorders that page by update time. The adapter binds each BlockWorks to a
 * row, and onPageLoaded writes the total count into the header. Because createViewModel copies
 * taskId into the view model, taskId has to be read from the intent before the view model is
 * created.
 */
package com.ixdenix.ags.view.activity.task

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.calcPercent
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.R
import com.ixdenix.ags.model.BlockWorks
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.view.activity.work.WorkDetailActivity

class TaskRecordListActivity :
    BaseListActivity<BlockWorks, TaskRecordListActivity.BlockWorkViewHolder>(R.layout.activity_blockwork_list_multi) {
    private lateinit var vm: TaskRecordViewModel
    /**
     * Stays -1 when the intent carries no "TASKID", and that value is then passed on as the task
     * filter.
     */
    private var taskId = -1L

    override fun onPageLoaded(total: Int) {
        findViewById<TextView>(R.id.recodeLabel).text = getString(R.string.task_process_record_label, total)
    }

    override fun createViewModel(): SimpleRefreshViewModel<BlockWorks> {
        vm = ViewModelProvider(this)[TaskRecordViewModel::class.java]
        vm.taskId = taskId
        return vm
    }

    override fun onItemClick(i: Int, item: BlockWorks) {
        startActivityWithParams(WorkDetailActivity::class.java, "workId", item.workId)
    }

    override fun onCreate(b: Bundle?) {
        // Read before super.onCreate so that, if the base setup calls createViewModel, the view
        // model gets the real task ID instead of -1.
        taskId = intent.getLongExtra("TASKID", -1L)
        super.onCreate(b)
        // fetchPage sets every filter other than task ID to null, and the search label is hidden
        // on this screen.
        findViewById<TextView>(R.id.searchLabel).visibility = View.GONE
    }

    override fun createAdapter(): BaseRecyclerAdapter<BlockWorks, BlockWorkViewHolder> {
        return BlockWorkAdapter()
    }

    private inner class BlockWorkAdapter :
        BaseRecyclerAdapter<BlockWorks, BlockWorkViewHolder>(R.layout.item_task_process_record) {

        override fun bindItem(holder: BlockWorkViewHolder, elem: BlockWorks) {
            val percent = calcPercent(elem.sprayArea, elem.area, elem.workPercent)
            holder.blockNameText.text = elem.blockName
            holder.updateTimeText.text = formatDate(elem.updateTime)
            holder.percentText.text = "$percent%"
            holder.regionNameText.text = elem.regionName
            holder.blockNumText.text = elem.blockNum
            holder.areaText.text = formatEstimate(this@TaskRecordListActivity, elem.area)
            holder.groupNameText.text = elem.groupName
            holder.taskNameText.text = elem.taskName
            holder.dashText.text = "--"
            // Both branches set text and background, so a recycled row never keeps the status of
            // the record it showed before.
            if (elem.isComplete) {
                holder.statusText.text = getString(R.string.task_process_btn_show_finished)
                holder.statusText.setBackgroundResource(R.mipmap.bg_task_finished)
            } else {
                holder.statusText.text = getString(R.string.task_process_btn_in_progress)
                holder.statusText.setBackgroundResource(R.mipmap.bg_task_in_progress)
            }
        }

        override fun createHolder(v: View): BlockWorkViewHolder = BlockWorkViewHolder(v)
    }

    inner class BlockWorkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val blockNameText: TextView = view.findViewById(R.id.blockNameText)
        /**
         * Update time and area bind to the views with IDs work_time and work_area.
         */
        val updateTimeText: TextView = view.findViewById(R.id.work_time)
        val percentText: TextView = view.findViewById(R.id.percentText)
        val statusText: TextView = view.findViewById(R.id.statusText)
        val regionNameText: TextView = view.findViewById(R.id.regionNameText)
        val blockNumText: TextView = view.findViewById(R.id.blockNumText)
        val areaText: TextView = view.findViewById(R.id.work_area)
        val taskNameText: TextView = view.findViewById(R.id.taskNameText)
        val groupNameText: TextView = view.findViewById(R.id.groupNameText)
        val dashText: TextView = view.findViewById(R.id.dashText)
    }

    class TaskRecordViewModel : SimpleRefreshViewModel<BlockWorks>() {
        /**
         * Overwritten by createViewModel with the activity's taskId, so the default is not what
         * gets sent.
         */
        var taskId = 0L

        override suspend fun fetchPage(pageIndex: Int, pageSize: Int): Pair<Page<BlockWorks>?, String?> {
            return AgsNet.getBlockWorks(
                pageIndex, pageSize,
                taskName = null, startTime = null, endTime = null,
                regionName = null, taskId = taskId, isComplete = null
            )
        }

        /**
         * Sorts the page's list in place, newest updateTime first; ordering applies within each
         * page only, so rows of a later page can be newer than rows above them.
         */
        override fun onDataLoaded(pageIndex: Int, data: List<BlockWorks>) {
            (data as MutableList<BlockWorks>).sortByDescending { it.updateTime }
        }
    }
}
