/*
 * Shows one drone's details from an activity-shared view model and lets the user rename it, change
 * its lock state or transfer it to another account. initViews wires the click listeners and
 * observes detailLive. Each update runs bindDetail, which fills the views and caches droneId,
 * modelName and lockState; onClick and showLockDialog later read those fields. Transfer goes
 * notice dialog, QR scan, parse, confirm dialog, then a network call. Locking goes choice dialog,
 * network call, then a detail reload.
 */
package com.ixdenix.ags.view.fragment.drone

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.device.QrCodes
import app.device.loadImage
import app.repo.net.AgsNet
import app.viewmodel.DroneDetailViewModel
import com.ixdenix.ags.model.DroneDetail
import com.ixdenix.ags.model.FlyStatus
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.drones.ChangeDevNameActivity
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.dialog.TextDialog
import callback.BaseFragment
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import ui.showToast

class DroneDetailFragment : BaseFragment(LayoutRes.fragment_drone_detail),View.OnClickListener {
    /**
     * Stays empty until bindDetail has run once, so a click before the first detail arrives sends
     * an empty id.
     */
    private var droneId: String = ""
    private var modelName: String = ""
    /**
     * Lock state code as read from the detail, where 1 and 2 are distinct states; 0 before any
     * detail, in which case showLockDialog hides no option.
     */
    private var lockState: Int = 0
    lateinit var vm: DroneDetailViewModel
    override fun initViews() {
        requireView().findViewById<ImageView>(IdRes.edit_name).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.edit_maker_name).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(IdRes.lock_layout).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.transfer_text).setOnClickListener(this)
        val userRole = UserSession.userInfo?.isMaker ?: false

        // Obtained from the host activity rather than the fragment, so this fragment shares the
        // same instance and its live data with anything else that asks that activity.
        vm = ViewModelProvider(requireActivity()).get(DroneDetailViewModel::class.java)
        observe(vm.detailLive) {
            bindDetail(it)
        }
    }

    /**
     * Returns early without touching any view when the detail or its staticInfo is null, so the
     * previous values stay on screen.
     */
    private fun bindDetail(detail: DroneDetail?) {
        if (detail == null) {
            return
        }
        val staticInfo = detail.staticInfo ?: return
        val authorize: Boolean = 1 == staticInfo.auth // 是否是授权给当前用户的农机
        // Role flag that decides which name is editable: makers may edit the maker name, everyone
        // else the drone name and the transfer action, and only when authorize is true.
        val yyMode = UserSession.userInfo?.isMaker ?: false

        // 编辑空角名
        requireView().findViewById<ImageView>(IdRes.edit_maker_name)
            .setVisibility(if (authorize && yyMode) View.VISIBLE else View.GONE)

        // 编辑机手名
        requireView().findViewById<ImageView>(IdRes.edit_name)
            .setVisibility(if (authorize && !yyMode) View.VISIBLE else View.GONE)
        requireView().findViewById<TextView>(IdRes.transfer_text)
            .setVisibility(if (authorize && !yyMode) View.VISIBLE else View.GONE)

        // Makers see the zz lock flag, others the yy one, so the same drone can show different
        // lock states per role.
        lockState = if (yyMode) staticInfo.zzIsLock else staticInfo.yyIsLock
        droneId = staticInfo.droneId
        modelName = staticInfo.modelName ?: ""

        // 无人机图片
        requireView().findViewById<ImageView>(IdRes.plan_img)
            .loadImage(staticInfo.pictureUrl, DrawableIds.drone_placeholder, DrawableIds.drone_placeholder)

        // 空角名
        requireView().findViewById<TextView>(IdRes.account_name).setText(staticInfo.zzAccountName)

        // 机手名
        requireView().findViewById<TextView>(IdRes.drone_num).setText(staticInfo.zzDroneNum ?: "")

        // 型号名
        requireView().findViewById<TextView>(IdRes.drone_name).setText(staticInfo.droneName)
        requireView().findViewById<TextView>(IdRes.model_name).setText(staticInfo.modelName ?: "")

        // 锁定状态
        requireView().findViewById<ImageView>(IdRes.lock_icon)
            .setImageResource(if (lockState == 1) DrawableIds.ic_lock_state_one else DrawableIds.ic_lock_state_other)
        // Text has three cases while the icon above has two: for example, lockState 2 shows
        // lock_state_two with the "other" icon, and 0 or any unknown code falls to
        // lock_state_other.
        requireView().findViewById<TextView>(IdRes.lock_text).setText(
            resources.getString(
                if (lockState == 1) StringRes.lock_state_one else if (lockState == 2) StringRes.lock_state_two else StringRes.lock_state_other
            )
        )

        // 锁定设置
        requireView().findViewById<LinearLayout>(IdRes.lock_layout)
            .setVisibility(if (authorize) View.VISIBLE else View.GONE)

        // 设备状态
        val planSta = if (staticInfo.status == FlyStatus.ONLINE.status) {
            resources.getString(StringRes.status_online)
        } else if (staticInfo.status == FlyStatus.OFFLINE.status) {
            resources.getString(StringRes.status_offline)
        } else if (staticInfo.status == FlyStatus.WORK.status) {
            resources.getString(StringRes.status_work)
        } else if (staticInfo.status == FlyStatus.LOCK.status) {
            resources.getString(StringRes.status_lock)
        } else {
            ""
        }

        // planSta is an empty string when status matches none of the four FlyStatus values, so the
        // field goes blank rather than showing a stale value.
        requireView().findViewById<TextView>(IdRes.status_text).setText(planSta)

        // 编号
        requireView().findViewById<TextView>(IdRes.drone_id).setText(staticInfo.droneId)
        requireView().findViewById<TextView>(IdRes.active_time).setText(staticInfo.activeTime)
    }

    override fun onClick(v: View?) {
        val activity = this.activity as BaseActivity
        // Name shown in dialogs and passed to the rename screen: zzDroneNum for makers, droneName
        // otherwise, or "" when there is no user or no detail yet.
        val droneName = UserSession.userInfo?.let { userInfo ->
            vm.detailLive.value?.let {
                if (userInfo.isMaker) {
                    it.staticInfo.zzDroneNum
                } else {
                    it.staticInfo.droneName
                }

            } ?: ""
        } ?: ""

        when (v?.id) {
            IdRes.edit_name -> {
                activity.startActivityWithParams(
                    ChangeDevNameActivity::class.java,
                    "extra_drone_name", droneName,
                    "extra_drone_id", droneId,
                    "isMaker", false
                )
            }

            // Same screen and extras as edit_name; only the isMaker flag differs, which tells
            // ChangeDevNameActivity which name to change.
            IdRes.edit_maker_name -> {
                activity.startActivityWithParams(
                    ChangeDevNameActivity::class.java,
                    "extra_drone_name", droneName,
                    "extra_drone_id", droneId,
                    "isMaker", true
                )
            }

            IdRes.lock_layout -> {
                showLockDialog()
            }

            IdRes.transfer_text -> {
                val title = resources.getString(StringRes.transfer_plan_info)
                // Callback given to the QR scanner; it receives the scanned text and either
                // rejects it with a toast or asks for confirmation naming the target account from
                // the parsed result.
                val transfer: (String) -> Unit = { qrCode: String ->
                    val qrResult = QrCodes.parseQrResult(qrCode)
                    if (qrResult == null) {
                        context!!.showToast(StringRes.qr_code_invalid)
                    } else {
                        val confirmDialog = TextDialog(
                            context!!, getString(
                                StringRes.transfer_confirm,
                                droneName,
                                modelName,
                                qrResult.name
                            ), title
                        )
                        // The transfer request runs from the dialog's OK action. On
                        // success the host activity is finished, since the drone is no longer this
                        // user's; a non-null result is an error message shown to the user.
                        confirmDialog.setOnOk {
                            runTask {
                                val msg = AgsNet.transferDrone(droneId, qrResult.id)
                                if (msg != null) {
                                    showMessage(msg)
                                } else {
                                    this@DroneDetailFragment.activity!!.finish()
                                }
                            }
                        }.show()
                    }
                }
                // First dialog only explains the transfer; its OK starts the scanner, and the
                // actual request waits for the second, confirming dialog inside transfer.
                TextDialog(
                    context!!,
                    getString(StringRes.transfer_notice, droneName, modelName),
                    title
                ).setOnOk {
                    val activity = this@DroneDetailFragment.activity as BaseActivity
                    activity.scanQrCode(transfer)
                }
                    .show()
            }
        }
    }

    private fun showLockDialog() {
        val lockNames: Array<String> = resources.getStringArray(ArrayRes.lock_name)
        // Built with an empty title; its items come from the lock_name array below.
        val lockDialog = SingleChoiceDialog(context!!, "")
        for (i in lockNames.indices) {
            // Array index i stands for state i + 1, and the current state is left out: with
            // lockState 2, index 1 is skipped and the items are tagged "1", "3" and so on; with
            // lockState 0 every item is listed.
            if (i != lockState - 1) {
                lockDialog.addItemWithTag(lockNames[i], (i + 1).toString())
            }
        }
        lockDialog.setItemListener { v, tag ->
            val state = tag.toInt()
            runTask {
                // A non-null result is an error message shown to the user; null means success,
                // after which the detail is requested again so the lock views are rebuilt from
                // fresh data.
                val result = AgsNet.lockDrone(droneId, state)
                if (result != null) {
                    showMessage(result)
                } else {
                    lockState = state - 1
                    //重新请求数据刷新锁定状态
                    vm.requestDroneDetail()
                }
            }
        }
        lockDialog.show()
    }

    /**
     * Single entry point for the background network calls here, passing the suspend block to
     * launchTask.
     */
    private fun runTask(block: suspend () -> Unit) {
        launchTask(block)
    }
}
