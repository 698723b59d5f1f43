/*
 * Runs the sign-up screen: the user enters a phone number or email, an SMS code, a password twice
 * and a name, and must tick the agreement box. initViews wires the listeners and validators, and a
 * TextChangeWatcher copies each edit into the matching private field. The register button is
 * enabled only while every validated field passes, the name is non-empty and the box is ticked.
 * Registering first checks the code with AgsNet, then creates the account and stores the returned
 * UserInfo before handing navigation to LoginActivity.
 */
package com.ixdenix.ags.view.fragment.mine

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import config.ConfigStore
import app.device.Validators.instance as Validators
import app.device.isNonChinese
import app.repo.net.AgsNet
import app.resources2.UserSession.INSTANCE as UserSession
import app.widget.TextChangeWatcher
import callback.BaseFragment
import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.WebViewActivity
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.widget.ValidatedEditText
import com.ixdenix.ags.R
import ui.showToast

class RegisterFragment : BaseFragment(R.layout.fragment_register), View.OnClickListener {

    /**
     * True from a get-code tap until the countdown ends. While it is true, phone edits leave the
     * get-code button alone and further taps send no request.
     */
    private var codeSent = false
    /**
     * These mirror the input texts and are written only by the watcher in initViews. They stay
     * empty until the user types.
     */
    private var phone: String = ""
    private var code: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""
    private var name: String = ""

    /**
     * Recomputed from scratch on every edit and checkbox change. Name has no validator, so only
     * its emptiness is checked here.
     */
    private fun updateRegisterButton() {
        val btn: Button = requireView().findViewById(R.id.register)
        val allValid = requireView().findViewById<ValidatedEditText>(R.id.phone).valid &&
                requireView().findViewById<ValidatedEditText>(R.id.code).valid &&
                requireView().findViewById<ValidatedEditText>(R.id.password).valid &&
                requireView().findViewById<ValidatedEditText>(R.id.confirm_password).valid &&
                name.isNotEmpty() &&
                requireView().findViewById<CheckBox>(R.id.agreeCheckBox).isChecked
        btn.isEnabled = allValid
    }

    /**
     * Lazy, so it is first created by a get-code tap or by onDestroyView.
     */
    private val countDownTimer: SmsCountDownTimer by lazy { SmsCountDownTimer(this) }

