/*
 * Lists log records by merging the .dat files in the app's external "log" directory with log
 * records that the drone reports, and lets the user download, share, upload, select and delete
 * them. The fragment wires its buttons and a toolbar view, then asks LogViewModel to scan local
 * files. When versionLive reports a modern version, it also asks LogViewModel to listen for device
 * records. Both paths write into one entries list, which the view model posts through LiveData to
 * the adapter. Row buttons call back into the fragment, which runs drone download tasks or uploads
 * through AgsNet.
 */
package com.ixdenix.ags.view.fragment.settings

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.ToolbarBaseActivity
import app.geo.AppInfoUtil
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import app.transfer.LogDownloadTask
import app.transfer.LogFileDownloadTask
import app.viewmodel.AppModel
import app.widget.BaseListAdapter
import callback.BaseFragment
import com.ixdenix.ags.view.dialog.TextDialog
import device.protocol.DeviceInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import ui.FormatUtils
import viewmodel.BaseAndroidViewModel

/**
 * 日志列表页：日志的下载、分享、上传与删除。
 */
class LogFragment : BaseFragment(R.layout.fragment_log), View.OnClickListener {

    /** 单条日志记录。 */
    class LogEntry(
        /** 是否选中。 */
        var checked: Boolean,
        /** 设备端日志编号；<0 表示没有设备端记录（不显示下载按钮）。 */
        var count: Int,
        /** 本地是否有 .dat 文件（可选中、分享、上传）。 */
        var selectable: Boolean,
        /** 文件名（不带后缀）。 */
        val fileName: String,
    )

    private lateinit var adapter: LogAdapter
    private lateinit var viewModel: LogViewModel

    private var pendingDownload = 0
    private var loading = false
    /**
     * Set inside the toolbar callback in initViews and read in onDestroyView to remove the same
     * view again.
     */
    private lateinit var attachedView: View

    override fun initViews() {
        viewModel = ViewModelProvider(this).get(LogViewModel::class.java)
        view!!.findViewById<TextView>(R.id.download_log).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.export_defect_log).setOnClickListener(this)

        (activity as ToolbarBaseActivity).addToolbarView(R.layout.layout_operation_log) {
            it.findViewById<View>(R.id.btn_select).setOnClickListener(this)
            it.findViewById<View>(R.id.btn_delete).setOnClickListener(this)
            attachedView = it
        }

        adapter = LogAdapter(requireContext())
        view!!.findViewById<ListView>(R.id.log_view).adapter = adapter

        // 触发本地日志扫描（首次会扫描 externalFilesDir/log/*.dat）。
        viewModel.loadLogFiles()

