/*
 * Runs the same phone-and-code form, but it ends in a confirm button. Each text change stores
 * phone or code and gates the send-code and confirm buttons. A send-code click issues one AgsNet
 * request with the phone and runs a 60-second countdown on the button. Confirm passes phone and
 * code to resetPassword. On a null result it refreshes the user and stores the new info in
 * UserSession. Errors appear as toasts on the host activity. The click handler, the watcher and
 * the timer share phone, code and isCounting, and onDestroyView must cancel the timer.
 */
package com.ixdenix.ags.view.fragment.mine

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import callback.BaseFragment
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import ui.showToast
import app.widget.TextChangeWatcher

class ChAccountSecondFragment:BaseFragment(LayoutRes.fragment_ch_account_second),View.OnClickListener {
    /**
     * Built lazily once per fragment instance and reused across view recreations.
     */
    val timer: CountDownTimer by lazy {
        CodeCountdownTimer(this)
    }
    var phone=""
    var code=""
    var isCounting=false
    override fun onClick(v: View?) {
        when(v?.id){
            IdRes.send_code->{
                // Restarting always resets the countdown to 60 seconds. A repeat click while
                // counting skips the request because isCounting is already true.
                timer.cancel()
                timer.start()
                if (!isCounting){
                    launchTask {
                        val it = AgsNet.updateDroneStatus(phone,7)
                        if (it!=null){
                            // activity?. skips the toast if the fragment is no longer attached
                            // when the request returns.
                            activity?.showToast(it)
                        }
                    }
                    requireView().findViewById<TextView>(IdRes.send_code).isEnabled = false
                }
                // This is set after the check so that the first click passes it.
                isCounting=true
            }

            IdRes.confirm->{
                launchTask {
                    val it = AgsNet.resetPassword(phone,code)
                    if (it!=null){
                        activity?.showToast(it)
                    }else{
                        // Runs only after resetPassword returns null. Only a non-null first value
                        // is stored; otherwise UserSession is left unchanged.
                        val nxtSt = AgsNet.refreshUser()
                        if (nxtSt.first!=null){
                            UserSession.setUserInfo(nxtSt.first!!)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops onTick and onFinish from calling requireView after the view is gone, where it
        // would throw.
        timer.cancel()
        isCounting=false
        super.onDestroyView()
    }
    private  class CodeCountdownTimer(private val fragment: ChAccountSecondFragment) : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            fragment.isCounting=false
            // Re-enabled only if the phone currently entered passes isPhone.
            fragment.requireView().findViewById<TextView>(IdRes.send_code).isEnabled = Validators.isPhone(fragment.phone)
            fragment.requireView().findViewById<TextView>(IdRes.send_code).setText(StringRes.get_code)
        }
        override fun onTick(millisUntilFinished: Long) {
            // Integer division, so 12900 ms left shows as "12S".
            fragment.requireView().findViewById<TextView>(IdRes.send_code).text = "${millisUntilFinished / 1000}S"
        }
    }

    override fun initViews() {
        requireView().findViewById<Button>(IdRes.confirm).setOnClickListener(this)
        requireView().findViewById<TextView>(IdRes.send_code).setOnClickListener(this)
        requireView().findViewById<EditText>(IdRes.phone_num).setText("")
        requireView().findViewById<EditText>(IdRes.code).setText("")
        requireView().findViewById<TextView>(IdRes.send_code).isEnabled=false
        // Both buttons start disabled until the watcher sees valid input.
        requireView().findViewById<Button>(IdRes.confirm).isEnabled=false
        TextChangeWatcher(arrayOf(requireView().findViewById(IdRes.phone_num),requireView().findViewById(IdRes.code))){ id: Int, s: String ->
            if (id==IdRes.phone_num){
                phone=s
                if (!isCounting){
                    // While a countdown runs, typing leaves the send-code button disabled.
                    requireView().findViewById<TextView>(IdRes.send_code).isEnabled = Validators.isPhone(phone)
                }
            }else if(id==IdRes.code){
                code=s
            }
            // Confirm is enabled only when phone passes isPhone and code passes isFourDigitCode.
            requireView().findViewById<Button>(IdRes.confirm).isEnabled=Validators.isPhone(phone)&&Validators.isFourDigitCode(code)
        }
    }

}
