package app.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.R

/**
 * if you use any view's setOnClickListener()
 * then implement the action in the lambda
 * ```
 * val textview = addToolbarTextAction(R.string.action_add) {
 *     // do click action
 * }
 * ```
 */
abstract class ToolbarBaseActivity(contentLayoutId: Int) : BaseActivity(contentLayoutId) {
    /**
     * add to toolbar
     */
    fun addToolbarTextAction(
        @StringRes textRes: Int,
        handler: (View) -> Unit
    ): View {
        // Unlike the other helpers, this assumes the layout has R.id.toolbar and fails if it is
        // missing.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val textView =
            layoutInflater.inflate(R.layout.action_text_item, toolbar, false) as TextView

        textView.setText(textRes)
        textView.setOnClickListener { view -> handler(view) }

        toolbar.addView(textView)
        return textView
    }

    /**
     * Does nothing when the layout has no toolbar; oper then is never called.
     */
    fun addToolbarView(@LayoutRes layout: Int, oper: (View) -> Unit) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val root = layoutInflater.inflate(layout, toolbar, false)
            toolbar.addView(root)
            oper(root)
        }
    }

    fun removeViewOnToolbar(view: View) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.removeView(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)

        // The toolbar has to be set as the action bar before it is read, or it may be null and
        // the flags are skipped.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Handles the toolbar's up action as a back press and reports it as consumed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
