/*
 * Saves and restores a drone's parameter set as a three-line text file holding the TrackList
 * ranges, the PID ranges and a float pair. Ranges are written as start:end pieces joined by
 * commas, and the pair is written y first, then x. DownloadParamTask chains three device reads
 * through one data listener under a 10-second timeout, then writes the file. UploadParamTask
 * parses the same three lines, sends them to the device and waits for one state callback.
 */
package com.ixdenix.ags.viewmodel.task

import app.viewmodel.DroneObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import device.protocol.PointF2
import device.protocol.ScanLine
import device.protocol.SegmentList
import device.protocol.TrackList
import com.ixdenix.ags.R.string as Strings
import viewmodel.ProgressTask
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

object ParamTool {

    // 6:10,3211:3230,9981:10000 数组转换成字符串
    private fun joinParams(params: List<ScanLine>): String {
        // params must be non-empty, or params[0] throws. For example, ScanLine(6,10) and
        // ScanLine(3211,3230) give "6:10,3211:3230".
        val sb = StringBuilder()
        sb.append(params[0].let { formatLocation(it) })
        for (i in 1 until params.size) {
            sb.append(",").append(params[i].let { formatLocation(it) })
        }
        return sb.toString()
    }

    private fun formatLocation(l: ScanLine): String {
        return l.start.toString() + ":" + l.end
    }

    // 字符串转换成数组
    private fun parseParams(str: String): List<ScanLine>? {
        // Any bad piece, such as a missing colon or a non-integer, makes the whole parse return
        // null rather than a partial list. "6:10,9981:10000" yields two ScanLines, while an empty
        // string fails on toInt. Text after a second colon is ignored.
        return try {
            val params = arrayListOf<ScanLine>()
            for (v in str.split(",")) {
                val x = v.split(":")
                params.add(ScanLine(x[0].toInt(), x[1].toInt()))
            }
            params
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The first field goes to pointY and the second to pointX, so "1.5,2.5" gives pointY 1.5 and
     * pointX 2.5, matching the order joinPoint writes.
     */
    private fun parsePoint(str: String): PointF2? {
        return try {
            val x = str.split(",")
            val p = PointF2()
            p.pointY = x[0].toFloat()
            p.pointX = x[1].toFloat()
            p
        } catch (e: Throwable) {
            null
        }
    }

    private fun joinPoint(p: PointF2): String {
        return "${p.pointY},${p.pointX}" // 要反过来返回
    }

    fun saveParams(params: List<ScanLine>, file: File) {
        // Write errors are not caught here and propagate to the caller.
        val writer = BufferedWriter(FileWriter(file))
        writer.write(joinParams(params))
        writer.flush()
        writer.close()
    }

    // 从文件恢复数据
    fun loadParams(file: File): List<ScanLine> {
        // Only the first line is read, so this restores a single range list. An empty file or a
        // malformed line ends in an exception from the non-null assertion.
        val reader = BufferedReader(FileReader(file))
        val text = reader.readLine()
        return parseParams(text)!!
    }

    class DownloadParamTask(val device: DroneObject, private val file: File) :
        ProgressTask() {

        /**
         * These are filled in one by one by callback, and writeParamFile needs all three to be
         * non-null.
         */
        private var aptype: TrackList? = null
        private var pid: SegmentList? = null
        private var point: PointF2? = null

        /**
         * Each reply triggers the next request: a TrackList asks for the PID values, a SegmentList
         * asks for the float pair, and the PointF2 completes the set.
         */
        private val callback: (Any) -> Unit = { p ->
            when (p) {
                is TrackList -> {
                    aptype = p
                    device.readPid()
                }
                is SegmentList -> {
                    pid = p
                    device.readPair()
                }
                is PointF2 -> {
                    point = p
                    writeParamFile()
                    // cancelJobs, overridden below, also unregisters this listener, so later
                    // replies are ignored.
                    cancelJobs()
                }
            }
        }

        private fun writeParamFile() {
            try {
                val writer = BufferedWriter(FileWriter(file))

                // The line order here (TrackList, PID list, pair) is the order UploadParamTask
                // reads back.
                writer.write(joinParams(aptype!!.records))
                writer.newLine()

                writer.write(joinParams(pid!!.records))
                writer.newLine()

                writer.write(joinPoint(point!!))
                writer.newLine()

                writer.flush()
                writer.close()

                postResult(true, context.getString(Strings.ver_param_saved))
            } catch (e: IOException) {
                e.printStackTrace()
                postResult(false, context.getString(Strings.ver_param_save_failed))
            }
        }

        override fun cancelJobs() {
            super.cancelJobs()
            // Removing the listener here ends it on both the completion path and the timeout path.
            device.removeDataListener(callback)
        }

        override fun start() {
            postProgress(context.getString(Strings.ver_param_downloading))

            // The listener is registered before readParamsAgain so no reply is missed.
            device.addDataListener(callback)
            device.readParamsAgain()

            // If the pair has not arrived within 10 s, listening stops and a download failure is
            // posted.
            addJob(Dispatchers.IO) {
                delay(10000)
                cancelJobs()
                postResult(false, context.getString(Strings.ver_param_download_failed))
            }
        }
    }

    class UploadParamTask(private val device: DroneObject, private val file: File) :
        ProgressTask() {

        /**
         * The callback removes itself on the first state report, so each registration posts only
         * one result.
         */
        private val callback: (Boolean) -> Unit = { success ->
            device.removeStateListener(callback)
            val id = if (success) Strings.ver_param_upload_success
            else Strings.ver_param_upload_failed
            postResult(success, context.getString(id))
        }

        override fun start() {
            // Any exception while reading, including a missing line, reports a read failure before
            // anything is sent.
            val (appParams, pidParams, pair) = try {
                val reader = BufferedReader(FileReader(file))
                var text = reader.readLine()
                val appParams = parseParams(text)

                text = reader.readLine()
                val pidParams = parseParams(text)

                text = reader.readLine()
                val pair = parsePoint(text)
                reader.close()
                Triple(appParams, pidParams, pair)
            } catch (e: Exception) {
                e.printStackTrace()
                return postResult(false, context.getString(Strings.ver_param_read_failed))
            }
            // A line that parsed to null also aborts before any device call.
            if (appParams == null || pidParams == null || pair == null) {
                return postResult(false, context.getString(Strings.ver_param_read_failed))
            }
            postProgress(context.getString(Strings.ver_param_uploading))

            // 发送参数到飞机端
            device.sendPair(pair.pointX, pair.pointY)
            // After sendPair, each entry of the first line goes to setOutput and each entry of the
            // second line goes to setPair, in file order.
            applyEntries(appParams)
            applyExtraEntries(pidParams)

            // The state listener is added only after all values are sent, and its first callback
            // completes the task.
            device.addStateListener(callback)
        }

        private fun applyEntries(entries: List<ScanLine>) {
            for (e in entries) {
                device.setOutput(e.start, e.end)
            }
        }

        private fun applyExtraEntries(entries: List<ScanLine>) {
            for (e in entries) {
                device.setPair(e.start, e.end)
            }
        }
    }
}
