/*
 * Edits one employee's profile, identified by the "employee_userid" intent extra: the detail is
 * fetched in a background job, posted to a LiveData, and the observer fills the form. The enable
 * switch and the user-type radio group keep their choices in fields. Submit and delete each open a
 * confirmation dialog, then call the network layer, finishing with RESULT_OK on success or showing
 * the returned error as a toast.
 */
package com.ixdenix.ags.view.activity.employee

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.base.ToolbarBaseActivity
import app.device.Validators
import app.device.loadImage
import app.repo.net.AgsNet
import com.ixdenix.ags.model.EmployeeDetailInfo
import com.ixdenix.ags.model.UpdateUserInfo
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.api.widget.CircleImageView
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.showToast

class EmployeeEditActivity : ToolbarBaseActivity(LayoutRes.activity_employee_edit) {
    lateinit var userId: String
    private var enableFlag = 0
    private var switchState = 0
    /**
     * Defaults to 3; stays at 3 when the fetched detail has a null userType.
     */
    private var userType = 3
    private val detailLiveData = MutableLiveData<EmployeeDetailInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.titleView).setText(StringRes.editTitle)
        // Falls back to an empty string when the extra is absent; only the fetch uses this field,
        // while delete and update use the userId from the fetched detail.
        userId = intent.getStringExtra("employee_userid") ?: ""

        // Lifecycle-bound, so bindDetail runs only while this activity is active, each time
        // getEmployeeDetail posts a value.
        detailLiveData.observe(this) { bindDetail(it) }
        findViewById<Switch>(IdRes.enableSwitch).setOnClickListener { toggleEnable(it) }
        findViewById<RadioGroup>(IdRes.userTypeGroup).setOnCheckedChangeListener { _, checkedId -> onUserTypeChanged(checkedId) }
        findViewById<TextView>(IdRes.submitButton).setOnClickListener { onSubmitClick(it) }
        findViewById<TextView>(IdRes.deleteButton).setOnClickListener { onDeleteClick(it) }

        getEmployeeDetail()
    }

    /** Fetch employee detail to populate form. */
    private fun getEmployeeDetail() {
        launchJob {
            // An error takes priority; if both the info and the error are null, the form stays
            // empty.
            val (info, error) = AgsNet.getEmployeeDetail(userId)
            if (error != null) showToast(error)
            else info?.let { detailLiveData.value = it }
        }
    }

    /** Populate form with fetched data. */
    private fun bindDetail(info: EmployeeDetailInfo) {
        userType = info.userType ?: 3
        enableFlag = info.isEnable
        switchState = info.isEnable
        findViewById<EditText>(IdRes.usernameInput).setText(info.userName)
        findViewById<EditText>(IdRes.accountInput).setText(info.userPhone)
        // Only isEnable == 1 shows as checked; any other value, such as 2, shows unchecked.
        findViewById<Switch>(IdRes.enableSwitch).isChecked = info.isEnable == 1
        findViewById<CircleImageView>(IdRes.headerImage).loadImage(info.userHeadUrl)
        // A userType outside 3 to 5 checks no radio button but is still kept in the userType
        // field.
        when (info.userType) {
            3 -> findViewById<RadioGroup>(IdRes.userTypeGroup).check(IdRes.radioType3)
            4 -> findViewById<RadioGroup>(IdRes.userTypeGroup).check(IdRes.radioType4)
            5 -> findViewById<RadioGroup>(IdRes.userTypeGroup).check(IdRes.radioType5)
        }
    }

    /** Toggle enable state (1 = enabled, 2 = disabled). */
    @Suppress("UNUSED_PARAMETER")
    private fun toggleEnable(view: View) {
        // Any value other than 2 becomes 2: before the detail loads, 0 becomes 2 and the switch
        // shows unchecked.
        switchState = if (switchState == 2) 1 else 2
        findViewById<Switch>(IdRes.enableSwitch).isChecked = switchState == 1
    }

    /** Change user type. */
    private fun onUserTypeChanged(checkedId: Int) {
        // Unknown ids, such as -1 when the group is cleared, return early and keep the previous
        // userType.
        userType = when (checkedId) {
            IdRes.radioType3 -> 3
            IdRes.radioType4 -> 4
            IdRes.radioType5 -> 5
            else -> return
        }
    }

    /** Ask for confirmation, then submit the changes. */
    @Suppress("UNUSED_PARAMETER")
    private fun onSubmitClick(view: View) {
        TextDialog(
            this,
            getString(StringRes.submitModifyInfo),
            getString(StringRes.submitModifyMessage)
        ).setOnOk { updateUser() }.show()
    }

    /** Ask for confirmation, then delete the employee. */
    @Suppress("UNUSED_PARAMETER")
    private fun onDeleteClick(view: View) {
        TextDialog(
            this,
            getString(StringRes.deleteEmployee),
            getString(StringRes.deleteEmployeeMessage)
        ).setOnOk {
            launchJob {
                // With no detail loaded yet, an empty id is sent.
                val error = AgsNet.deleteDrone(detailLiveData.value?.userId ?: "")
                if (error != null) showToast(error)
                else finishWithResult(android.app.Activity.RESULT_OK)
            }
        }.show()
    }

    /** Validate the form and submit the updated user info. */
    private fun updateUser() {
        val userId = detailLiveData.value?.userId ?: ""
        val userName = findViewById<EditText>(IdRes.usernameInput).text.toString()
        val userTel = findViewById<EditText>(IdRes.accountInput).text.toString()
        // Read from the switch's checked state when submitting, not from switchState: checked
        // gives 1, otherwise 2.
        val isEnable = if (findViewById<Switch>(IdRes.enableSwitch).isChecked) 1 else 2
        val uType = userType
        // Falls back to 1 when no detail has loaded.
        val dataAuth = detailLiveData.value?.dataAuth ?: 1

        // Checks run in order (name, account, phone format); the first failure shows a toast and
        // stops the submit.
        if (userName.isEmpty()) { showToast(getString(StringRes.inputUsername)); return }
        if (userTel.isEmpty()) { showToast(getString(StringRes.inputAccount)); return }
        if (!Validators.instance.isPhone(userTel)) { showToast(getString(StringRes.accountError)); return }

        val info = UpdateUserInfo(userId, userName, userTel, isEnable, uType, dataAuth, null)
        launchJob {
            val error = AgsNet.updateUser(info)
            if (error != null) showToast(error)
            else finishWithResult(android.app.Activity.RESULT_OK)
        }
    }
}
