/*
 * Joins the names of cached crops whose ids appear in ids[0] with commas, shows them in cropsText,
 * then refreshes the submit button.
 */
package com.ixdenix.ags.view.activity.tftz

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdenix.ags.R
import app.viewmodel.CacheModel

/** 加载作物名称并展示. */
internal class CropsNameLoader(
    private val ids: List<List<String>>,
    private val activity: TftzNewActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val cropList = CacheModel.getCropsList()
        // An empty ids[0] leaves names blank, clearing the text.
        val listEnd = ids[0].size
        var names = ""
        if (listEnd > 0) {
            var i = 0
            do {
                val seedId = ids[0][i].toInt()
                cropList.forEach {
                    // Example: ids 3 and 5 naming Wheat and Rice give Wheat,Rice; the comma is
                    // skipped only for the first name.
                    if (seedId == it.cropId) names += (if (names == "") "" else ",") + it.cropName
                }
                i++
            } while (i < listEnd)
        }
        activity.findViewById<TextView>(R.id.cropsText).text = names
        activity.findViewById<TextView>(R.id.cropsText).setTextColor(
            ContextCompat.getColor(activity, R.color.textColor)
        )
        activity.updateSubmitButton()
    }
}