    /**
     * Runs 60000 ms with 1000 ms ticks. A tick at 59400 ms left shows "59s", because the integer
     * division drops the remainder.
     */
    private class SmsCountDownTimer(private val fragment: RegisterFragment) : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            fragment.requireView().findViewById<Button>(R.id.get_code).text =
                (millisUntilFinished / 1000).toString() + "s"
        }

        /**
         * Clearing codeSent hands control of the button back to the phone watcher.
         */
        override fun onFinish() {
            fragment.codeSent = false
            // Re-enabled only if the current phone text passes the field's validator.
            fragment.requireView().findViewById<Button>(R.id.get_code).isEnabled =
                fragment.requireView().findViewById<ValidatedEditText>(R.id.phone).valid
            fragment.requireView().findViewById<Button>(R.id.get_code).setText(R.string.login_get_sms)
        }
    }

    /**
     * Picks the endpoint from the identifier's format, not from the input mode. The second element
     * of the pair is an error message, and the caller treats non-null as failure.
     */
    private suspend fun registerAccount(phone: String, password: String, code: String, name: String):
            Pair<UserInfo?, String?> {
        return if (Validators.isEmail(phone)) {
            AgsNet.registerByEmail(phone, password, code, name)
        } else {
            AgsNet.registerByPhone(phone, password, code, name)
        }
    }

    /**
     * The span covers only the privacy part. For example, an agreement text of 10 characters and a
     * privacy name of 6 gives a span from 10 to 16.
     */
    private fun setupAgreement() {
        val agreement = getString(R.string.register_agreement)
        val privacyName = getString(R.string.register_privacy_agreement)
        val fullText = agreement + privacyName
        val spannableString = SpannableString(fullText)

        // 为隐私协议添加点击事件
        spannableString.setSpan(object : ClickableSpan() {
            // The cast assumes the host activity is a BaseActivity. The title and url are passed
            // as key/value pairs.
            override fun onClick(widget: View) {
                (requireActivity() as BaseActivity).startActivityWithParams(
                    WebViewActivity::class.java,
                    "title",
                    getString(R.string.register_privacy_agreement2),
                    "url",
                    "file:///android_asset/agreement.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(requireContext(), R.color.main_color) // 设置字体颜色
                ds.isUnderlineText = true // 设置下划线
            }
        }, agreement.length, agreement.length + privacyName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.agreementText).text = spannableString
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        requireView().findViewById<TextView>(R.id.agreementText).movementMethod = LinkMovementMethod.getInstance() // 启用点击事件
    }

    /**
     * Dispatches by view id; ids not listed here do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.change_mode -> {
                (activity as LoginActivity).resetLoginMode()
            }

            R.id.company_register -> {
                // Any exception from starting the viewer is caught and ignored, so the screen
                // stays as it is.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://portal.example")
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }

            R.id.get_code -> {
                // Cancel then start restarts the countdown at 60 s on every tap, even when no new
                // request is sent.
                countDownTimer.cancel()
                countDownTimer.start()
                // codeSent is set only after this check, so the test sees the state from before
                // the tap.
                if (!codeSent) {
                    launchTask {
                        // A non-null result is shown as a toast. The button is disabled once the
                        // call returns, while the countdown keeps relabelling it.
                        val errorPopupText = AgsNet.updateDroneLock(phone, 2)
                        errorPopupText?.let { activity?.showToast(it) }
                        requireView().findViewById<Button>(R.id.get_code).isEnabled = false
                    }
                }
                codeSent = true
            }

            R.id.register -> {
                // The confirm validator only checks password format, so a mismatch is caught here,
                // before any network call.
                if (password != confirmPassword) {
                    showMessage(getString(R.string.password_not_same))
                    return
                }
                // Disabled for the whole async task to block repeated submits; every exit path
                // turns it back on.
                requireView().findViewById<Button>(R.id.register).isEnabled = false
                launchTask {
                    // 先校验验证码, 失败则提示并恢复注册按钮
                    AgsNet.updateTftzDrone(phone, code, 2)?.let {
                        showMessage(it)
                        requireView().findViewById<Button>(R.id.register).isEnabled = true
                        return@launchTask
                    }
                    val (info, e) = registerAccount(phone, password, code, name)
                    if (e != null) {
                        showMessage(e)
                    } else {
                        val context = requireContext()
                        val config = ConfigStore(context)
                        // The user info is stored in the session, in ConfigStore and in the AgsNet
                        // cache, all before navigation starts.
                        UserSession.setUserInfo(info!!)
                        config.saveUserInfo(info)
                        AgsNet.cacheUserInfo(info)
                        (activity as LoginActivity).navigateToTarget()
                    }
                    // Reached after both failure and success, so the button is usable again unless
                    // navigation has left the screen.
                    requireView().findViewById<Button>(R.id.register).isEnabled = true
                }
            }

            // Tapping the label toggles the box. The box's own change listener also refreshes the
            // button state.
            R.id.agree_text -> {
                val c = requireView().findViewById<CheckBox>(R.id.agreeCheckBox)
                c.isChecked = !c.isChecked
                updateRegisterButton()
            }
        }
    }

    /**
     * Cancelling first stops later ticks from calling requireView on a destroyed view.
     */
    override fun onDestroyView() {
        countDownTimer.cancel()
        super.onDestroyView()
    }

    /**
     * Must run before any click, because it attaches the listeners and validators that the other
     * handlers rely on.
     */
    override fun initViews() {
        requireView().findViewById<TextView>(R.id.agree_text).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.register).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.get_code).setOnClickListener(this)

        setupAgreement()
        val agreeCheckBox = requireView().findViewById<CheckBox>(R.id.agreeCheckBox)
        agreeCheckBox.setOnCheckedChangeListener { _, _ ->
            updateRegisterButton()
        }

        // The literal is not blank, so the else branch runs and formats the label with the
        // address.
        if ("portal.example".isBlank()) {
            requireView().findViewById<TextView>(R.id.company_register).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.company_register).text =
                getString(R.string.company_register_account, "http://portal.example")
        }
        requireView().findViewById<TextView>(R.id.company_register).setOnClickListener(this)

        // Chooses email or phone input and the matching validator. registerAccount still decides
        // the endpoint from the text's format.
        if (isNonChinese()) {
            requireView().findViewById<ValidatedEditText>(R.id.phone).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            requireView().findViewById<ValidatedEditText>(R.id.phone).validator = EmailValidator
        } else {
            requireView().findViewById<ValidatedEditText>(R.id.phone).inputType = InputType.TYPE_CLASS_PHONE
            requireView().findViewById<ValidatedEditText>(R.id.phone).validator = PhoneValidator
        }
        requireView().findViewById<ValidatedEditText>(R.id.code).validator = CodeValidator
        requireView().findViewById<ValidatedEditText>(R.id.password).validator = PasswordValidator
        requireView().findViewById<ValidatedEditText>(R.id.confirm_password).validator = ConfirmPasswordValidator
        // The callback gets the edited view's id and its current text. It updates one field and
        // then re-evaluates the register button.
        TextChangeWatcher(arrayOf(
            requireView().findViewById<EditText>(R.id.phone),
            requireView().findViewById<EditText>(R.id.code),
            requireView().findViewById<EditText>(R.id.password),
            requireView().findViewById<EditText>(R.id.name),
            requireView().findViewById<EditText>(R.id.confirm_password),
        )) { id, text ->
            when (id) {
                R.id.phone -> {
                    phone = text
                    // Only while no code is pending; during the countdown the timer owns the
                    // button.
                    if (!codeSent) {
                        requireView().findViewById<Button>(R.id.get_code).isEnabled =
                            requireView().findViewById<ValidatedEditText>(R.id.phone).valid
                    }
                }
                R.id.code -> code = text
                R.id.password -> password = text
                R.id.confirm_password -> confirmPassword = text
                R.id.name -> name = text
            }
            updateRegisterButton()
        }
        (activity as LoginActivity).hideHint()
    }

    /**
     * Function objects assigned to ValidatedEditText.validator; each one is called with the
     * field's current text.
     */
    private object PhoneValidator : (String) -> Boolean {
        override fun invoke(text: String): Boolean {
            return Validators.isPhone(text)
        }
    }

    private object EmailValidator : (String) -> Boolean {
        override fun invoke(text: String): Boolean {
            return Validators.isEmail(text)
        }
    }

    private object CodeValidator : (String) -> Boolean {
        override fun invoke(text: String): Boolean {
            return Validators.isFourDigitCode(text)
        }
    }

    private object PasswordValidator : (String) -> Boolean {
        override fun invoke(text: String): Boolean {
            return Validators.isValidPassword(text)
        }
    }

    /**
     * Checks format only, the same as PasswordValidator. Equality with the password is checked on
     * the register tap.
     */
    private object ConfirmPasswordValidator : (String) -> Boolean {
        override fun invoke(text: String): Boolean {
            return Validators.isValidPassword(text)
        }
    }
}
