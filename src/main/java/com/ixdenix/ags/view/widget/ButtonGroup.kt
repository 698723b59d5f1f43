/*
 * A horizontal row of RadioButtons that acts as a single-choice selector, built from matching id
 * and title arrays. setButtons builds the row and marks the first choice. A tap goes through
 * onClick, which checks only the tapped button and tells the listener when the choice changed.
 * setChoice changes the choice from code without telling the listener. checkedId holds the current
 * choice and decides whether a tap counts as a change.
 */
package com.ixdenix.ags.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.ixdenix.ags.R

class ButtonGroup : LinearLayout, View.OnClickListener {

    /**
     * -1 means no choice has been stored yet by setButtons or setChoice.
     */
    private var checkedId: Int = -1
    private var onSelectListener: OnSelectListener? = null

    /**
     * Interface definition for a callback to be invoked when a button select.
     */
    interface OnSelectListener {

        /**
         * Called when a button select.
         *
         * @param group the group in which the check has changed
         * @param checkId the unique identifier of the newly checked radio button
         */
        fun onSelect(group: ButtonGroup, checkId: Int)
    }

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    private fun initLayout() {
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Reads ids and titles by the same index, so titles must be at least as long as ids. Removing
     * old views first lets repeated calls rebuild the row instead of adding to it.
     */
    fun setButtons(checked: Int, ids: Array<Int>, titles: Array<String>) {
        val inflater = LayoutInflater.from(context)
        removeAllViews()
        for (i in ids.indices) {
            val id = ids[i]
            // 创建 button  R.layout.item_btn_group  id  titles[i] name
            val button = inflater.inflate(R.layout.item_btn_group, this, false)
                    as RadioButton
            button.text = titles[i]
            button.id = id
            button.setOnClickListener(this)
            // 设置背景
            button.setBackgroundResource(if (i == 0)
                R.drawable.bg_btn_group_left
            else if (i == ids.lastIndex)
                R.drawable.bg_btn_group_right
            else
                R.drawable.bg_btn_group)
            // The first button keeps the layout params from the inflated XML. Later buttons share
            // the width by weight and get a left margin of 2 pixels.
            if (i > 0) {
                val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT)
                lp.weight = 1.0f
                lp.leftMargin = 2
                button.layoutParams = lp
            }
            addView(button)
            button.isChecked = (checked == id)
            // Stored even when no id in ids matches checked.
            checkedId = checked
        }
    }

    /**
     * Each child is cast to RadioButton, so any other child type would throw.
     */
    override fun onClick(v: View?) {
        if (v == null)
            return
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val button = child as RadioButton
            if (button == v) {
                button.isChecked = true
            } else {
                button.isChecked = false
            }
        }
        // Tapping the current choice again only re-checks it and does not call the listener.
        if (checkedId != v.id) {
            if (onSelectListener != null) {
                onSelectListener!!.onSelect(this, v.id)
            }
            checkedId = v.id
        }
    }

    /**
     * If the id matches no child, every button is unchecked, but the id is still stored.
     */
    fun setChoice(id: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val button = child as RadioButton
            button.isChecked = button.id == id
        }
        checkedId = id
    }

    fun setOnSelectListener(l: OnSelectListener) {
        this.onSelectListener = l
    }
}
