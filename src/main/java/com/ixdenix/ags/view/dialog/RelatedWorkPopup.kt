/*
 * Shows a bottom popup listing work records for the given team ids, loaded 50 per page, and lets
 * the user tick records and link them to a task. onCreate sets up the list, the refresh layout and
 * the confirm button, then starts the first page load. onLoadMore fetches further pages while
 * hasMore holds. The shared works list holds each row's checked flag: row clicks and checkboxes
 * write it, and updateConfirmButton and the confirm handler read it.
 */
package com.ixdenix.ags.view.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Works
import com.ixdenix.api.widget.ClickableRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.widget.BaseRecyclerAdapter
import ui.getScreenHeight
import ui.isLandscape

/**
 * complete runs from onDestroy, so the caller is notified however the popup closes, whether or not
 * linking succeeded.
 */
class RelatedWorkPopup(
    context: Context,
    val taskId: Long,
    var teamIds: List<Long>?,
    private val complete: () -> Unit
) :
    XPopUpKt.BottomPopupViewKt(context),
    OnLoadMoreListener, OnRefreshListener {

    /**
     * Next page to request; it only advances after a successful response that reports more
     * records, so a failed request retries the same page.
     */
    private var pageNo = 1
    /**
     * When false, onLoadMore only stops the spinner instead of requesting.
     */
    private var hasMore = true
    /**
     * Accumulates every loaded page in order; click and checkbox callbacks index it by adapter
     * position, so it must match the order given to the adapter.
     */
    private var works: MutableList<Works> = mutableListOf()

    private lateinit var adapter: WorkAdapter

    override fun getImplLayoutId(): Int {
        // Caps the popup at two thirds of the screen height, e.g. a 1920 px screen gives 1280 px.
        popupInfo.maxHeight = getScreenHeight(context) * 2 / 3
        return R.layout.popup_related_work
    }

    /**
     * The empty image and the list are never shown together.
     */
    private fun setEmptyVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.empty_image).visibility = if (visible) VISIBLE else GONE
        findViewById<ClickableRecyclerView>(R.id.work_list).visibility = if (visible) GONE else VISIBLE
    }

    /**
     * Enables confirm as soon as one checked work is found. With an empty list the loop never runs
     * and the button keeps its previous state.
     */
    private fun updateConfirmButton() {
        for (work in works) {
            if (work.isCheck) {
                findViewById<Button>(R.id.confirm_button).isEnabled = true
                return
            } else {
                findViewById<Button>(R.id.confirm_button).isEnabled = false
            }
        }
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.title_text).setText(R.string.related_work)
        // Flips the row's flag and redraws the list so its checkbox shows the new state.
        findViewById<ClickableRecyclerView>(R.id.work_list).setOnItemClickListener { _, _, position, _ ->
            works[position].isCheck = !works[position].isCheck
            adapter.notifyDataSetChanged()
            updateConfirmButton()
        }
        adapter = WorkAdapter()
        findViewById<ClickableRecyclerView>(R.id.work_list).apply {
            this.adapter = this@RelatedWorkPopup.adapter
            // Two columns in landscape, one in portrait.
            val spanCount = if (isLandscape(this@RelatedWorkPopup.context)) 2 else 1
            layoutManager = GridLayoutManager(this@RelatedWorkPopup.context, spanCount)
        }
        // The list stays visible until a response reports a total of zero.
        setEmptyVisible(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // Joins checked workIds with commas, e.g. checked works 12 and 34 give "12,34".
            var str = ""
            for (work in works) {
                if (work.isCheck) {
                    str += if (str == "") {
                        "${work.work.workId}"
                    } else {
                        ",${work.work.workId}"
                    }
                }
            }
            // 校验
            if (str == "") {
                Toast.makeText(context, context.getString(R.string.no_work_selected), Toast.LENGTH_SHORT).show()
            } else {
                addJob { worksRelatedTask(taskId, str) }
            }
        }
        // The first page is requested as soon as the popup is created.
        addJob { requestBlockWorks() }
    }

    override fun onDestroy() {
        super.onDestroy()
        complete()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh only ends the animation and does not reload data.
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (hasMore) {
            addJob { requestBlockWorks() }
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private suspend fun requestBlockWorks()  {
        // Requests page pageNo with page size 50, filtered by teamIds, with the other filters left
        // null.
        val (data, msg) = AgsNet.getBlockWorks(pageNo, 50, null, teamIds, null, null, null, "1")
        if (msg != null) {
            // 请求出错
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else if (data != null) {
            // 判断是否有更多
            if (data.total > 0) {
                // works.size does not yet include this page. Example: total 120, 50 held, 50
                // arriving gives 120 > 100, so another page; the next 20 give 120 > 120, false, so
                // loading stops.
                if (data.total > works.size + data.list.size) {
                    hasMore = true
                    pageNo += 1
                } else hasMore = false
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(hasMore)
                for (item in data.list) {
                    works.add(Works(false, item))
                }
            }
            // Only reached on success, so an error leaves the list visible.
            setEmptyVisible(data.total <= 0)
        }
        // Runs after errors too, so the list, the confirm button and the load-more spinner always
        // end in step.
        adapter.setItems(works)
        updateConfirmButton()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }

    private suspend fun worksRelatedTask(taskId: Long, workIds: String) {
        // A non-null result is an error message to show; null means success.
        val err = AgsNet.updateTeamName(taskId, workIds)
        if (err != null) {
            // 请求出错
            Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        } else {
            this@RelatedWorkPopup.dismiss()
        }
    }

    private inner class WorkAdapter : BaseRecyclerAdapter<Works, WorkViewHolder>(R.layout.item_related_work) {
        override fun createHolder(view: View): WorkViewHolder {
            return WorkViewHolder(view)
        }

        override fun bindItem(holder: WorkViewHolder, elem: Works) {
            // Capped at 100, e.g. sprayArea 30 of area 120 gives 25. When both are zero, the first
            // branch is taken, so there is no division by zero.
            val per = if (elem.work.sprayArea >= elem.work.area) 100 else (elem.work.sprayArea * 100 / elem.work.area).toInt()
            holder.checkBox.isChecked = elem.isCheck
            holder.nameText.text = elem.work.blockName
            holder.updateTimeText.text = formatDate(elem.work.updateTime)
            holder.percentText.text = "$per%"
            holder.regionText.text = elem.work.regionName
            holder.blockNumText.text = elem.work.blockNum
            holder.areaText.text = formatEstimate(context, elem.work.area)
            // A null or empty group name falls back to the no_name string.
            holder.groupText.text = elem.work.groupName?.takeIf { elem.work.groupName != "" } ?: context.getString(R.string.no_name)
            holder.taskText.text = elem.work.taskName ?: context.getString(R.string.no_name)
            var operator = ""
            // Joins operator names with commas; a null list leaves the text empty.
            elem.work.operUserNames?.onEach { op ->
                operator += if (operator == "") {
                    op
                } else {
                    ",$op"
                }
            }
            holder.operatorText.text = operator
            // 作业完成状态
            if (elem.work.isComplete) {
                holder.statusText.text = context.getString(R.string.work_complete)
                holder.statusText.setBackgroundResource(R.drawable.bg_work_complete)
            } else {
                holder.statusText.text = context.getString(R.string.work_incomplete)
                holder.statusText.setBackgroundResource(R.drawable.bg_work_incomplete)
            }
        }
    }

    inner class WorkViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.work_check)
        val nameText: TextView = view.findViewById(R.id.block_name)
        val updateTimeText: TextView = view.findViewById(R.id.update_time)
        val percentText: TextView = view.findViewById(R.id.spray_percent)
        val statusText: TextView = view.findViewById(R.id.work_status)
        val regionText: TextView = view.findViewById(R.id.region_name)
        val blockNumText: TextView = view.findViewById(R.id.block_num)
        val areaText: TextView = view.findViewById(R.id.block_area)
        val groupText: TextView = view.findViewById(R.id.group_name)
        val taskText: TextView = view.findViewById(R.id.task_name)
        val operatorText: TextView = view.findViewById(R.id.operator_names)
        init{
            // Keeps the same flag that row clicks toggle, so the confirm button reflects both ways
            // of checking.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                works[adapterPosition].isCheck = isChecked
                updateConfirmButton()
            }
        }
    }
}
