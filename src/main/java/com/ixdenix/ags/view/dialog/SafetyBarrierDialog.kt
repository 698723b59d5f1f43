package com.ixdenix.ags.view.dialog

import android.content.Context
import app.video.ParamAdapter
import com.ixdenix.ags.R

/** A plan's safety distances: every edge's and the barriers' ([radius] at first); OK hands both on (edges, barriers). */
class SafetyBarrierDialog(context: Context, private val radius: Float) : ParamDialog(context) {
    private var onChange: ((Float, Float) -> Unit)? = null

    fun setOnChange(listener: (Float, Float) -> Unit): SafetyBarrierDialog {
        onChange = listener
        return this
    }

    /**
     * Both rows range from 0 to 20 in steps of 0.5. The edge row always starts at 0.
     */
    override fun createParams(): Array<ParamAdapter.ParamItem> = arrayOf(
        ParamAdapter.NumberParam(0, context.getString(R.string.edge_safe_distance), 0f, 0f, 20f, 0.5f, 1, true, null),
        ParamAdapter.NumberParam(0, context.getString(R.string.barrier_safe_distance), radius, 0f, 20f, 0.5f, 1, true, null)
    )

    /**
     * The array order, not the row ids, decides which value is which: params[0] is the edge and
     * params[1] the barrier.
     */
    override fun applyParams() {
        onChange?.invoke(params[0].value, params[1].value)
    }
}
