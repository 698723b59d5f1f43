/*
 * Collects a new employee's name, phone-number account, gender and user type, checks them, and
 * sends them to AgsNet.addUser. onCreate ties the user-type radio group to userType and routes the
 * gender switch and submit button to onClick. onClick checks the fields in a fixed order and stops
 * at the first failure with a toast. submitUser then builds an AddUserInfo and sends it inside
 * launchJob. A null reply closes the screen with RESULT_OK; any returned message is shown and the
 * screen stays open.
 */
package com.ixdenix.ags.view.activity.employee

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.Validators
import app.repo.net.AgsNet
import com.ixdenix.ags.model.AddUserInfo
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.showToast

/**
 * 添加员工.
 */
class EmployeeAddActivity : ToolbarBaseActivity(
    LayoutRes.activity_employee_add), View.OnClickListener {
    /**
     * Stays -1 until a user-type radio button is checked, and onClick refuses to submit while it
     * is -1.
     */
    private var userType = -1   // userType取值为(3，4，5)
    private var gender = 0
    /**
     * Sent unchanged in every AddUserInfo; nothing on this screen changes it.
     */
    private var accountStatus = 1
    private var initialSwitch = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化样式.
        findViewById<TextView>(IdRes.toolbarTitle).setText(StringRes.addUserTitle)


        initialSwitch = 1
        // Gender starts at 1, so the first click on the switch turns it to 2 and unchecks the
        // switch.
        gender = 1
        // Any checked id other than the three user-type radios leaves userType at its previous
        // value, because the lambda returns before the assignment.
        findViewById<RadioGroup>(IdRes.userTypeGroup).setOnCheckedChangeListener { _, checkedId ->
            userType = when (checkedId) {
                IdRes.userTypeRadio3 -> 3
                IdRes.userTypeRadio4 -> 4
                IdRes.userTypeRadio5 -> 5
                else -> return@setOnCheckedChangeListener
            }
        }

        findViewById<Switch>(IdRes.genderSwitch).setOnClickListener(this)
        findViewById<TextView>(IdRes.submitButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // 提交信息.
            IdRes.submitButton -> {
                val username = findViewById<EditText>(IdRes.usernameInput).text.toString()
                if(username.isEmpty()) {
                    showToast(getString(StringRes.input_username))
                    return
                }
                val account = findViewById<EditText>(IdRes.accountInput).text.toString()
                if(account.isEmpty()) {
                    showToast(getString(StringRes.input_account))
                    return
                }
                // The empty check runs first, so an empty account shows the input_account prompt
                // rather than account_error.
                if(!Validators.instance.isPhone(account)) {
                    showToast(getString(StringRes.account_error))
                    return
                }
                if(userType == -1) {
                    showToast(getString(StringRes.please_choose_user_type))
                    return
                }
                submitUser(account, username)
            }
            // 切换性别.
            IdRes.genderSwitch -> {
                // Flips between 1 and 2 and sets the switch to match, so checked means 1; for
                // example, 1 becomes 2 and leaves the switch unchecked.
                gender = if(gender == 2) 1 else 2
                findViewById<Switch>(IdRes.genderSwitch)
                    .isChecked = gender == 1
            }
        }
    }

    /**
     * 提交新员工信息.
     */
    private fun submitUser(account: String, username: String) {
        // Gender is read from the switch's checked state at submit time (checked gives 1,
        // otherwise 2), not from the gender field.
        val genderValue = if(findViewById<Switch>(IdRes.genderSwitch)
                .isChecked) 1 else 2
        val addUserInfo = AddUserInfo(
            account, username, genderValue,
            userType, accountStatus)
        launchJob {
            val errorMessage = AgsNet.addUser(addUserInfo)
            // addUser returns null on success, which finishes the screen with RESULT_OK; a
            // non-null message is shown as a toast instead.
            errorMessage?.let { message ->
                showToast(message)
            } ?: finishWithResult(RESULT_OK)
        }
    }
}
