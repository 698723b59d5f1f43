/*
 * Shows one order and its linked task, loaded by the order id from the intent, and lets the user
 * open task screens, delete the order or enlarge the map. onCreate reads the extras, attaches the
 * contact adapter and registers this activity as the click listener, then calls
 * requestOrderDetail. onRestart calls it again, so the views are reloaded each time the user
 * returns from another screen. A successful reply fills the views and stores taskId, which every
 * task button sends on as "TASKID". updateViewMode records the map and panel bounds once, then
 * swaps the map's layout params between those two sizes.
 */
package com.ixdenix.ags.view.activity.orders

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.EventBus
import app.device.formatDate
import app.repo.net.AgsNet
import com.ixdenix.ags.model.ContactUserInfo
import com.ixdenix.ags.model.OrderDetail
import com.ixdenix.ags.view.activity.task.TaskAddAcountActivity
import com.ixdenix.ags.view.activity.task.TaskAddBlockActivity
import com.ixdenix.ags.view.activity.task.TaskAssignTeamActivity
import com.ixdenix.ags.view.activity.task.TaskRecordListActivity
import com.ixdenix.ags.view.activity.task.TaskSortiesListActivity
import com.ixdenix.ags.view.widget.ScrollMapLayout
import com.ixdenix.ags.view.widget.WrapHeightListView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.FormatUtils
import ui.showToast
import app.widget.BaseListAdapter

class OrderTaskDetailActivity : ToolbarBaseActivity(LayoutRes.order_task_detail), View.OnClickListener {

    /**
     * Holds the name and phone text views of one contact_item row; ContactAdapter builds one
     * through createViewHolder.
     */
    private class ContactViewHolder(view: View) {
        val nameView: TextView = view.findViewById(IdRes.contactName)
        val phoneView: TextView = view.findViewById(IdRes.contactPhone)
    }

    /**
     * Starts with no items; requestOrderDetail fills it with setItems once a reply has contacts.
     */
    private class ContactAdapter(context: Context) :
        BaseListAdapter<ContactUserInfo, ContactViewHolder>(
            context,
            LayoutRes.contact_item,
            emptyList()
        ) {

        /**
         * Name and phone are shown as received, with no formatting or null substitution here.
         */
        override fun bindView(data: ContactUserInfo, position: Int, holder: ContactViewHolder) {
            holder.nameView.text = data.contactUserName
            holder.phoneView.text = data.contactUserPhone
        }

        override fun createViewHolder(view: View): ContactViewHolder {
            return ContactViewHolder(view)
        }

    }

    /**
     * Both fall back to -1 when the extra is missing; position is only sent back with the revoke
     * event.
     */
    private var orderId = 0
    /**
     * Stays 0 until a detail reply arrives, so a task button pressed before that sends 0 as
     * "TASKID".
     */
    private var taskId = 0L
    private var position = 0

    private lateinit var adapter: ContactAdapter
    /**
     * Assigned only on a successful reply; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderDetail: OrderDetail

    /**
     * Starts as NORMAL; only the toggle button changes it.
     */
    private var displayMode = DisplayMode.NORMAL
    /**
     * Both stay null until the first toggle and are never reset, so every later toggle reuses the
     * sizes recorded that first time.
     */
    private var mapBounds:Rect ?=null
    private var panelBounds:Rect ?=null

    enum class DisplayMode {
        FULL,
        NORMAL,
    }

    /**
     * A non-null error string is toasted and the screen stays open; on success the event carries
     * the list position from the intent, then the activity finishes.
     */
    private fun deleteOrder(orderId: Int) {
        launchJob {
            val error = AgsNet.deleteGroup(orderId)
            if (error != null) {
                showToast(error)
            } else {
                EventBus.instance.postEvent("REVOKEORDERSUCCESS", position)
                finish()
            }
        }
    }

