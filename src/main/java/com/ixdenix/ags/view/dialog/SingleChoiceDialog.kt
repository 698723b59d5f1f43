/*
 * Shows a non-cancelable dialog with one radio button per added item and reports the chosen item's
 * index and tag to the item listener. Callers chain addItem/addItemWithTag, setCheckedIndex and
 * setItemListener before the first show, because onCreate reads items, title and checkedIndex once
 * to build the buttons. Each button's id encodes its list position, and onClick decodes that id to
 * look up the tag.
 */
package com.ixdenix.ags.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ixdenix.ags.R

class SingleChoiceDialog(ctx: Context, text: String) :
    Dialog(ctx, android.R.style.Theme_Material_Light_Dialog_NoActionBar), View.OnClickListener {
    private val title = text
    /**
     * Label and tag pairs in display order; addItem stores an empty tag.
     */
    private val items = arrayListOf<Pair<String, String>>()
    private var itemListener: ((Int, String) -> Unit)? = null

    fun setItemListener(l: (Int, String) -> Unit): SingleChoiceDialog {
        itemListener = l
        return this
    }

    private var cancelListener: (() -> Unit)? = null
    /**
     * Read only in onCreate; it becomes a button id there, so it must match an item's index for
     * that button to start checked.
     */
    private var checkedIndex: Int = -1

    fun addItem(item: String): SingleChoiceDialog {
        items.add(Pair(item, ""))
        return this
    }

    fun addItemWithTag(item: String, tag: String): SingleChoiceDialog {
        items.add(Pair(item, tag))
        return this
    }

    fun setCheckedIndex(index: Int): SingleChoiceDialog {
        checkedIndex = index
        return this
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.Z -> {
                dismiss()
                cancelListener?.invoke()
            }
            R.id.N0 -> {
                val selectedId = findViewById<RadioGroup>(R.id.W5).checkedRadioButtonId
                // Ids below the offset mean no item button is checked, such as the -1 RadioGroup
                // reports with no selection, so the click does nothing and the dialog stays open.
                if (selectedId >= 100000) {
                    dismiss()
                    // Removes the offset: id 100002 gives index 2, sent with the tag of items[2].
                    itemListener?.invoke(selectedId - 100000, items[selectedId - 100000].second)
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.i)
        findViewById<TextView>(R.id.Z).setOnClickListener(this)
        findViewById<TextView>(R.id.N0).setOnClickListener(this)
        // Back presses and outside taps do not close the dialog, so only the click handlers
        // dismiss it.
        setCancelable(false)

        if (title.isNotBlank()) {
            findViewById<TextView>(R.id.t8).text = title
        } else {
            findViewById<TextView>(R.id.t8).visibility = View.GONE
        }

        val layoutInflater = LayoutInflater.from(context)
        // Radio button ids are the item index offset by 100000
        items.forEachIndexed { index, item ->
            val radio = layoutInflater.inflate(R.layout.d0, null) as RadioButton
            // Offsetting by 100000 keeps these ids apart from -1 and makes the index recoverable
            // by subtraction in onClick.
            radio.id = 100000 + index
            radio.text = item.first
            findViewById<RadioGroup>(R.id.W5).addView(radio)
        }

        // With the default -1 this asks for id 99999, which no button has, so no button is shown
        // as checked.
        findViewById<RadioGroup>(R.id.W5).check(100000 + checkedIndex)
    }

    companion object
}
