/*
 * Keeps one sortie's flight record in a text file named "droneId-sortieIndex" under the app's
 * "sortie" external files directory. Each line is one record: an "I" header, "P" track nodes, "S"
 * summaries or a "BK:" break record. One constructor creates the file with its header, or reloads
 * it when it already exists. The other constructor reloads a given file. Loading fills the fields
 * and track, then reopens the file for appending, so writeTrack and writeBreak add to it. toSortie
 * builds the model object from the loaded values.
 */
package app.device

import android.content.Context
import app.geo.MappedLogWriter
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.TrackNode
import device.protocol.BkRecord
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.concurrent.ConcurrentLinkedQueue

class SortieCache {
    var droneId = ""
    var sortieIndex = 0
    var distance = 0f
    var altitude = 0f
    var maxSpeed = 0f
    var maxHeight = 0f
    var userId = 0L
    var planId = 0L
    var localPlanId = 0L
    var localBlockId = 0L
    var startTime = 0L
    var endTime = 0L
    var count = 0

    val context: Context
    /**
     * Stays null until a file is created or loaded; while it is null, writeBreak and writeTrack
     * write nothing.
     */
    private var writer: OutputStreamWriter? = null
    /**
     * Only loadFile adds nodes; writeTrack writes nodes to the file but not to this list.
     */
    var track = mutableListOf<TrackNode>()
    var breakRecord: BkRecord? = null

    /**
     * When the file already exists, the header values come from it and the passed ones are not
     * used.
     */
    constructor(context: Context, droneId: String, sortieIndex: Int, distance : Float, altitude: Float,
                userId: Long, startTime: Long, planId : Long, localPlanId : Long, endTime: Long, localBlockId: Long) {
        this.context = context.applicationContext

        this.droneId = droneId
        this.sortieIndex = sortieIndex

        this.writeHeader(distance, altitude, userId, startTime, planId, localPlanId, endTime, localBlockId)
    }

    constructor(context: Context, file: File) {
        this.context = context.applicationContext
        this.loadFile(file)
    }

    private fun writeHeader(distance : Float, altitude: Float, userId: Long, startTime: Long,
                            planId : Long, localPlanId : Long, endTime: Long, localBlockId: Long) {
        // For example, drone "A7" and sortie 3 give "A7-3"; loadFile splits the name at "-" to
        // recover both.
        val name = "$droneId-$sortieIndex"
        val file = File(context.getExternalFilesDir("sortie"), name)
        try {
            if (file.exists()) {
                loadFile(file)
            } else {
                writer = OutputStreamWriter(file.outputStream(), Charsets.UTF_8)
                writer!!.write("I,$distance,$altitude,$userId,$startTime,$planId,$localPlanId,$endTime,$localBlockId\n")
                this.distance = distance
                this.altitude = altitude
                this.userId = userId
                this.startTime = startTime
                this.planId = planId
                this.localPlanId = localPlanId
                this.endTime = endTime
                this.localBlockId = localBlockId
                System.currentTimeMillis()
            }
        }catch(e : Exception) {
            MappedLogWriter.writeLog("cannot open cache: $name")
            e.printStackTrace()
        }
    }

    private fun parseNode(list: List<String>): TrackNode {
        // Index 0 holds the "P" tag, so fields start at 1; field 17 equal to 1 means true; field
        // 18 is optional and defaults to 0.
        return TrackNode(list[1].toLong(), list[2].toDouble(), list[3].toDouble(), list[4].toFloat(), list[5].toFloat(),
            list[6].toFloat(), list[7].toFloat(), list[8].toFloat(), list[9].toFloat(), list[10].toFloat(), list[11].toInt(),
            list[12].toFloat(), list[13].toFloat(), list[14].toFloat(), list[15].toInt(), list[16].toInt(),
            list[17].toInt() == 1, if (list.size > 18) list[18].toInt() else 0)
    }

    fun writeBreak(r: BkRecord?) {
        r?.let {
            var s = it.toString() + "\n"
            // The record's own text begins with "BK:", the prefix loadFile recognises.
            writer?.write(s)
            writer?.flush()
            MappedLogWriter.writeLog("write break:$s")
        }
    }

    fun writeTrack(points : ConcurrentLinkedQueue<TrackNode>, maxSpeed : Float, maxHeight : Float, count : Int) {
        // Drains the queue: each polled node becomes a "P" line and the queue ends empty, followed
        // by one "S" summary line and a flush.
        while(true) {
            val n = points.poll() ?: break
            writer?.write("P," + n.toString() + "\n")
        }
        writer?.write("S,$maxSpeed,$maxHeight,$count\n")
        writer?.flush()
    }

    fun toSortie() : Sortie? {
        val n = track.size
        if (n < 1) return null

        val list = ArrayList<String>()
        track.forEach { node -> list += node.toString() }

        // Subtraction happens before the conversion, e.g. timestamps 1000 and 7500 give 6500,
        // which becomes 6 seconds; anything under 5 seconds yields no sortie.
        val duration = (track.last().timestamp - track.first().timestamp).toInt() / 1000
        if (duration < 5) return null

        // The model's Sortie: the height flown as its width field, the last node's area and dose
        // as the sortie's, the distance as its total area field, the center count as its version.
        val s = Sortie(
            droneId, sortieIndex, altitude, 0, track.last().dose, track.last().area, list, null, null, 0,
            duration, distance, if (count > 0) count.toString() else ""
        )
        s.endTime = endTime
        s.startTime = startTime
        s.planId = planId
        s.localPlanId = localPlanId
        s.localBlockId = localBlockId
        s.userId = userId
        if (breakRecord != null)
            s.additional = breakRecord.toString()
        return s
    }

    fun loadFile(file: File) {
        val nameSegment = file.name.split("-")
        droneId = nameSegment[0]
        sortieIndex = nameSegment[1].toInt()
        file.lastModified()
        val reader = InputStreamReader(file.inputStream(), Charsets.UTF_8)
        reader.forEachLine {
            val sList = it.split(",")
            // "I" overwrites the header fields, and each "S" line raises maxSpeed and maxHeight
            // only when its value is larger. count comes from the last "S" line read, or 0 when
            // that line has no fourth field.
            when(sList[0]) {
                "I" -> {
                    distance = sList[1].toFloat()
                    altitude = sList[2].toFloat()
                    userId = sList[3].toLong()
                    startTime = sList[4].toLong()
                    planId = sList[5].toLong()
                    localPlanId = sList[6].toLong()
                    endTime = sList[7].toLong()
                    localBlockId = sList[8].toLong()
                }
                "P" -> {
                    val node = parseNode(sList)
                    track.add(node)
                }
                "S" -> {
                    val maxSpeedNew = sList[1].toFloat()
                    val maxHeightNew = sList[2].toFloat()
                    if (maxSpeed < maxSpeedNew) maxSpeed = maxSpeedNew
                    if (maxHeight < maxHeightNew) maxHeight = maxHeightNew
                    count = if (sList.size > 3) sList[3].toInt() else 0
                }
            }

            // Checked separately from the comma split, because a break line starts with "BK:"; the
            // text after that colon is split at commas for the record.
            val segment = it.split(":")
            if (segment.isNotEmpty() && segment[0] == "BK") {
                breakRecord = BkRecord.parse(segment[1].split(",").toTypedArray())
                MappedLogWriter.writeLog("load break:$breakRecord")
            }
        }
        reader.close()
        // Append mode keeps the loaded lines, and new writes extend the file.
        writer = OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8)
    }
}
