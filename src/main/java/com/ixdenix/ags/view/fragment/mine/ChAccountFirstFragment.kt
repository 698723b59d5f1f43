/*
 * Runs a form with a phone field, a code field, a send-code button and a next button. Each text
 * change stores phone or code and re-checks which buttons are enabled. A send-code click issues
 * one AgsNet request and starts a 60-second countdown that relabels the button each second and
 * re-enables it at the end. A next click sends the code and, on a null result, calls setOn on the
 * activity-scoped StateHolder. The click handler, the text watcher and the timer share phone, code
 * and isCounting, and the timer must stop before the view is destroyed.
 */
package com.ixdenix.ags.view.fragment.mine

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import callback.BaseFragment
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.viewmodel.StateHolder
import app.widget.TextChangeWatcher

class ChAccountFirstFragment : BaseFragment(LayoutRes.fragment_ch_account_first),
    View.OnClickListener {
    /**
     * Built lazily once per fragment instance, so the same timer is reused when the view is
     * recreated.
     */
    val timer: CountDownTimer by lazy {
        CodeCountdownTimer(this)
    }
    var phone=""
    var code=""
    override fun onClick(v: View?) {
        when(v?.id){
            IdRes.send_code->{
                // Cancelling and then starting restarts the full 60 seconds. A click that comes
                // while counting restarts the countdown but sends no request, because isCounting
                // is already true.
                timer.cancel()
                timer.start()
                if (!isCounting){
                    launchTask {
                        // A non-null result is shown as a message. A null result shows nothing.
                        val it = AgsNet.updateDroneStatus(phone,6)
                        if (it!=null){
                            showMessage(it)
                        }
                    }
                    requireView().findViewById<TextView>(IdRes.send_code).isEnabled = false
                }
                // This is set after the check so that the first click gets through it.
                isCounting=true
            }
            IdRes.next->{
                launchTask {
                    val it = AgsNet.updateMemberRole(code,6)
                    if (it!=null){
                        showMessage(it)
                    }else{
                        // Reached only when the call returns null.
                        vm.setOn()
                    }
                }
            }
        }
    }
    var isCounting=false
    override fun onDestroyView() {
        // requireView throws once the view is gone, so the timer's callbacks must stop here.
        // isCounting is reset so the next view starts idle.
        timer.cancel()
        isCounting=false
        super.onDestroyView()
    }
    private  class CodeCountdownTimer(private val fragment: ChAccountFirstFragment) : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            fragment.isCounting=false
            // The button comes back enabled only if the phone typed now still passes isPhone.
            fragment.requireView().findViewById<TextView>(IdRes.send_code).isEnabled = Validators.isPhone(fragment.phone)
            fragment.requireView().findViewById<TextView>(IdRes.send_code).setText(StringRes.get_code)
        }
        override fun onTick(millisUntilFinished: Long) {
            // Integer division, so 59500 ms left shows as "59S".
            fragment.requireView().findViewById<TextView>(IdRes.send_code).text = "${millisUntilFinished / 1000}S"
        }
    }
    lateinit var vm:StateHolder
    override fun initViews() {
        // Scoped to the activity, so other fragments of the same activity share this StateHolder.
        vm= ViewModelProvider(activity!!)[StateHolder::class.java]
        requireView().findViewById<EditText>(IdRes.phone_num).setText("")
        requireView().findViewById<EditText>(IdRes.code).setText("")
        requireView().findViewById<TextView>(IdRes.send_code).isEnabled=false
        requireView().findViewById<Button>(IdRes.next).isEnabled=false
        TextChangeWatcher(arrayOf(requireView().findViewById(IdRes.phone_num),requireView().findViewById(IdRes.code))){ id: Int, s: String ->
            if (id==IdRes.phone_num){
                phone=s
                if (!isCounting){
                    // While counting, typing never enables the button. After that, onFinish
                    // decides its state.
                    requireView().findViewById<TextView>(IdRes.send_code).isEnabled = Validators.isPhone(phone)
                }
            }else if(id==IdRes.code){
                code=s
            }
            // Both checks must pass. A valid phone with a code that fails isFourDigitCode keeps
            // next disabled.
            requireView().findViewById<Button>(IdRes.next).isEnabled=Validators.isPhone(phone)&&Validators.isFourDigitCode(code)
        }
        requireView().findViewById<TextView>(IdRes.send_code).setOnClickListener(this)
        requireView().findViewById<Button>(IdRes.next).setOnClickListener(this)
    }
}
