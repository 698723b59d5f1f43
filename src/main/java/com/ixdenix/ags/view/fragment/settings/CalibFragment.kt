/*
 * Drives a calibration screen where buttons send single commands, a return command, an integer
 * weight or a tuned parameter to the drone. A commit step turns the entered weight into a
 * compensation value. Three LiveData sources keep the state in sync: IMU info sets the baseline,
 * track data sets the bias and the bias tuner, and the first range update reveals the control
 * panel. initViews wires the buttons, sets the tuner ranges, registers the state listener and
 * observers, then asks the drone to read its parameters again. onDestroyView removes the listener.
 */
package com.ixdenix.ags.view.fragment.settings

import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.viewmodel.AppModel
import calibration.SeedCalibrationPage
import callback.BaseFragment
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.blocks.MeasureActivity
import com.ixdenix.ags.view.dialog.TextInputDialog
import com.ixdenix.ags.view.widget.NumberTuner1

class CalibFragment : BaseFragment(LayoutRes.fragment_calib), View.OnClickListener  {
        //基准值
        private var baseline: Float? = null
        //补偿值
        private var bias: Float = 0f
        /**
         * Kept in one field so that the same lambda instance can be removed in onDestroyView; a
         * newly created lambda would not match the registered one.
         */
        private val eventListener = { success: Boolean -> showMessage(if (success) "OK" else "FAIL") }
        private var isHot: Boolean = false  // 面板是否已显示
        override fun onClick(v: View?) {
            when (v?.id) {
                IdRes.btn_return -> AppModel.drone?.sendReturn()
                IdRes.btnCmd20 -> AppModel.drone?.sendByte(0x14)
                IdRes.btnCmd23 -> AppModel.drone?.sendByte(0x17)
                IdRes.btnWeight -> showWeightDialog()
                IdRes.btnCommit -> commitCalibration()
                IdRes.btnSendTuned -> sendTunedValue()
                IdRes.btnMeasure -> openMeasureActivity()
                IdRes.btnSeed ->runTask(SeedCalibrationPage())
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            AppModel.drone?.removeStateListener(eventListener)
            // Reset so that the panel is shown again after the view is recreated.
            isHot = false
        }

        /** 打开测量 Activity */
        private fun openMeasureActivity() {
            (activity as BaseActivity).startActivityWithParams(MeasureActivity::class.java, "mode", "nofly")
        }

        private fun commitCalibration() {
            val weightTuner = requireView().findViewById<NumberTuner1>(IdRes.weightTuner)
            val weight = weightTuner.getValue()
            // Weights under 1 are rejected and nothing is sent.
            if (weight < 1f) {
                showError(StringRes.weight_too_low)
            } else {
                // Without a baseline from imuLive the commit does nothing. With a baseline of 10
                // and a weight of 12.5, bias becomes 2.5 and is sent.
                baseline?.let {
                    bias = weight - it
                    AppModel.drone?.sendFloat(bias)
                }
            }
        }

        private fun sendTunedValue() {
            val value = requireView().findViewById<NumberTuner1>(IdRes.biasTuner).getValue()
            // Index 4 is the same slot that trackLive reads back into biasTuner.
            AppModel.drone?.setHeightParam(4, value)
        }

        private fun showWeightDialog() {
            TextInputDialog(requireContext(), "")
                .addInputField("", getString(StringRes.seed_weight), InputType.TYPE_CLASS_NUMBER)
                .setConfirmListener { values ->
                    val value = values[0].toIntOrNull() ?: return@setConfirmListener
                     AppModel.drone?.sendInt(value)
                }
                .show()
        }

        // 调整 NumberTuner1 范围
        override fun initViews() {
            requireView().findViewById<TextView>(IdRes.btnCommit).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btn_return).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btnSendTuned).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btnMeasure).setOnClickListener(this)

            requireView().findViewById<TextView>(IdRes.btnCmd20).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btnWeight).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btnSeed).setOnClickListener(this)
            requireView().findViewById<TextView>(IdRes.btnCmd23).setOnClickListener(this)
            requireView().findViewById<NumberTuner1>(IdRes.weightTuner).setRange(0f,60f,0.1f,1)
            requireView().findViewById<NumberTuner1>(IdRes.biasTuner).setRange(-15f,15f,1f,0)
            AppModel.drone?.addStateListener(eventListener)

            // 恒定监听：IMU重量,重量补偿,工作参数
            observe(AppModel.INSTANCE.imuLive) { info ->
                info?.let { t ->
                    baseline = t.hdop - bias
                    // baseline is the reading with the current bias removed, so commitCalibration
                    // computes a fresh bias from the raw weight. The tuner is prefilled only while
                    // it is at or below 0.1, so a value the user entered isn't overwritten.
                    requireView().findViewById<NumberTuner1>(IdRes.weightTuner)
                        .takeIf { it.getValue() <= 0.1 }?.setValue(t.hdop)
                }
            }

            observe(AppModel.INSTANCE.trackLive) { body ->
                body?.let {

                    requireView().findViewById<NumberTuner1>(IdRes.biasTuner).setValue(it.getValue(4))
                    // The bias from slot 9 is used by later imuLive updates when they derive the
                    // baseline.
                    bias=it.getValue(9)
                    Log.e("jdoe","bias: $bias")
                }
            }

            observe(AppModel.INSTANCE.rangeLive) {
                // Only the first emission acts; later ones are ignored until onDestroyView resets
                // the flag.
                if (!isHot) {
                    isHot = true
                    val panel = requireView().findViewById<LinearLayout>(IdRes.panel)
                    panel.visibility = View.VISIBLE
                }
            }

            // Called last, after the listener and all observers are in place.
            AppModel.drone?.readParamsAgain()
        }
    }
