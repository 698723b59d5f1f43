/*
 * Joins the names of cached work types whose ids appear in ids[0] with commas, shows them in
 * workTypeText, then refreshes the submit button.
 */
package com.ixdenix.ags.view.activity.tftz

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdenix.ags.R
import app.viewmodel.CacheModel

/** 加载作业名称并展示. */
internal class WorkTypeNameLoader(
    private val ids: List<List<String>>,
    private val activity: TftzNewActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val typeList = CacheModel.getWorkTypesList()
        val listEnd = ids[0].size
        var names = ""
        if (listEnd > 0) {
            var i = 0
            do {
                // Each id must parse as Int, otherwise toInt throws.
                val seedId = ids[0][i].toInt()
                typeList.forEach {
                    // Every matching entry is appended in id order, e.g. ids 2 and 7 naming
                    // Plowing and Sowing give Plowing,Sowing.
                    if (seedId == it.workTypeId) names += (if (names == "") "" else ",") + it.workTypeName
                }
                i++
            } while (i < listEnd)
        }
        activity.findViewById<TextView>(R.id.workTypeText).text = names
        activity.findViewById<TextView>(R.id.workTypeText).setTextColor(
            ContextCompat.getColor(activity, R.color.textColor)
        )
        activity.updateSubmitButton()
    }
}
