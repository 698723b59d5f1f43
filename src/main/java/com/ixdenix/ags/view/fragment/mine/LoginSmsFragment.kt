/*
 * SMS-code login screen with a phone field and a four-digit code field that feed cached strings;
 * the login button is enabled while both validators pass. The get-code button restarts a 60-second
 * countdown, and on the first press of a cycle it makes a network request and disables itself.
 * codeSent marks that cycle and stops the phone watcher from re-enabling the button until the
 * countdown's onFinish clears it. One onClick routes every click, and login and mode switching go
 * to the hosting login activity.
 */
package com.ixdenix.ags.view.fragment.mine

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import callback.BaseFragment
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.widget.ValidatedEditText
import com.ixdenix.ags.R
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import ui.showToast
import app.widget.TextChangeWatcher as MultiTextWatcher

class LoginSmsFragment : BaseFragment(R.layout.fragment_login_sms), View.OnClickListener {
    private var phone = ""
    private var code = ""
    /**
     * Created lazily on first use, it counts 60 s in 1 s ticks, so a tick with 45300 ms left shows
     * "45s".
     */
    private val countDownTimer: CountDownTimer by lazy {
        object : CountDownTimer(60 * 1000L, 1000) {
            override fun onFinish() {
                codeSent = false
                // The button is re-enabled only if the cached phone is still a valid number.
                findViewById<TextView>(R.id.get_code).isEnabled = Validators.isPhone(phone)
                findViewById<TextView>(R.id.get_code).setText(R.string.login_get_sms)
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.get_code).text = "${millisUntilFinished / 1000}s"
            }
        }
    }
    var codeSent = false

    override fun onClick(v: View?) {
        when (v?.id ?: -1) {
            R.id.get_code -> {
                // Cancelling before starting makes every press restart the countdown from 60 s.
                countDownTimer.cancel()
                countDownTimer.start()
                if (codeSent.not()) {
                    launchTask {
                        // A non-null result from AgsNet.updateDroneLock is shown as a toast, and
                        // null shows nothing.
                        AgsNet.updateDroneLock(phone, 1)?.let {
                            activity?.showToast(it)
                        }
                    }
                    findViewById<TextView>(R.id.get_code).isEnabled = false
                }
                codeSent = true
            }

            R.id.login -> {
                (activity as LoginActivity).loginSms(phone, code)
            }

            R.id.change_mode -> {
                (activity as LoginActivity).toggleLoginMode()
            }
        }
    }

    override fun onDestroyView() {
        // Stops ticks and onFinish from touching views after the view is destroyed.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.login).isEnabled = false
        findViewById<TextView>(R.id.get_code).isEnabled = false
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.login).setOnClickListener(this)
        findViewById<TextView>(R.id.change_mode).setOnClickListener(this)

        findViewById<ValidatedEditText>(R.id.phone).setValidator { Validators.isPhone(it) }
        findViewById<ValidatedEditText>(R.id.code).setValidator { Validators.isFourDigitCode(it) }
        MultiTextWatcher(arrayOf(findViewById<EditText>(R.id.phone), findViewById<EditText>(R.id.code))) { id, s ->
            when (id) {
                R.id.phone -> {
                    phone = s
                    if (codeSent.not()) {
                        findViewById<TextView>(R.id.get_code).isEnabled = findViewById<ValidatedEditText>(R.id.phone).valid
                    }
                }

                R.id.code -> code = s
            }
            findViewById<TextView>(R.id.login).isEnabled = findViewById<ValidatedEditText>(R.id.phone).valid &&
                    findViewById<ValidatedEditText>(R.id.code).valid
        }
        phone = (activity as LoginActivity).config.phone
        findViewById<ValidatedEditText>(R.id.phone).setText(phone)
    }
}
