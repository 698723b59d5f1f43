/*
 * Drives a password reset screen where the user enters an account, requests a code, types the code
 * and the new password twice, then confirms. initViews sets validators on the four fields and one
 * text watcher, which copies their text into phone, code, newPassword and confirmPassword and
 * turns the two buttons on or off. onClick sends the code request through AgsNet.updateDroneLock
 * and starts a 60-second timer whose ticks relabel the get-code button. codeSent is shared by the
 * watcher, the timer and onClick. Confirm calls AgsNet.updateTftzDrone and then
 * AgsNet.loginWithCredentials in that order, and logs out on success.
 */
package com.ixdenix.ags.view.fragment.mine

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import app.widget.TextChangeWatcher
import callback.BaseFragment
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.widget.ValidatedEditText
import com.ixdenix.ags.R
import ui.showToast

class ResetPasswordFragment : BaseFragment(R.layout.fragment_reset_password),
    View.OnClickListener {
    /**
     * Set when a code request is made and cleared by the timer's onFinish. While it is set, typing
     * an account never re-enables the get-code button, and a further click sends no request.
     */
    var codeSent = false

    /**
     * Kept in sync with the fields by the text watcher, and read by onFinish and by both network
     * calls.
     */
    private var phone = ""
    private var code = ""

    // Counts down until the verification code may be requested again
    val countDownTimer: CountDownTimer by lazy {
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, so
        // 59999 ms becomes 59999 / 1000 = 59 and the label reads "59s".
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.get_code)
                    .text = (millisUntilFinished / 1000).toString() + "s"
            }

            override fun onFinish() {
                codeSent = false
                // Uses isAccountValid, so either a phone or an email account re-enables the button
                // after the countdown.
                requireView().findViewById<TextView>(R.id.get_code).isEnabled =
                    isAccountValid(phone)
                requireView().findViewById<TextView>(R.id.get_code)
                    .setText(R.string.login_get_sms)
            }
        }
    }
    /**
     * Raw text of the two password fields. Confirm compares them for equality before any network
     * call.
     */
    private var newPassword = ""
    private var confirmPassword = ""

    /**
     * Accepts either an email address or a phone number, so the account field takes both forms.
     */
    private fun isAccountValid(input: String): Boolean {
        return Validators.isEmail(input) || Validators.isPhone(input)
    }

    override fun initViews() {
        (activity as LoginActivity).hideHint()
        val btnConfirm = requireView().findViewById<TextView>(R.id.confirm)
        // Both buttons start disabled, and only the text watcher enables them once the fields pass
        // their checks.
        btnConfirm.isEnabled = false
        val btnGetCode = requireView().findViewById<TextView>(R.id.get_code)
        btnGetCode.isEnabled = false

        btnGetCode.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        // Each validator sets the field's valid flag, which the watcher reads below.
        requireView().findViewById<ValidatedEditText>(R.id.phone)
            .setValidator { isAccountValid(it) }
        requireView().findViewById<ValidatedEditText>(R.id.code)
            .setValidator(CodeValidator)
        requireView().findViewById<ValidatedEditText>(R.id.new_password)
            .setValidator(NewPasswordValidator)
        requireView().findViewById<ValidatedEditText>(R.id.confirm_password)
            .setValidator(ConfirmPasswordValidator)
        TextChangeWatcher(
            arrayOf<EditText>(
                requireView().findViewById(R.id.phone),
                requireView().findViewById(R.id.code),
                requireView().findViewById(R.id.new_password),
                requireView().findViewById(R.id.confirm_password)
            )
        ) { id, text ->
            when (id) {
                R.id.phone -> {
                    phone = text
                    // While a code is pending, the countdown owns the get-code button, so the
                    // watcher leaves it alone.
                    if (!codeSent) {
                        requireView().findViewById<TextView>(R.id.get_code).isEnabled =
                            requireView().findViewById<ValidatedEditText>(R.id.phone).valid
                    }
                }

                R.id.code -> code = text
                R.id.new_password -> newPassword = text
                R.id.confirm_password -> confirmPassword = text
            }
            // Recomputed after any edit to any field. It needs a valid account and code, and both
            // passwords must pass isValidPassword; whether they match is checked only on click.
            requireView().findViewById<TextView>(R.id.confirm).isEnabled =
                requireView().findViewById<ValidatedEditText>(R.id.phone).valid
                        && requireView().findViewById<ValidatedEditText>(R.id.code).valid
                        && Validators.isValidPassword(newPassword)
                        && Validators.isValidPassword(confirmPassword)
        }
        // Prefills the account from the activity's config, assigning phone directly as well as
        // putting it in the field.
        phone = (activity as LoginActivity).config.account
        requireView().findViewById<ValidatedEditText>(R.id.phone).setText(phone)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.get_code -> {
                // Cancelling before starting makes a repeated click restart the 60-second
                // countdown from the beginning.
                countDownTimer.cancel()
                countDownTimer.start()
                if (!codeSent) {
                    launchTask {
                        // A non-null result is an error message, shown as a toast only if the
                        // fragment still has an activity.
                        val errorMsg = AgsNet.updateDroneLock(phone, 3)
                        if (errorMsg != null) {
                            activity?.let { showToast(it, errorMsg) }
                        }
                    }
                    // Disabled at once, so the button stays off until onFinish re-enables it.
                    requireView().findViewById<TextView>(R.id.get_code).isEnabled = false
                }
                codeSent = true
            }

            R.id.confirm -> {
                // A mismatch stops here with an error, and no request is sent.
                if (newPassword != confirmPassword) {
                    showError(getString(R.string.password_not_same))
                    return
                }
                launchTask {
                    // The first step returns an error message or null. On an error, the task ends
                    // before the login is tried.
                    AgsNet.updateTftzDrone(phone, code, 3)?.let {
                        showError(it)
                        return@launchTask
                    }
                    // Logs in with the new password. A null result means success and calls logout
                    // on LoginActivity; otherwise the message is shown.
                    AgsNet.loginWithCredentials(phone, newPassword)
                        .let {
                            if (it == null) {
                                (activity as LoginActivity).logout()
                            } else {
                                showError(it)
                            }
                        }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the timer before the view is gone, because onTick and onFinish call requireView,
        // which throws once the view is destroyed.
        countDownTimer.cancel()
        super.onDestroyView()
    }
}
