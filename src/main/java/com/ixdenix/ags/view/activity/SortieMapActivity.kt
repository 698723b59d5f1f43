/*
 * Map screen for sorties. The sortie ids come from the "ids" long-array extra, and when a
 * "workIds" string-array extra is present, getSorties also fetches each work's history and adds
 * its record ids. Both extras are read before super.onCreate, so the fields are set before the
 * base class's setup runs. The export button opens a popup listing CSV and KML, which dispatches
 * to exportCsv or exportKml.
 */
package com.ixdenix.ags.view.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.SortieMapBaseActivity as SortieBaseActivity
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import com.lxj.xpopup.XPopup
import app.repo.net.AgsNet
import ui.showToast

class SortieMapActivity: SortieBaseActivity(LayoutRes.sortie_map) {

    private lateinit var workIds : Array<String>
    private var sorties = mutableListOf<Long>()

    override suspend fun getSorties(): List<Long> {
        // loadSorties appends to the same sorties list, so ids from both extras come back
        // together, and each call appends again.
        return if (workIds.isNotEmpty()) loadSorties() else sorties
    }

    private fun showExportMenu() {
        XPopup.Builder(this)
            .atView(findViewById(IdRes.exportButton))
            .asAttachList(arrayOf("CSV", "KML"), null) { v, s ->
                onExportChoice(v, s) }.show()
    }

    private fun onExportChoice(v: Int, s: String?) {
        when (v) {
            0 -> exportCsv()
            1 -> exportKml()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val ids = intent.getLongArrayExtra("ids")
        workIds = intent.getStringArrayExtra("workIds") ?: arrayOf()
        if (ids != null) {
            sorties.addAll(ids.toList())
        }
        // workIds is lateinit; it is assigned above this call, because reading it before
        // assignment would throw.
        super.onCreate(savedInstanceState)

        findViewById<TextView>(IdRes.titleView).setText(StringRes.title_sortie_map)
        findViewById<View>(IdRes.emptyView).visibility = View.VISIBLE

        val bottomBar = findViewById<LinearLayout>(IdRes.bottomBar)
        bottomBar.visibility = View.VISIBLE
        findViewById<TextView>(IdRes.exportButton).setOnClickListener { onExportClicked(it) }
    }

    private fun onExportClicked(view: View) {
        showExportMenu()
    }

    private suspend fun loadSorties(): List<Long> {
        workIds.forEach {
            // Each id is parsed with toLong, so a non-numeric string throws. One page of up to
            // 10000 records is requested; a non-null error message is shown as a toast and that
            // work adds nothing.
            val hisPage = AgsNet.getWorkHistory(it.toLong(), 1, 10000)
            if (hisPage.second != null) showToast(this, hisPage.second!!) else hisPage.first?.let { page ->
                page.list.forEach { his ->
                    sorties.add(his.id)
                }
            }
        }
        return sorties
    }
}
