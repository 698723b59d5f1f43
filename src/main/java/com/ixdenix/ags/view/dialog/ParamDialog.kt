package com.ixdenix.ags.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView
import app.video.ParamAdapter
import com.ixdenix.ags.R

/**
 * A dialog of parameter rows (ParamAdapter). The subclass builds the rows when the dialog is first
 * shown, hears each change (onParamChanged2) and writes the values back on OK (applyParams);
 * Cancel closes it without applying.
 */
abstract class ParamDialog(context: Context) : Dialog(context), ParamAdapter.ParamChangeListener {
    /**
     * Set only in onCreate, so reading it before the first show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var params: Array<ParamAdapter.ParamItem>
        private set
    private lateinit var adapter: ParamAdapter

    abstract fun createParams(): Array<ParamAdapter.ParamItem>

    abstract fun applyParams()

    open fun onParamChanged2(param: ParamAdapter.ParamItem) {
    }

    /**
     * Final, so subclasses hear changes through onParamChanged2 instead.
     */
    final override fun onParamChanged(param: ParamAdapter.ParamItem) = onParamChanged2(param)

    /** Shows the rows again after a row's visibility changed. */
    fun notifyAdapter() = adapter.refresh()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_param)
        // Built once, on the first show, after the context is ready.
        params = createParams()
        adapter = ParamAdapter(context, params)
        adapter.setListener(this)
        findViewById<ListView>(R.id.param_list).adapter = adapter
        findViewById<View>(R.id.ok).setOnClickListener {
            // The values are applied before the dialog goes away. Cancel skips this.
            applyParams()
            dismiss()
        }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
