/*
 * Shows the drones attached to one task as a list and lets the user add, re-date, delete or
 * confirm them. The task id comes from the launching intent and is copied into DroneViewModel,
 * whose fetch asks the network layer for that task's drones. Row buttons go through
 * DroneViewHolder.onClick to a confirmation dialog or a child screen. Deletes remove the row from
 * the view model directly, while confirms and returns from the add and date screens reload the
 * list.
 */
package com.ixdenix.ags.view.activity.tftz

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TftzDrone
import com.ixdenix.ags.view.dialog.TextDialog
import ui.showToast

/**
 * 无人机列表
 */
class TftzDroneActivity :
    BaseListActivity<TftzDrone, TftzDroneActivity.DroneViewHolder>(LayoutRes.activity_tftz_drone) {

    /**
     * Task whose drones are listed, or -1 when the intent has no TASKID; it is passed to the view
     * model, every network call and both child screens.
     */
    private var taskId: Long = 0
    private var taskName: String = ""
    private lateinit var vm: DroneViewModel

    // -------------------------------------------------------------------------
    // 生命周期
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so if the base class builds the view model during its own
        // onCreate, createViewModel copies the real id instead of 0.
        taskId = intent.getLongExtra("TASKID", -1)
        super.onCreate(savedInstanceState)

        taskName = intent.getStringExtra("task_name") ?: ""

        updateManageVisibility()

        // The intent's task name shows first; onPageLoaded later replaces it with the fixed
        // drone-list title whenever a page arrives.
        findViewById<TextView>(IdRes.title).text = taskName
        findViewById<FloatingActionButton>(IdRes.action_button).setOnClickListener { onAddDroneClick(it) }
    }

    override fun onBackPressed() {
        // Back always finishes with RESULT_OK, so the caller gets a success result whether or not
        // anything changed here.
        finishWithResult(RESULT_OK)
    }

    // -------------------------------------------------------------------------
    // 数据源
    // -------------------------------------------------------------------------

    override fun createViewModel(): SimpleRefreshViewModel<TftzDrone> {
        // ViewModelProvider returns the same DroneViewModel across configuration changes, so the
        // task id is assigned again on each call.
        vm = ViewModelProvider(this).get(DroneViewModel::class.java)
        vm.taskId = taskId
        return vm
    }

    override fun onPageLoaded(count: Int) {
        super.onPageLoaded(count)
        findViewById<TextView>(IdRes.title).text = getString(StringRes.tftz_drone_title)
    }

    // -------------------------------------------------------------------------
    // Adapter / ViewHolder
    // -------------------------------------------------------------------------

    override fun createAdapter(): BaseRecyclerAdapter<TftzDrone, DroneViewHolder> =
        DroneAdapter()

    private inner class DroneAdapter : BaseRecyclerAdapter<TftzDrone, DroneViewHolder>(LayoutRes.item_tftz_drone) {

        override fun createHolder(view: View): DroneViewHolder = DroneViewHolder(view)

        // Fills one row. The manage (confirm) button is hidden first in both branches because
        // holders are recycled and an earlier row may have left it visible.
        override fun bindItem(holder: DroneViewHolder, elem: TftzDrone) {
            holder.accountText.text = getString(StringRes.tftz_drone_account, elem.accountName)

            val droneName = elem.droneName ?: getString(StringRes.nana)
            holder.droneIdText.text = getString(StringRes.tftz_drone_info, elem.droneId, droneName)

            val startDate = formatDate(elem.dataStartDate)
            val endDate = formatDate(elem.dataEndDate)
            holder.dateRangeText.text = "$startDate - $endDate"

            holder.sprayAreaText.text = formatEstimate(this@TftzDroneActivity, elem.sprayArea)

            if (elem.sure) {
                holder.statusText.text = getString(StringRes.tftz_drone_confirmed)
                holder.statusText.setBackgroundResource(DrawableIds.bg_tftz_confirmed)
                holder.manageButton.visibility = View.GONE
            } else {
                holder.statusText.text = getString(StringRes.tftz_drone_unconfirmed)
                holder.statusText.setBackgroundResource(DrawableIds.bg_tftz_unconfirmed)
                holder.manageButton.visibility = View.GONE

                // The confirm button appears only for an unconfirmed drone whose yyAccountId,
                // converted with toLong, equals the session accountId, and only if the user's auth
                // contains ALL or SBGL. A missing user, auth or yyAccountId keeps it hidden.
                val userInfo = UserSession.getUserInfo()
                if (userInfo != null && userInfo.userAuth != null) {
                    val accountId = userInfo.accountId
                    val yyId = elem.yyAccountId
                    if (yyId != null && accountId == yyId.toLong()) {
                        val auth = userInfo.userAuth
                        if (auth.contains("ALL") || auth.contains("SBGL")) {
                            holder.manageButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds one row's views; the holder itself is the single click listener for that row's date,
     * delete and confirm buttons.
     */
    inner class DroneViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val accountText: TextView = view.findViewById(IdRes.account_name)
        val statusText: TextView = view.findViewById(IdRes.status)
        val droneIdText: TextView = view.findViewById(IdRes.drone_info)
        val dateRangeText: TextView = view.findViewById(IdRes.date_range)
        val sprayAreaText: TextView = view.findViewById(IdRes.spray_area)
        val manageButton: TextView = view.findViewById(IdRes.confirm)

        init {
            view.findViewById<TextView>(IdRes.modify_date).setOnClickListener(this)
            view.findViewById<TextView>(IdRes.delete).setOnClickListener(this)
            view.findViewById<TextView>(IdRes.confirm).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // adapterPosition is read when the tap happens, and for delete and confirm only
                // when the dialog's OK runs, so the action uses the row's position at that moment.
                IdRes.modify_date -> openModifyDate(adapterPosition)
                IdRes.delete -> {
                    val msg = getString(StringRes.tftz_drone_delete_confirm)
                    TextDialog(this@TftzDroneActivity, msg)
                        .setOnOk { deleteDrone(adapterPosition) }
                        .show()
                }
                IdRes.confirm -> {
                    val msg = getString(StringRes.tftz_drone_accept_drone)
                    TextDialog(this@TftzDroneActivity, msg)
                        .setOnOk { confirmDrone(adapterPosition) }
                        .show()
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // 操作
    // -------------------------------------------------------------------------

    private fun updateManageVisibility() {
        // With no session user the add button keeps the visibility the layout gives it; otherwise
        // it shows only when the user has manage permission.
        val user = UserSession.getUserInfo() ?: return
        val fab = findViewById<FloatingActionButton>(IdRes.action_button)
        fab.visibility = if (user.hasUserManagePermission()) View.VISIBLE else View.GONE
    }

    private fun onAddDroneClick(view: View) {
        startActivityForResultWithParams(
            TftzNewDroneActivity::class.java,
            REQUEST_CODE_ADD,
            "TASKID", taskId
        ) {
            refreshData()
        }
    }

    private fun openModifyDate(position: Int) {
        val drone = getItem(position)
        // Passes the drone's current dates so the date screen can prefill them; the callback
        // reloads the list afterwards.
        startActivityForResultWithParams(
            TftzModifyDateActivity::class.java,
            REQUEST_CODE_MODIFY_DATE,
            "extra_drone_id", drone.droneId,
            "TASKID", taskId,
            "start_time", drone.dataStartDate,
            "end_time", drone.dataEndDate
        ) {
            refreshData()
        }
    }

    private fun deleteDrone(position: Int) {
        launchJob {
            val droneId = getItem(position).droneId
            // A non-null return is an error message shown as a toast; null means success.
            val error = AgsNet.deleteMember(taskId, droneId)
            if (error != null) {
                showToast(this@TftzDroneActivity, error)
            } else {
                // The row is dropped from the view model by position instead of fetching the list
                // again.
                vm.removeItem(position)
            }
        }
    }

    private fun confirmDrone(position: Int) {
        launchJob {
            val droneId = getItem(position).droneId
            val error = AgsNet.updateGroupMember(taskId, droneId)
            if (error != null) {
                showToast(this@TftzDroneActivity, error)
            } else {
                // Confirming changes the row's status, so the list is reloaded rather than edited
                // in place.
                refreshData()
            }
        }
    }

    // -------------------------------------------------------------------------
    // ViewModel
    // -------------------------------------------------------------------------

    class DroneViewModel : SimpleRefreshViewModel<TftzDrone>() {
        /**
         * Set by the activity in createViewModel before any fetch.
         */
        var taskId: Long = 0

        /**
         * Ignores pageIndex and pageSize: each call returns the task's whole drone list as one
         * Page, paired with an error message or null.
         */
        override suspend fun fetchPage(
            pageIndex: Int,
            pageSize: Int
        ): Pair<Page<TftzDrone>, String?> = AgsNet.getTftzDrones(taskId)
    }

    /**
     * Request codes that tell the add result and the date-edit result apart.
     */
    companion object {
        private const val REQUEST_CODE_ADD = 101
        private const val REQUEST_CODE_MODIFY_DATE = 102
    }
}