    /**
     * The reply destructures into detail and error; an error wins, and if both are null nothing on
     * screen changes.
     */
    private fun requestOrderDetail(orderId: Int) {
        launchJob {
            val (detail, error) = AgsNet.getOrderDetail(orderId)
            when {
                error != null -> showToast(error)
                detail != null -> {
                    orderDetail = detail
                    taskId = detail.taskId

                    // Formatted by FormatUtils.formatFloat with 1 as its digit argument.
                    findViewById<TextView>(IdRes.estimateArea).text = FormatUtils.formatFloat(detail.estimateArea, 1)

                    // 数据总情况
                    if (detail.taskDetail != null) {
                        // These summary views are only set when taskDetail is present; otherwise
                        // they keep their layout or previous text.
                        findViewById<TextView>(IdRes.sprayArea).text =
                            FormatUtils.formatFloat(detail.taskDetail.sprayArea, 1)
                        findViewById<TextView>(IdRes.taskPercent).text = "${detail.taskDetail.taskPercent}%"
                        // Worked blocks over total blocks, e.g. 3 worked of 10 shows "3/10".
                        findViewById<TextView>(IdRes.blockCount).text = "${detail.taskDetail.workBlockCount}/${detail.taskDetail.blockCount}"
                        findViewById<TextView>(IdRes.taskNum).text = detail.taskDetail.taskNum
                        findViewById<TextView>(IdRes.regionName).text = detail.taskDetail.regionName
                        findViewById<TextView>(IdRes.userName).text = detail.taskDetail.userName
                    }

                    findViewById<TextView>(IdRes.drugQuantity).text = detail.drugQuantity.toString()

                    findViewById<TextView>(IdRes.orderName).text = detail.orderName
                    // A startTime of 0 counts as unset and shows as empty text.
                    findViewById<TextView>(IdRes.startTime).text = if (detail.startTime == 0L) {
                        ""
                    } else {
                        formatDate(detail.startTime)
                    }
                    findViewById<TextView>(IdRes.address).text = detail.address
                    findViewById<TextView>(IdRes.cropNames).text = detail.cropNameList.joinToString(" ")
                    findViewById<TextView>(IdRes.workTypes).text = detail.workTypeNames.joinToString(" ")

                    // End time is startTime plus workDays whole days in milliseconds; workDays 2
                    // adds 2 × 24 × 3600 × 1000 = 172800000 ms. The 24L keeps the product in Long,
                    // so it cannot overflow Int.
                    findViewById<TextView>(IdRes.workPeriod).text =
                        formatDate(detail.startTime) + "-" + formatDate(detail.startTime + detail.workDays * 24L * 3600 * 1000)
                    // The count is passed as a string into the droneCount format resource.
                    findViewById<TextView>(IdRes.droneCount).text = getString(StringRes.droneCount, detail.droneCount.toString())
                    val speed = detail.speed.toString()
                    findViewById<TextView>(IdRes.sprayInfo).text = getString(StringRes.sprayDetail, speed, detail.drugQuantity.toString())
                    // A null list shows empty text; otherwise names are joined with "、", e.g. two
                    // names give "A、B".
                    val wordConditions = if (detail.wordConditionNameList != null) {
                        detail.wordConditionNameList.joinToString("、")
                    } else {
                        ""
                    }
                    findViewById<TextView>(IdRes.wordConditions).text = wordConditions

                    // A non-empty list is bound and the empty label hidden; an empty list only
                    // shows the label, without clearing the adapter.
                    if (detail.contactUserList.isNotEmpty()) {
                        if (detail.contactUserList != null) {
                            findViewById<TextView>(IdRes.contactEmpty).visibility = View.GONE
                            adapter.setItems(detail.contactUserList)
                        } else {
                            findViewById<TextView>(IdRes.contactEmpty).visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<TextView>(IdRes.contactEmpty).visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * 更新地图样式
     */
    private fun updateViewMode() {
        // 源图
        if (mapBounds == null){
            // Only called from the toggle click, so layout has already run and
            // left/top/right/bottom are the map's real edges.
            val mapLayout = findViewById<ScrollMapLayout>(IdRes.mapLayout)
            mapBounds = Rect(mapLayout.left,mapLayout.top,mapLayout.right,mapLayout.bottom)
        }
        if (panelBounds == null){
            // The panel's size is the target size for FULL mode.
            val mapPanel = findViewById<LinearLayout>(IdRes.mapPanel)
            panelBounds = Rect(mapPanel.left,mapPanel.top,mapPanel.right,mapPanel.bottom)
        }

        when(displayMode){
            // FULL hides both info rows and sizes the map to the recorded panel.
            DisplayMode.FULL -> {
                // 隐藏按钮布局空间
                findViewById<LinearLayout>(IdRes.topInfoLayout).visibility = View.GONE// 隐藏状态
                findViewById<LinearLayout>(IdRes.bottomInfoLayout).visibility = View.GONE

                panelBounds?.let {
                    val mapLayout = findViewById<ScrollMapLayout>(IdRes.mapLayout)
                    // A fresh LinearLayout.LayoutParams drops any margins or weight the map had
                    // from the XML layout.
                    val params = LinearLayout.LayoutParams(
                        it.width(),
                        it.height()
                    )
                    mapLayout.layoutParams = params
                }
            }
            // NORMAL shows both info rows again and gives the map back its recorded size.
            DisplayMode.NORMAL -> {
                // 显示
                findViewById<LinearLayout>(IdRes.topInfoLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(IdRes.bottomInfoLayout).visibility = View.VISIBLE
                // 还原大小
                mapBounds?.let {
                    val mapLayout = findViewById<ScrollMapLayout>(IdRes.mapLayout)
                    val params = LinearLayout.LayoutParams(
                        it.width(),
                        it.height()
                    )
                    mapLayout.layoutParams = params
                }
            }
        }

        // 切换按钮贴图
        val icon = when(displayMode){
            // The icon is chosen from the mode just applied, so it changes on every tap.
            DisplayMode.FULL -> DrawableIds.icon_expand
            DisplayMode.NORMAL -> DrawableIds.icon_collapse
        }
        findViewById<ImageView>(IdRes.toggleButton).setImageResource(icon)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.assignTeamText, IdRes.assignTeamButton -> {
                // Every task screen gets taskId from the last successful reply; "TASKSTATUS" is
                // always 3 here.
                startActivityWithParams(TaskAssignTeamActivity::class.java, "TASKID", taskId, "TASKSTATUS", 3)
            }

            IdRes.addBlockButton -> {
                // Same extras as team assignment, plus "TASKBLOCKIDS" set to "order_task".
                startActivityWithParams(TaskAddBlockActivity::class.java, "TASKID", taskId, "TASKSTATUS", 3,"TASKBLOCKIDS","order_task")
            }

            IdRes.addAccountButton -> {
                startActivityWithParams(TaskAddAcountActivity::class.java, "TASKID", taskId, "TASKSTATUS", 3)
            }

            IdRes.recordListButton -> {
                startActivityWithParams(TaskRecordListActivity::class.java, "TASKID", taskId)
            }

            IdRes.sortiesButton -> {
                startActivityWithParams(TaskSortiesListActivity::class.java, "TASKID", taskId)
            }

            IdRes.deleteButton -> {
                // Deletes on one tap, using the order id read from the intent.
                deleteOrder(orderId)
            }
            // 按钮面板状态
            IdRes.toggleButton -> {
                // Flips between the two modes, then applies the new mode to the views at once.
                displayMode = if (displayMode == DisplayMode.FULL) {
                    DisplayMode.NORMAL
                } else {
                    DisplayMode.FULL
                }
                updateViewMode()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(IdRes.titleText).text = getString(StringRes.orderTaskDetail)

        // Missing extras leave -1, which is still sent to getOrderDetail unchanged.
        orderId = intent.getIntExtra("ORDERID", -1)
        position = intent.getIntExtra("position",-1)

        // Must exist before requestOrderDetail runs, because the reply handler calls
        // adapter.setItems.
        adapter = ContactAdapter(this)
        val contactList = findViewById<WrapHeightListView>(IdRes.contactList)
        contactList.adapter = adapter

        findViewById<LinearLayout>(IdRes.assignTeamButton).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.addBlockButton).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.addAccountButton).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.recordListButton).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.sortiesButton).setOnClickListener(this)
        findViewById<TextView>(IdRes.deleteButton).setOnClickListener(this)
        findViewById<TextView>(IdRes.assignTeamText).setOnClickListener(this)
        findViewById<ImageView>(IdRes.toggleButton).setOnClickListener(this)
        findViewById<ImageView>(IdRes.headerIcon).setOnClickListener(this)

        // First load; onRestart repeats it with the same orderId.
        requestOrderDetail(orderId)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads so the order and task figures reflect the server again after a task screen
        // closes.
        requestOrderDetail(orderId)
    }

}
