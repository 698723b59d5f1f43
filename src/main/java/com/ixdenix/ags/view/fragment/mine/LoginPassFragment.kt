/*
 * Password login screen where the phone-or-email field and the password field each carry a
 * validator. A watcher caches their text and enables the login button only while both fields
 * report valid. The phone is prefilled from the login activity's config. Login, mode switching and
 * password reset are all handed to that activity, which this fragment casts its host to.
 */
package com.ixdenix.ags.view.fragment.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import callback.BaseFragment
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.widget.ValidatedEditText
import com.ixdenix.ags.R
import app.device.Validators.instance as Validators
import app.device.isNonChinese
import app.widget.TextChangeWatcher as MultiTextWatcher

class LoginPassFragment : BaseFragment(R.layout.fragment_login_pass) {
    private var phone = ""
    private var password = ""

    /**
     * Either an email or a phone number is accepted as the account identifier.
     */
    private fun isPhoneOrEmailValid(s: String): Boolean {
        return (Validators.isEmail(s) || Validators.isPhone(s))
    }

    override fun initViews() {
        // The mode switch is shown only when isNonChinese() returns false.
        findViewById<TextView>(R.id.change_mode).isVisible = isNonChinese().not()
        findViewById<TextView>(R.id.login).setOnClickListener {
            onLoginClick(it)
        }
        findViewById<TextView>(R.id.change_mode).setOnClickListener {
            onSwitchModeClick(it)
        }
        findViewById<TextView>(R.id.login).isEnabled = false
        findViewById<ValidatedEditText>(R.id.phone).setValidator { isPhoneOrEmailValid(it) }
        findViewById<ValidatedEditText>(R.id.password).setValidator { Validators.isValidPassword(it) }
        findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            onForgotPasswordClick(it)
        }
        MultiTextWatcher(arrayOf(findViewById<EditText>(R.id.phone), findViewById<EditText>(R.id.password))) { id, s ->
            when (id) {
                R.id.phone -> phone = s
                R.id.password -> password = s
            }
            // Reads the fields' own valid flags rather than the cached strings, so the rule lives
            // in the validators set above.
            findViewById<TextView>(R.id.login).isEnabled = findViewById<ValidatedEditText>(R.id.phone).valid &&
                    findViewById<ValidatedEditText>(R.id.password).valid
        }
        // The phone is seeded after the watcher is attached, and the button state is recomputed
        // explicitly below so it matches the prefilled phone and whatever the password field
        // holds.
        phone = (activity as LoginActivity).config.phone
        findViewById<ValidatedEditText>(R.id.phone).setText(phone)
        findViewById<TextView>(R.id.login).isEnabled = findViewById<ValidatedEditText>(R.id.phone).valid &&
                findViewById<ValidatedEditText>(R.id.password).valid
    }

    private fun onLoginClick(view: View) {
        (activity as LoginActivity).loginPassword(phone, password)
    }

    private fun onSwitchModeClick(view: View) {
        (activity as LoginActivity).toggleLoginMode()
    }

    private fun onForgotPasswordClick(view: View) {
        (activity as LoginActivity).showResetPassword()
    }
}
