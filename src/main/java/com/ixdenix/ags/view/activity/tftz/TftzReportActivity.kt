/*
 * Builds a spraying report for one task. A nested ViewModel loads drone briefs, per-drone daily
 * chart points and task totals from AgsNet in a background job, and publishes them through
 * LiveData. The activity observes that LiveData to fill a statistics grid and a multi-line chart.
 * Chart data passes through applyChartData, setupChart, updateChart and rebuildLegend, which share
 * droneSeries, dateLabels and paletteIndices and rely on them staying index-aligned. A select
 * popup writes the time range and selection into the ViewModel and calls refresh again, and export
 * writes the fetched sorties plus the cached totals to a CSV file.
 */
package com.ixdenix.ags.view.activity.tftz

import app.widget.BaseListAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.ToolbarBaseActivity
import app.device.formatDuration
import app.device.scaleArea
import app.repo.net.AgsNet
import com.github.mikephil.charting.charts.LineChart
import com.ixdenix.ags.model.Chart
import com.ixdenix.ags.model.SortieInfo
import com.ixdenix.ags.model.TftzSortie
import com.ixdenix.ags.model.TftzStatic
import com.ixdenix.ags.view.dialog.TftzReportSelectPopup
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.lxj.xpopup.XPopup
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import settings.AppSettings
import ui.formatDateTime
import ui.formatValue
import ui.showToast
import viewmodel.BaseViewModel
import viewmodel.ProgressTask
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TftzReportActivity : ToolbarBaseActivity(LayoutRes.activity_tftz_report), View.OnClickListener {
    /**
     * Holds the filter state (task, time range, id lists) that refresh sends to every request. It
     * survives configuration changes because it is obtained through ViewModelProvider.
     */
    class ViewModel : BaseViewModel() {
        var taskId: Long = 0

        //农机ID或组ID
        var groupIds: String? = null
        var droneIds: String? = null

        var startTime: Long? = null
        var endTime: Long? = null

        var unit: Int = 0

        /**
         * Keyed by drone id: applyChartData uses each key as the DroneSeries id and as the lookup
         * key into droneNames.
         */
        val chartData = MutableLiveData<HashMap<String, List<Chart>>>()
        val statistics = MutableLiveData<TftzStatic>()

        /**
         * Preformatted totals in a fixed order: 0 total area, 1 today area, 2 sub area, 3 flight
         * time, 4 drone count, 5 flight count, 6 spray capacity. The Track button and the CSV
         * summary read entries by these indices.
         */
        val sprayStats: MutableList<String> = ArrayList()

        /**
         * Filled only by a refresh that starts with groupIds null, so names can be empty for ids
         * that arrive some other way.
         */
        val droneNames: MutableMap<String, String> = LinkedHashMap()

        override fun onRelease() {
            refresh()
        }

        /**
         * All three requests run in order inside one job: the drone list first when needed,
         * because its result becomes groupIds for the chart and statistics calls.
         */
        fun refresh() {
            addJob {
                // A null groupIds means "all drones of the task". After this block groupIds is
                // non-null, so later refreshes reuse the list unless the caller resets it to null.
                if (groupIds == null) {
                    val droneResult = AgsNet.getTftzDroneBriefs(taskId)
                    if (droneResult.second != null) {
                        // API返回错误时输出错误
                        message.postValue(droneResult.second)
                    }
                    // A brief error is only reported and the code continues. With no drones,
                    // joinToString yields an empty id string.
                    var droneIdList = mutableListOf<String>()

                    droneNames.clear()
                    droneResult.first?.forEach {
                        it.drones?.forEach {
                            droneIdList.add(it.droneId)

                            droneNames[it.droneId] = it.droneName ?: ""
                        }
                    }
                    groupIds = droneIdList.joinToString(",")
                }

                val result = AgsNet.getCharts(
                    taskId, groupIds.orEmpty(), true, startTime, endTime, droneIds
                )
                // Chart data is posted only when there is no error, so observers keep the previous
                // chart on failure.
                if (result.second != null) {
                    message.postValue(result.second)
                } else {
                    chartData.postValue(result.first)
                }

                val staticResult = AgsNet.getTftzStatic(
                    taskId, 2, groupIds.orEmpty(), startTime, endTime, droneIds
                )
                if (staticResult.second != null) {
                    message.postValue(staticResult.second)
                } else {
                    // sprayStats is rebuilt here rather than in the observer so the export and the
                    // Track button can read it without touching views. Areas are scaled by the
                    // unit captured in onCreate and rounded to one decimal.
                    staticResult.first?.let {
                        statistics.postValue(it)
                        sprayStats.clear()
                        sprayStats.add(scaleArea(it.sprayArea, unit).formatValue(1))
                        sprayStats.add(scaleArea(it.todaySprayArea, unit).formatValue(1))
                        sprayStats.add(scaleArea(it.subSprayArea, unit).formatValue(1))
                        sprayStats.add(it.flightTime.toString())
                        sprayStats.add(it.droneCount.toString())
                        sprayStats.add(it.flightCount.toString())
                        sprayStats.add(it.sprayCapacity.toString())
                    }
                }
            }
        }
    }

    /**
     * Fields are mutable because the statistics observer edits the existing rows in place and then
     * notifies the adapter.
     */
    private class StatRow(
        var title: String,
        var number: String
    )

    private class StatRowAdapter(context: Context, data: List<StatRow>) :
        BaseListAdapter<StatRow, StatRowHolder>(context, LayoutRes.item_tftz_report_stat, data) {
        override fun createViewHolder(view: View): StatRowHolder {
            return StatRowHolder(view)
        }

        override fun bindView(data: StatRow, position: Int, vh: StatRowHolder) {
            vh.titleView.text = data.title
            vh.valueView.text = data.number
        }
    }

    private class StatRowHolder(view: View) {
        val titleView: TextView = view.findViewById<View>(IdRes.itemTitle) as TextView
        val valueView: TextView = view.findViewById<View>(IdRes.itemNumber) as TextView
    }

    private lateinit var adapter: StatRowAdapter
    /**
     * -1 is the default when the launching intent carries no TASKID extra.
     */
    private var taskId: Long = -1L
    private var taskName: String = ""
    private val rows = mutableListOf<StatRow>()

    private lateinit var vm: ViewModel

    /**
     * Distinct x values from all series after sorting. dateLabels holds the same dates formatted,
     * at the same indices, and chart x index i means chartDates[i].
     */
    private val chartDates = mutableListOf<Long>()

    class DroneSeries(
        val droneId: String,
        val droneName: String,
        val values: List<Float>
    )

    /**
     * One entry per chart-map key, each with exactly chartDates.size values. After updateChart
     * sorts it, the list order also gives the line colour and the legend position.
     */
    private val droneSeries = mutableListOf<DroneSeries>()

    private val dateLabels = mutableListOf<String>()

    private lateinit var dronePopup: TftzReportSelectPopup

    private var startTime: Long? = null
    private var endTime: Long? = null

    // 图表曲线颜色列表
    private val palette = intArrayOf(
        Color.parseColor("#30bfff"),
        Color.parseColor("#ffb231"),
        Color.parseColor("#693dff"),
        Color.parseColor("#ff543d"),
        Color.parseColor("#de3eff"),
        Color.parseColor("#4242ff"),
        Color.parseColor("#ff44b7"),
        Color.parseColor("#a43ffd"),
        Color.parseColor("#3ee3fc"),
        Color.parseColor("#53e9a3"),
        Color.parseColor("#ffb231"),
        Color.parseColor("#693dff"),
        Color.parseColor("#ff543d")
    )

    /**
     * Holds the colours, not indices, given to each series in updateChart. rebuildLegend reads it
     * by series index, so it must be filled first.
     */
    private val paletteIndices = mutableListOf<Int>()

    /**
     * Toggled by tapping the legend; chooses between drone name and drone id for legend labels.
     */
    private var showDroneNames = true

    private val selectedDroneNames = mutableListOf<String>()
    private val selectedGroupIds = mutableListOf<Long>()
    private var groupName: String? = null

    // 刷新图例标签的文字
    private fun refreshDroneLabels() {
        // Relabels the existing legend items in place instead of rebuilding them. It finds them by
        // the ids 1000 + index that rebuildLegend assigned, so it relies on the legend matching
        // the current droneSeries.
        var n = droneSeries.size
        if (n > 0) {
            (1..n).forEach {
                val legitTextView = findViewById<ConstraintLayout>(IdRes.signTextLevelTF)
                    .findViewById<View>(1000 + it - 1).findViewById<TextView>(IdRes.description)
                legitTextView.text = if (showDroneNames && droneSeries[it - 1].droneName.isNotBlank()) {
                    droneSeries[it - 1].droneName
                } else {
                    droneSeries[it - 1].droneId
                }
            }
        }
    }

    /**
     * Runs the CSV export as a progress task. An error from the sortie list ends with a failed
     * result and its message, and a null list ends with success and no file written.
     */
    private inner class ExportTask(val taskId: Long) : ProgressTask() {
        override fun start() {
            postProgress(context.getString(StringRes.please_wait))
            addJob {
                val sorties = AgsNet.getTftzSorties(taskId)
                if (sorties.second != null) {
                    postResult(false, sorties.second)
                    return@addJob
                }
                if (sorties.first == null) {
                    postResult(true)
                    return@addJob
                }

                // The page argument is not read by the batching loop.
                val sortieInfos = requestSortieDetail(1, sorties.first!!)

                // 导出CSV文件到外部存储根目录
                val file = File(
                    Environment.getExternalStorageDirectory(),
                    "${
                        System.currentTimeMillis().formatDateTime("yyyyMMdd-HHmm")
                    }.csv"
                )
                // writeCsv rethrows IOException after logging it, and this catch turns it into a
                // failed result.
                try {
                    writeCsv(sortieInfos, file)
                } catch (e: IOException) {
                    postResult(false)
                    return@addJob
                }

                postResult(true)
            }
        }

        private suspend fun requestSortieDetail(page: Int, sorties: List<TftzSortie>): List<SortieInfo> {
            var sortieInfos = mutableListOf<SortieInfo>()
            var remain = sorties.size
            var offst = 0
            while (remain > 0) {
                // Requests details in batches of at most 100 ids. For example, 250 sorties give
                // batches of 100, 100 and 50 at offsets 0, 100 and 200. A batch whose result is
                // null adds nothing.
                val n = if (remain > 100) 100 else remain
                val list = ArrayList<Long>()
                sorties.subList(offst, offst + n).forEach {
                    list.add(it.id)
                }
                val result = AgsNet.getSortieInfos(list)
                result.first?.let {
                    sortieInfos.addAll(it)
                }
                remain -= n
                offst += n
            }
            return sortieInfos
        }

        private fun writeCsv(
            list: List<SortieInfo>,
            file: File
        ) {
            // Rows use the unit currently stored in settings, which also picks the unit name shown
            // in both header lines.
            val area = AppSettings(context).unit
            val unitString = context.resources.getStringArray(ArrayRes.area_unit)[area]

            try {
                val writer = BufferedOutputStream(FileOutputStream(file))
                writer.write("${context.getString(StringRes.sortie_tftz_csv_title, unitString)}\n".toByteArray())
                for (sortie in list) {
                    // Columns: user name, phone, account name, scaled spray area, "start-end" time
                    // range, duration in seconds ((end - start) / 1000, so a 90500 ms sortie gives
                    // 90), drone id, address. Null names and addresses become empty fields.
                    val s = "${sortie.userName ?: ""},${sortie.userPhone},${sortie.yyAccountName ?: ""}," +
                            "${scaleArea(sortie.sprayArea, area).formatValue(1)}," +
                            "${
                                sortie.startTime.formatDateTime("yyyy/MM/dd HH:mm") + '-' + sortie.endTime.formatDateTime(
                                    "yyyy/MM/dd HH:mm"
                                )
                            }," +
                            "${(sortie.endTime - sortie.startTime) / 1000},${sortie.droneId}," +
                            "${sortie.address ?: ""}\n"
                    writer.write(s.toByteArray())
                }
                writer.write("\n".toByteArray())

                writer.write("${context.getString(StringRes.sortie_tftz_csv_total_title, unitString)}\n".toByteArray())
                // Summary line taken from vm.sprayStats in the order total area, flight time,
                // flight count, spray capacity, drone count. The export button only starts this
                // task when sprayStats is non-empty.
                val taskData =
                    "${vm.sprayStats[0]},${vm.sprayStats[3]},${vm.sprayStats[5]},${vm.sprayStats[6]},${vm.sprayStats[4]}\n"
                writer.write(taskData.toByteArray())

                writer.close()
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate, so taskName and taskId are already set while
        // the base class builds the screen.
        taskName = intent.getStringExtra("task_name") ?: ""
        taskId = intent.getLongExtra("TASKID", -1L)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.taskTitle).text = getString(StringRes.tftz_report_title, taskName)

        findViewById<TextView>(IdRes.btnTrack).setOnClickListener(this)
        findViewById<TextView>(IdRes.btnExport).setOnClickListener(this)
        findViewById<TextView>(IdRes.btnSelect).setOnClickListener(this)
        findViewById<ConstraintLayout>(IdRes.signTextLevelTF).setOnClickListener(this)

        // Creates one row per string in tftz_report, each showing "0" until statistics arrive. The
        // statistics observer writes rows 0 to 6, so the array needs at least seven entries.
        resources.getStringArray(ArrayRes.tftz_report).forEach {
            rows.add(StatRow(it, "0"))
        }
        adapter = StatRowAdapter(this, rows)
        findViewById<GridView>(IdRes.statGrid).adapter = adapter

        vm = ViewModelProvider(this)[ViewModel::class.java]
        vm.apply {
            // The ViewModel gets the task id and area unit before its first refresh, because
            // refresh and the sprayStats formatting read them.
            taskId = this@TftzReportActivity.taskId
            unit = AppSettings(this@TftzReportActivity).unit

            release()

            chartData.observe(this@TftzReportActivity) {
                applyChartData(it)
            }

            // Only rows 0 to 2 get new titles, because only they include the area unit name.
            // Flight time is formatted as a duration here, while sprayStats keeps the raw number.
            statistics.observe(this@TftzReportActivity) {
                val areaUnitStrings = resources.getStringArray(ArrayRes.area_unit)

                rows[0].title = getString(StringRes.tftz_report_total_area, areaUnitStrings[unit])
                rows[1].title = getString(StringRes.tftz_report_today_area, areaUnitStrings[unit])
                rows[2].title = getString(StringRes.tftz_report_sub_area, areaUnitStrings[unit])

                rows[0].number = scaleArea(it.sprayArea, unit).formatValue(1)
                rows[1].number = scaleArea(it.todaySprayArea, unit).formatValue(1)
                rows[2].number = scaleArea(it.subSprayArea, unit).formatValue(1)
                rows[3].number = formatDuration(it.flightTime.toLong(), false)
                rows[4].number = it.droneCount.toString()
                rows[5].number = it.flightCount.toString()
                rows[6].number = it.sprayCapacity.formatValue(1)

                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs on every chart update because the x-axis formatter copies dateLabels at call time.
     * Using granularity 1 keeps labels on whole indices, which map one-to-one to dates.
     */
    private fun setupChart() {
        findViewById<LineChart>(IdRes.lineChart).run {
            description.isEnabled = false
            legend.isEnabled = false
            setTouchEnabled(true)
            setDrawGridBackground(false)
            setDragEnabled(true)
            setScaleXEnabled(true)
            setPinchZoom(true)

            xAxis.apply {
                setDrawGridLines(true)
                position = XAxis.XAxisPosition.BOTTOM
                granularity = 1f
                valueFormatter = IndexAxisValueFormatter().apply { setValues(dateLabels.toTypedArray()) }
            }

            axisLeft.apply {
                setDrawGridLines(false)
            }
            axisRight.run {
                isEnabled = false
            }

            setDragEnabled(true)
            setScaleEnabled(true)

            setNoDataText(resources.getString(StringRes.no_data))
        }
    }

    private fun updateChart() {
        val dataSets = mutableListOf<ILineDataSet>()
        paletteIndices.clear()

        // Sorting happens before colours are chosen, so a line's colour depends on its sorted
        // position, not on the order of the map.
        if (droneSeries.size > 1) droneSeries.sortWith(KeyComparator())

        for ((i, polygon) in droneSeries.withIndex()) {
            val entries = polygon.values.mapIndexed { index, value -> Entry(index.toFloat(), value.toFloat()) }
            val dataSet = LineDataSet(entries, "data").apply {
                // Colours cycle through the 13-entry palette, so series 13 (index 13) gets
                // palette[0] again.
                val color = palette[i % palette.size]
                paletteIndices.add(color)
                setColor(color)
                lineWidth = 3f
                setDrawCircles(false)
                setValueTextSize(9f)
                setDrawValues(false)
            }
            dataSets.add(dataSet)
        }

        val lineData = LineData(dataSets)
        findViewById<LineChart>(IdRes.lineChart).run {
            setData(lineData)
            invalidate()
        }
        // 绘制图例
        rebuildLegend()
    }

    private fun rebuildLegend() {
        // 只保留第一个子View，移除后面的图例项
        while (findViewById<ConstraintLayout>(IdRes.signTextLevelTF).childCount > 1) {
            findViewById<ConstraintLayout>(IdRes.signTextLevelTF).removeViewAt(1)
        }

        val inflater = layoutInflater
        // Gives each legend item the view id 1000 + index, for example 1000, 1001 and 1002 for
        // three series. The Flow helper receives the same ids so it lays out exactly these items.
        val ids = IntArray(droneSeries.size)
        var n = droneSeries.size
        if (n > 0) {
            (1..n).forEach {
                val legitView =
                    inflater.inflate(
                        LayoutRes.item_tftz_legend,
                        findViewById<ConstraintLayout>(IdRes.signTextLevelTF),
                        false
                    )
                legitView.id = 1000 + it - 1
                ids[it - 1] = 1000 + it - 1
                // The swatch colour comes from paletteIndices, so this must run after updateChart
                // has coloured the datasets.
                legitView.findViewById<TextView>(IdRes.legitText).setBackgroundColor(paletteIndices[it - 1])
                legitView.findViewById<TextView>(IdRes.description).text =
                    if (showDroneNames && droneSeries[it - 1].droneName.isNotBlank()) {
                        droneSeries[it - 1].droneName
                    } else {
                        droneSeries[it - 1].droneId
                    }
                findViewById<ConstraintLayout>(IdRes.signTextLevelTF).addView(legitView)
            }
        }
        findViewById<Flow>(IdRes.flowLayout).referencedIds = ids
    }

    /**
     * Converts the map of drone id to chart points into index-aligned series, then rebuilds the
     * axis, the lines and the legend in that order.
     */
    private fun applyChartData(map: HashMap<String, List<Chart>>) {
        val areaUnit = AppSettings(this@TftzReportActivity).unit
        val areaUnitString = resources.getStringArray(ArrayRes.area_unit)[areaUnit]
        findViewById<TextView>(IdRes.chartTitle).text = getString(StringRes.tftz_report_chart_title, areaUnitString)

        chartDates.clear()
        dateLabels.clear()

        // Collects every distinct date from all drones so that every series shares one x axis.
        for (i in map.entries) {
            for (j in i.value) {
                if (!chartDates.contains(j.xdata)) {
                    chartDates.add(j.xdata)
                }
            }
        }
        if (chartDates.size > 1) chartDates.sortWith(LongComparator())

        for (i in chartDates) {
            dateLabels.add(i.formatDateTime("MM/dd"))
        }

        //把每台无人机的数据放到列表中
        droneSeries.clear()
        for (i in map.entries) {
            val entries = mutableListOf<Float>()

            i.value.sortedWith(ChartXComparator())

            //把每一个图日期数据做处理
            for (j in chartDates) {
                // A date where a drone has no point gets 0. For example, if drone A has points on
                // d1 and d3 and drone B on d2, the dates are [d1, d2, d3], A becomes [a1, 0, a3]
                // and B becomes [0, b2, 0].
                val point = if (i.value.any { it.xdata == j }) {
                    i.value.find { it.xdata == j }?.let { scaleArea(it.ydata, areaUnit) } ?: 0f
                } else {
                    //没有匹配到的补统一0面积
                    0f
                }
                entries.add(point)
            }

            // The name falls back to empty when the id is not in droneNames, and the legend then
            // shows the id instead.
            droneSeries.add(
                DroneSeries(
                    droneId = i.key,
                    droneName = vm.droneNames[i.key] ?: "",
                    values = entries
                )
            )
        }
        setupChart()
        updateChart()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.btnTrack -> {
                // Sends the cached totals to the track screen as one comma-joined string in
                // sprayStats order.
                startActivityWithParams(
                    TftzTrackActivity::class.java,
                    "TASKID", taskId,
                    "task_name", taskName,
                    "TASKSTATUS", vm.sprayStats.joinToString(",")
                )
            }

            IdRes.btnExport -> {
                // Export is refused while the chart has no dates or the statistics have not
                // loaded yet.
                if (dateLabels.isEmpty() || vm.sprayStats.isEmpty()) {
                    showToast(StringRes.no_data)
                    return
                }
                runTask(ExportTask(taskId))
            }

            IdRes.btnSelect -> {
                // Creates a new popup on each click. On confirm, its callback copies the chosen
                // time range and the stored selection into the ViewModel and refreshes.
                dronePopup = TftzReportSelectPopup(this@TftzReportActivity) {
                    startTime = dronePopup.startTime
                    endTime = dronePopup.endTime
                    vm.startTime = startTime
                    vm.endTime = endTime

                    if (selectedGroupIds.isNotEmpty()) {
                        vm.droneIds = selectedGroupIds.joinToString(",")
                    } else {
                        vm.droneIds = null
                    }

                    // An empty drone selection resets vm.groupIds to null, so the next refresh
                    // reloads the task's full drone list and names.
                    if (selectedDroneNames.isNotEmpty()) {
                        vm.groupIds = selectedDroneNames.joinToString(",")
                    } else {
                        vm.groupIds = null
                    }

                    vm.refresh()
                }.apply {
                    // Prefills the popup with the current range and selection. A joined drone list
                    // takes precedence over the group name.
                    startTime = this@TftzReportActivity.startTime
                    endTime = this@TftzReportActivity.endTime
                    // 显示已选择的内容
                    if (selectedDroneNames.isNotEmpty()) {
                        setContent(selectedDroneNames.joinToString(","))
                    } else {
                        if (groupName != "") {
                            setContent(groupName)
                        }
                    }
                }
                XPopup.Builder(this)
                    .atView(findViewById<LinearLayout>(IdRes.filterLayout))
                    .asCustom(dronePopup)
                    .show()
            }

            // Tapping the legend area flips between names and ids without refetching or redrawing
            // the chart.
            IdRes.signTextLevelTF -> {
                showDroneNames = !showDroneNames
                refreshDroneLabels()
            }
        }
    }

    /**
     * Merges the filter screen's result into the local selection lists. It calls dronePopup, so
     * the select popup must have been created at least once before a result with content arrives.
     */
    fun openFilter() {
        startActivityForResultWithParams(
            TftzReportFilterActivity::class.java,
            101,
            "TASKID", taskId
        ) {
            val droneList = it?.getStringExtra("extra_drone_id")
            val groupIdList = it?.getStringExtra("extra_group_id")

            // Both lists are cleared first, so a result with empty or missing extras leaves
            // nothing selected.
            selectedDroneNames.clear()
            selectedGroupIds.clear()

            if (droneList != null) {
                if (droneList != "") {
                    droneList.split(",")?.forEach {
                        selectedDroneNames.add(it)
                    }
                    dronePopup.setContentName(droneList)
                }
            }

            if (groupIdList != null) {
                if (groupIdList != "") {
                    // Each group id must parse as a Long; a non-numeric entry throws
                    // NumberFormatException.
                    groupIdList.split(",")?.forEach {
                        selectedGroupIds.add(it.toLong())
                    }
                    groupName = it?.getStringExtra("extra_group_name")
                    dronePopup.setContentName(groupName ?: "")
                }
            }
        }
    }

    /**
     * Only clears the local selection. The ViewModel keeps its current id filters until the next
     * confirm in the popup.
     */
    fun clearSelection() {
        selectedDroneNames.clear()
        selectedGroupIds.clear()
        groupName = null
    }

}
