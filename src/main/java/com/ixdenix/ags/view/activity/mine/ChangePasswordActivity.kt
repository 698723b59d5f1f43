/*
 * Lets the user change their password by entering the old password, a new one and a confirmation.
 * A text watcher keeps the three fields in sync and toggles the submit button. The click handler
 * checks the confirmation locally before calling the server, and the screen closes only when the
 * server reports no error.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import com.ixdenix.ags.view.activity.BaseActivity
import app.repo.net.AgsNet
import ui.showToast
import app.device.Validators.instance as Validators
import app.widget.TextChangeWatcher as MultiTextWatcher

class ChangePasswordActivity : BaseActivity(LayoutRes.activity_change_password) {
    private var oldPassword = ""
    private var newPassword = ""
    private var confirmPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)
        findViewById<Button>(IdRes.btnSubmitPwd).setOnClickListener {
            // The enable rule never compares the new password with the confirmation, so a mismatch
            // is caught only here, before any network call.
            if (newPassword != confirmPassword) {
                showToast(this, getString(StringRes.password_not_same))
                return@setOnClickListener
            }
            launchJob {
                // A null error means the password was changed.
                val error = AgsNet.changePassword(oldPassword, newPassword)
                if (error != null) {
                    showToast(this@ChangePasswordActivity, error)
                } else {
                    finish()
                }
            }
        }
        val etOldPassword = findViewById<EditText>(IdRes.old_password)
        val etNewPassword = findViewById<EditText>(IdRes.new_password)
        val etConfirmPassword = findViewById<EditText>(IdRes.confirm_password)
        MultiTextWatcher(arrayOf<EditText>(etOldPassword, etNewPassword, etConfirmPassword)) { id, s ->
            if (id == IdRes.old_password) {
                oldPassword = s
            } else if (id == IdRes.new_password) {
                newPassword = s
            } else if (id == IdRes.confirm_password) {
                confirmPassword = s
            }
            // The strength check applies only to the new password; the old password and the
            // confirmation just need to be non-empty.
            findViewById<Button>(IdRes.btnSubmitPwd).setEnabled(
                !TextUtils.isEmpty(oldPassword)
                        && !TextUtils.isEmpty(confirmPassword)
                        && Validators.isValidPassword(newPassword)
            )
        }
    }
}
