/*
 * Rebuilds a tab row from scratch and returns a TabBuilder with the first tab already coloured as
 * selected.
 */
package tabhelper

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import liang.lollipop.ltabview.LTabView
import tabbuilder.TabBuilder

/** Fills a tab row: one tab a title, with the icon at the same index above it. */
object TabHelper {

    fun setupTabs(tabView: LTabView, titles: List<String>, icons: List<Int>, color: Int, selectedColor: Int): TabBuilder {
        tabView.removeAllViews()
        titles.forEachIndexed { i, title ->
            val tab = TextView(tabView.context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            // icons[i] throws if icons is shorter than titles. mutate gives each tab its own
            // drawable, so a colour filter tints only that tab.
            tab.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(tabView.context, icons[i])?.mutate(), null, null)
            // A width of 0 with weight 1 splits the row evenly among the tabs.
            tabView.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        return TabBuilder(tabView, color, selectedColor).also { it.selectTab(0) }
    }
}
