package com.ixdenix.ags.view.dialog

import android.content.Context
import app.device.getSprayFormatter
import app.device.getSprayParam
import app.video.ParamAdapter
import com.ixdenix.ags.R
import settings.AppSettings

/**
 * The work's flight and spray values: height, speed, and the spray amount, as a rate per area or,
 * in spray mode 1, as a percentage. OK hands all four to the listener. The block type is taken as
 * the caller gives it; no line shows what it changes here.
 */
class AgricultureParamDialog(
    context: Context,
    blockType: Int,
    private val mode: Int,
    private val height: Float,
    private val speed: Float,
    private val drug: Float,
    private val drugFix: Float
) : ParamDialog(context) {
    /**
     * Null until setOnChange is called, and OK then applies nothing.
     */
    private var onChange: ((Float, Float, Float, Float) -> Unit)? = null

    fun setOnChange(l: (height: Float, speed: Float, drug: Float, drugFix: Float) -> Unit): AgricultureParamDialog {
        onChange = l
        return this
    }

    override fun createParams(): Array<ParamAdapter.ParamItem> {
        // Read each time the rows are built. It picks the label and formatter of the spray amount
        // row.
        val type = AppSettings(context).getSprayType()
        // Row 2 (500 to 5000) is used outside mode 1 and row 3 (0 to 120) in mode 1, as the flag
        // after the step shows.
        return arrayOf(
            ParamAdapter.NumberParam(0, context.getString(R.string.param_work_height), height, 1f, 30f, 0.5f, 1),
            ParamAdapter.NumberParam(1, context.getString(R.string.param_agriculture_speed), speed, 1f, 10f, 0.1f, 1),
            ParamAdapter.NumberParam(2, context.getSprayParam(type), drug, 500f, 5000f, 100f, 0, mode != 1, getSprayFormatter(type)),
            ParamAdapter.NumberParam(3, context.getString(R.string.param_agriculture_spray), drugFix, 0f, 120f, 1f, 0, mode == 1)
        )
    }

    override fun applyParams() {
        // The order is height, speed, drug, drugFix. Both spray values go out whatever the mode.
        onChange?.invoke(params[0].value, params[1].value, params[2].value, params[3].value)
    }
}
