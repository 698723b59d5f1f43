package tabbuilder

import android.graphics.PorterDuff
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import liang.lollipop.ltabview.LTabView

/**
 * The tabs TabHelper put in a row: the selected one in selectedColor, the others in color. Joined
 * to a ViewPager, a tap on a tab shows its page and a page swiped to selects its tab.
 */
class TabBuilder(private val tabView: LTabView, private val color: Int, private val selectedColor: Int) {
    private var pager: ViewPager? = null

    fun setStyle(style: LTabView.Style): TabBuilder {
        tabView.setStyle(style)
        return this
    }

    /**
     * Every child must be a TextView, as TabHelper builds them; the top compound drawable is the
     * icon, tinted with the text colour.
     */
    fun selectTab(index: Int) {
        for (i in 0 until tabView.childCount) {
            val tab = tabView.getChildAt(i) as TextView
            val c = if (i == index) selectedColor else color
            tab.setTextColor(c)
            tab.compoundDrawables[1]?.setColorFilter(c, PorterDuff.Mode.SRC_IN)
            tab.isSelected = i == index
        }
        // The pager is moved only when it shows another page, so a selection that came from
        // onPageSelected does not set the page again.
        pager?.let { if (it.currentItem != index) it.currentItem = index }
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        pager = viewPager
        // Covers the tabs present now; a tab added after this call does not switch pages.
        for (i in 0 until tabView.childCount) tabView.getChildAt(i).setOnClickListener { selectTab(i) }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectTab(position)
        })
    }
}
