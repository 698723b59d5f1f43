/*
 * Shows a dialog with one text field per spec queued through the add builders and hands the
 * trimmed values to the confirm listener. The builders only append specs, and onCreate inflates
 * one EditText per spec in the same order. As a result, editTexts and fields share indices, and
 * onClick pairs them by position. A click on Z runs cancelListener and dismisses; a click on N0
 * dismisses only after every required field has text.
 */
package com.ixdenix.ags.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdenix.ags.R

class TextInputDialog(ctx: Context, private val title: String) :
    Dialog(ctx, android.R.style.Theme_Material_Light_Dialog_NoActionBar), View.OnClickListener {
    /**
     * Invoked without a check in onClick, so it must be set before N0 is clicked; otherwise an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var confirmListener: (List<String>) -> Unit
    private var cancelListener: (() -> Unit)? = null
    private val fields = arrayListOf<FieldSpec>()
    /**
     * Filled in onCreate in the order of fields, so entry i edits field i.
     */
    private val editTexts = arrayListOf<EditText>()

    fun setConfirmListener(l: (List<String>) -> Unit): TextInputDialog {
        confirmListener = l
        return this
    }

    /**
     * Creates a required plain-text field, since optional keeps its default.
     */
    fun addHintOnlyField(hint: String): TextInputDialog {
        fields.add(FieldSpec(text = "", hint = hint, inputType = InputType.TYPE_CLASS_TEXT))
        return this
    }

    fun addField(
        text: String,
        hint: String,
        inputType: Int,
        optional: Boolean
    ): TextInputDialog {
        fields.add(FieldSpec(text = text, hint = hint, inputType = inputType, optional = optional))
        return this
    }

    fun addTextField(text: String, hint: String): TextInputDialog {
        fields.add(FieldSpec(text = text, hint = hint, inputType = InputType.TYPE_CLASS_TEXT))
        return this
    }

    fun addTypedHintField(hint: String, inputType: Int, optional: Boolean): TextInputDialog {
        fields.add(FieldSpec(text = "", hint = hint, inputType = inputType, optional = optional))
        return this
    }

    fun addInputField(text: String, hint: String, inputType: Int): TextInputDialog {
        fields.add(FieldSpec(text = text, hint = hint, inputType = inputType))
        return this
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.Z -> {
                cancelListener?.invoke()
            }

            R.id.N0 -> {
                val values = arrayListOf<String>()
                editTexts.forEachIndexed { index, editText ->
                    val value = editText.text.toString().trim()
                    val field = fields[index]
                    // A blank non-optional field keeps the dialog open
                    if (!field.optional) {
                        if (value.isBlank()) {
                            // This returns from onClick itself, skipping both the listener and
                            // dismiss, and the values gathered so far are dropped.
                            return
                        }
                        values.add(value)
                    } else {
                        // Optional fields still add an entry, so the list always has one value per
                        // field in order: three fields with a blank optional middle give the first
                        // value, an empty string, then the third.
                        values.add(if (value.isBlank()) "" else value)
                    }
                }
                confirmListener.invoke(values)
            }

            else -> {
                // Clicks from any other view leave the dialog open.
                return
            }
        }
        // Reached after a Z click or after an N0 click that passed every required check.
        dismiss()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.r)
        findViewById<TextView>(R.id.X8).text = title
        findViewById<TextView>(R.id.Z).setOnClickListener(this)
        findViewById<TextView>(R.id.N0).setOnClickListener(this)
        // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
        findViewById<View>(R.id.t).visibility = View.INVISIBLE
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        fields.forEach { field ->
            val edit = layoutInflater.inflate(
                R.layout.e0,
                findViewById<LinearLayout>(R.id.z),
                false
            ) as EditText
            edit.setText(field.text)
            edit.hint = field.hint
            edit.inputType = field.inputType
            findViewById<LinearLayout>(R.id.z).addView(edit)
            editTexts.add(edit)
        }
    }

    /**
     * The optional flag defaults to false, so only addField and addTypedHintField can create
     * fields that may be left blank.
     */
    private class FieldSpec(
        val text: String,
        val hint: String,
        val inputType: Int,
        val optional: Boolean = false,
    )
}