        observe(viewModel.getLogs()) { list -> adapter.setItems(list) }
        // On a modern version the device download buttons are hidden and device records are
        // streamed into the list instead. startListening ignores repeat calls, so a re-emitted
        // version value does not register twice.
        observe(AppModel.INSTANCE.versionLive) { r ->
            val checkVersion = r.isModernVersion
            loading = checkVersion
            if (loading) {
                view!!.findViewById<LinearLayout>(R.id.download_list).visibility = View.GONE
                viewModel.startListening()
            } else {
                view!!.findViewById<LinearLayout>(R.id.download_list).visibility = View.VISIBLE
            }
        }
    }

    override fun onUploadResult(success: Boolean, msg: String) {
        // The rescan must be forced, because loadLogFiles returns early after its first scan.
        if (success) viewModel.loadLogFiles(true)
    }

    override fun onDestroyView() {
        (activity as ToolbarBaseActivity).removeViewOnToolbar(attachedView)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.download_log || v?.id == R.id.export_defect_log) {
            AppModel.getDrone()?.let {
                // The flag is true only for the defect-log export button; with no drone, neither
                // button does anything.
                runTask(LogDownloadTask(it, v!!.id == R.id.export_defect_log))
            }
            return
        }
        if (v?.id == R.id.btn_delete) {
            // Positions of checked rows in the adapter's list are applied to the view model's
            // entries, so both lists must be in the same order.
            val indies = ArrayList<Int>()
            adapter.items.forEachIndexed { index, entry -> if (entry.checked) indies.add(index) }
            // Descending order stops removeAt from shifting rows still to be deleted: checked
            // positions 1 and 3 are removed as 3 then 1, whereas removing 1 first would move old
            // row 3 to position 2.
            indies.sortDescending()
            viewModel.deleteEntries(indies)
            return
        }
        if (v?.id == R.id.btn_select) {
            // If every row is already checked, all selectable rows are cleared; otherwise they are
            // all checked. Rows without a local file are never changed.
            val checkAll = !allItemsSelected()
            adapter.items.forEach { entry -> if (entry.selectable) entry.checked = checkAll }
            adapter.notifyDataSetInvalidated()
            return
        }
    }

    private fun showDownloadConfirm(logName: String, count: Int) {
        TextDialog(
            requireContext(), getString(R.string.log_download_confirm, logName)
        ).setCancelable(false).setOnOk {
            AppModel.getDrone()?.let {
                pendingDownload = 1
                runTask(LogFileDownloadTask(it, count, logName + ".dat"))
            }
        }.show()
    }

    private fun allItemsSelected(): Boolean {
        // Checks every row, including rows without a local file whose checkbox is hidden.
        for (e in adapter.items) if (!e.checked) return false
        return true
    }

    private fun shareLogFile(logName: String) {
        val file = File(requireContext().getExternalFilesDir("log"), logName + ".dat")
        // The authority must match a FileProvider declared for this package, or no share URI can
        // be built for the file.
        val authority = "${requireContext().packageName}.fileprovider"
        AppInfoUtil.shareFile(context, authority, file.absolutePath, getString(R.string.str_share))
    }

    private fun uploadFile(logName: String) {
        val file = File(requireContext().getExternalFilesDir("log"), logName + ".dat")
        val tokens = logName.split("-")
        // A name with three dash-separated parts, as built by logName, takes its time from the
        // third part; any other split takes it from the second. The first part is always the first
        // upload argument.
        val token = if (tokens.size == 3) 2 else 1
        // Locale.US makes the digit pattern parse the same on any device locale. A null result
        // falls back to the current time.
        val time = SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(tokens[token])?.time
            ?: System.currentTimeMillis()
        launchTask {
            val msg = AgsNet.uploadFile(tokens[0], time, file)
            if (msg != null) showUploadResult(msg) else showError(R.string.upload_error)
        }
    }

    private inner class LogAdapter(context: Context) :
        BaseListAdapter<LogEntry, LogViewHolder>(context, R.layout.list_item_log, emptyList()) {

        override fun createViewHolder(view: View): LogViewHolder {
            return LogViewHolder(view)
        }

        override fun bindView(item: LogEntry, position: Int, holder: LogViewHolder) {
            holder.nameView.text = item.fileName
            holder.checkBox.visibility = if (item.selectable) View.VISIBLE else View.INVISIBLE
            // The listener is replaced before isChecked is set. Otherwise, on a recycled row, the
            // old listener, still bound to a previous entry, would overwrite that entry's checked
            // state.
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.checked = isChecked
            }
            holder.checkBox.isChecked = item.checked
            // Download is offered only for entries with a device record; share and upload only for
            // entries with a local file.
            holder.downloadButton.visibility = if (item.count >= 0) View.VISIBLE else View.GONE
            holder.shareButton.visibility = if (item.selectable) View.VISIBLE else View.GONE
            holder.uploadButton.visibility = if (item.selectable) View.VISIBLE else View.GONE
            holder.fileName = item.fileName
            // Holds the device log number, not the list position; the download click passes it on
            // to the confirmation.
            holder.position = item.count
        }
    }

    inner class LogViewHolder(view: View) : View.OnClickListener {
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        val nameView: TextView = view.findViewById(R.id.name)
        val downloadButton: ImageView = view.findViewById(R.id.invade_download)
        val shareButton: ImageView = view.findViewById(R.id.invade_share)
        val uploadButton: ImageView = view.findViewById(R.id.invade_update)
        var fileName = ""
        /**
         * Stays -1 until bound, and the download click is ignored while it is negative.
         */
        var position = -1

        init {
            view.findViewById<ImageView>(R.id.invade_update).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.invade_share).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.invade_download).setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.invade_update -> {
                    uploadFile(fileName)
                }
                R.id.invade_share -> {
                    shareLogFile(fileName)
                }
                R.id.invade_download -> {
                    if (position >= 0) showDownloadConfirm(fileName, position)
                }
            }
        }
    }

    /** 日志列表数据：扫描 externalFilesDir/log 目录，并合并设备上报的日志信息。 */
    class LogViewModel(app: Application) : BaseAndroidViewModel(app) {

        private val logs = MutableLiveData<List<LogEntry>>()

        /**
         * The single list that both the file scan and device records write into. It is re-sorted
         * with DEFAULT_COMPARATOR after each insertion, and the same instance is posted each time.
         */
        private val entries = ArrayList<LogEntry>()

        private var scanned = false
        /**
         * Set when the device listener is registered and never cleared in this class, so
         * startListening registers at most once per view model.
         */
        private var uploading = false

        private val uploadListener: (Any) -> Unit = { event ->
            if (event is DeviceInfo) {
                // The record whose index equals width ends the stream, so the listener removes
                // itself, but that record is still merged below.
                if (event.index == event.width) {
                    unregisterListener()
                }
                updateEntry(event)
            }
        }

        override fun onCleared() {
            super.onCleared()
            unregisterListener()
        }

        private fun unregisterListener() {
            AppModel.getDrone()?.removeDataListener(uploadListener)
        }

        private fun logName(info: DeviceInfo): String {
            // Builds label-depth-time with a twelve-digit time, the three-part form that
            // parseFileName and uploadFile expect.
            return "${info.label}-${info.depth}-${FormatUtils.formatTime(info.timestampMs, "yyyyMMddHHmm")}"
        }

        private fun addEntry(entry: LogEntry) {
            // Matching by name merges a local file into an existing device record, which becomes
            // selectable instead of being listed twice.
            val existing = entries.firstOrNull { it.fileName == entry.fileName }
            if (existing == null) {
                entries.add(entry)
                entries.sortWith(DEFAULT_COMPARATOR)
            } else {
                existing.selectable = true
            }
        }

        /** 设备上报的日志信息：新记录加入列表，已有记录补上编号。 */
        private fun updateEntry(info: DeviceInfo) {
            val name = logName(info)
            val existing = entries.firstOrNull { it.fileName == name }
            if (existing == null) {
                // A device-only entry starts unchecked and not selectable, and takes the reported
                // index as its number so the download button appears.
                entries.add(LogEntry(false, info.index, false, name))
                entries.sortWith(DEFAULT_COMPARATOR)
            } else if (existing.count < 0) {
                existing.count = info.index
            }
            logs.postValue(entries)
        }

        fun loadLogFiles(force: Boolean = false) {
            if (!force && scanned) return
            // Set before the directory check, so a missing directory also counts as scanned until
            // a forced call.
            scanned = true

            val dir = getApplication<Application>().getExternalFilesDir("log")
            if (dir == null || !dir.exists()) return
            // Matches .dat in any case. list returns null when the directory cannot be read, which
            // the safe call below skips.
            val dataFiles = dir.list { _, name -> name.endsWith(".dat", true) }

            dataFiles?.forEach { fileName ->
                val point = fileName.lastIndexOf('.')
                // The name is cut at the last dot, so a.b.dat yields a.b. Local files start
                // unchecked, selectable and with count -1.
                addEntry(LogEntry(false, -1, true, fileName.substring(0, point)))
            }
            entries.sortWith(DEFAULT_COMPARATOR)
            logs.postValue(entries)
        }

        fun deleteEntries(indies: List<Int>) {
            val dir = getApplication<Application>().getExternalFilesDir("log")
            indies.forEach { index ->
                val entry = entries[index]
                // Rows that are checked but not selectable are left untouched, and their files are
                // not deleted.
                if (entry.selectable) {
                    File(dir, entry.fileName + ".dat").delete()
                    // A row whose count is zero or above stays in the list as download-only; any
                    // other selected row is removed.
                    if (entry.count >= 0) {
                        entry.selectable = false
                        entry.checked = false
                    } else {
                        entries.removeAt(index)
                    }
                }
            }
            logs.postValue(entries)
        }

        fun getLogs() = logs

        fun startListening() {
            if (uploading) return

            val m = AppModel.INSTANCE
            // Registers only when a drone is present; otherwise uploading stays false and a later
            // call can try again.
            AppModel.getDrone()?.let {
                uploading = true
                it.addDataListener(uploadListener)
                it.setStatus(4)
            }
        }

        companion object {

            /**
             * Returns the time part plus, for names with more than two parts, the middle number:
             * x-5-100 gives 100 and 5, and x-100 gives 100 and 0. A name with no dash, or with
             * non-numeric parts, makes the indexing, toLong or toInt throw.
             */
            private fun parseFileName(logName: String): Pair<Long, Int> {
                val items = logName.split("-")
                val token = if (items.size > 2) 2 else 1
                val timeStamp = items[token].toLong()
                val pendingDownload = if (items.size > 2) items[token - 1].toInt() else 0
                return timeStamp to pendingDownload
            }

            /**
             * Sorts newer times first and, on equal times, the larger middle number first: for o1
             * x-2-100 and o2 x-5-100, count2 - count1 is 3, so x-5-100 comes first.
             */
            private val DEFAULT_COMPARATOR = Comparator<LogEntry> { o1, o2 ->
                val (time1, count1) = parseFileName(o1.fileName)
                val (time2, count2) = parseFileName(o2.fileName)
                when {
                    time1 > time2 -> -1
                    time1 < time2 -> 1
                    else -> count2 - count1
                }
            }
        }

    }
}
