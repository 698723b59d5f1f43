/*
 * Lets the user set a new password. Two fields feed cached strings, and the confirm button is
 * enabled only while both pass the password validator. A click checks that the two entries match
 * before sending the change request, then hands control back to the hosting login activity.
 */
package com.ixdenix.ags.view.fragment.mine

import android.view.View
import android.widget.Button
import android.widget.EditText
import callback.BaseFragment
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.R
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import app.widget.TextChangeWatcher as MultiTextWatcher

class LoginNewPassFragment : BaseFragment(R.layout.fragment_new_password) {
    private var newPassword = ""
    private var confirmPassword = ""
    override fun initViews() {
        // The watcher passes back the changed field's id and its text, so each cached value stays
        // in step with its own field.
        MultiTextWatcher(arrayOf(findViewById<EditText>(R.id.new_password), findViewById<EditText>(R.id.confirm_password))) { id, s ->
            when (id) {
                R.id.new_password -> newPassword = s
                R.id.confirm_password -> confirmPassword = s
            }
            findViewById<Button>(R.id.btn_confirm).isEnabled =
                Validators.isValidPassword(newPassword) && Validators.isValidPassword(confirmPassword)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun onConfirmClick(view: View) {
        // Matching is checked only here and not in the watcher, so the button can be enabled while
        // the two entries still differ; a mismatch shows an error and sends no request.
        if (newPassword != confirmPassword) {
            showError(R.string.password_not_same)
            return
        }
        launchTask {
            val error = AgsNet.changePassword("", newPassword)
            if (error != null) {
                showError(error)
            } else {
                (activity as LoginActivity).navigateToTarget()
            }
        }
    }

}
