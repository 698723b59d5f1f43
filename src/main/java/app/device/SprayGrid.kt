/*
 * Compares a grid of geometry points against a drone track and turns the outcome into colors.
 * calculateDiffGraph projects each point to pixels, works out the cell size from the point
 * spacing, and puts graph values and track values into the same cell keys. It then hands back, on
 * the main thread, each point's track value as a percentage of its graph value. The min and
 * cell-size fields carry the grid between these steps, so gridKey is only valid once they are set.
 * The color methods then overwrite each property with a color.
 */
package app.device

import android.graphics.Color
import android.util.Log
import app.geo.CoordTransform
import geom.primitive.ScreenPoint
import com.ixdenix.ags.model.DroneInfo
import com.ixdenix.ags.repo.net.model.MFGeometry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.floor
import ui.FormatUtils

class SprayGrid {
    private var minX = 0.0
    private var minY = 0.0
    private var cellWidth = 0.0
    private var cellHeight = 0.0
    private val projection = CoordTransform.PixelProjector()

    /**
     * Maps a pixel to its cell. With minX -1 and cellWidth 2, x 12 gives floor(13 / 2) = 6.
     */
    private fun gridKey(x: Double, y: Double): String {
        val px = floor((x - minX) / cellWidth).toInt()
        val py = floor((y - minY) / cellHeight).toInt()
        return formatKey(px, py)
    }

    private fun formatKey(x: Int, y: Int): String {
        return "$x,$y"
    }

    /**
     * Expects coordinates already shifted and scaled to cell units. It only raises cells that
     * already exist, so track points outside every graph cell are dropped and each cell keeps its
     * largest value.
     */
    private fun updateMax(map: MutableMap<String, Int>, x: Double, y: Double, value: Int) {
        val px = floor(x).toInt()
        val py = floor(y).toInt()
        val key = formatKey(px, py)
        val max = map[key]
        if (max != null && max < value) {
            map[key] = value
        }
    }

    fun calculateDiffGraph(
        graph: List<MFGeometry>,
        track: List<DroneInfo>,
        speed: Float,
        complete: (List<MFGeometry>, Double, Double) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            val pointList = ArrayList<ScreenPoint>()
            // Starts at zero, so the minimum only drops below it when a projected coordinate is
            // negative.
            minX = 0.0
            minY = 0.0
            val setX = LinkedHashSet<String>()
            val setY = LinkedHashSet<String>()
            for (g in graph) {
                val point = projection.toPixelFromDegrees(g.lat, g.lng)
                pointList.add(point)
                // Rounding to 7 decimals merges near-equal coordinates, so the set holds distinct
                // grid columns and rows.
                setX.add(FormatUtils.formatDouble(point.x, 7))
                setY.add(FormatUtils.formatDouble(point.y, 7))
                if (point.x < minX) {
                    minX = point.x
                }
                if (point.y < minY) {
                    minY = point.y
                }
            }
            val xList = ArrayList<Double>()
            for (value in setX) {
                xList.add(value.toDouble())
            }
            xList.sort()
            // The gap between the two smallest distinct values becomes the cell size. A single
            // column falls back to 1.0.
            cellWidth = if (xList.size > 1) {
                xList[1] - xList[0]
            } else {
                1.0
            }
            xList.clear()
            for (value in setY) {
                xList.add(value.toDouble())
            }
            xList.sort()
            cellHeight = if (xList.size > 1) {
                xList[1] - xList[0]
            } else {
                1.0
            }
            // Shifting by half a cell puts each point in the middle of its cell, so small track
            // offsets still land in the same key.
            minX -= cellWidth / 2
            minY -= cellHeight / 2
            //======生成实际图形
            val pGraph = LinkedHashMap<String, Int>()
            run {
                var index = 0
                for (p in pointList) {
                    // pointList follows graph's order, so index pairs each point with its
                    // geometry. Points sharing a cell keep the last property.
                    pGraph[gridKey(p.x, p.y)] = graph[index].property
                    index++
                }
            }

            val pTrack = LinkedHashMap<String, Int>()

            for (entry in pGraph) {
                // -1 marks a graph cell that no track point has reached yet.
                pTrack[entry.key] = -1
            }

            for (info in track) {
                if (info.xspeed > 0 && info.flowSpeed > 0) {
                    val action =
                        info.flowSpeed * 1000 / 60 / info.xspeed / speed * 666.6667
                    // For flowSpeed 2, xspeed 5 and speed 4, action is about 1111.1, and 111 is
                    // stored.
                    if (action > 0.1) {
                        val point = projection.toPixelFromDegrees(info.lat, info.lng)
                        val lissX = (point.x - minX) / cellWidth
                        val lissY = (point.y - minY) / cellHeight
                        updateMax(
                            pTrack,
                            lissX,
                            lissY,
                            (action / 10).toInt()
                        )
                    }
                }
            }
            //======计算差值图
            var index = 0
            val result = ArrayList<MFGeometry>()
            for (p in pointList) {
                val key = gridKey(p.x, p.y)
                val trackValue = pTrack[key]
                // Cells still at -1 get no result entry. A stored 0 still counts, because 0 is
                // greater than -1.
                if (trackValue != null && trackValue >= 0) {
                    val graphValue = graph[index]
                    Log.d("mfdebug", "mf: $trackValue")
                    // Integer percentage: 111 against a property of 100 gives 111. Each graph
                    // property must be nonzero here, because integer division by zero throws.
                    val value = trackValue * 100 / graphValue.property
                    result.add(MFGeometry(graphValue.id, value, graphValue.lat, graphValue.lng))
                }
                index++
            }
            withContext(Dispatchers.Main) {
                complete(result, cellWidth, cellHeight)
            }
        }
    }

    fun colorByProperty(graph: List<MFGeometry>) {
        for (i in graph) {
            // The checks run from the highest bound down and each bound is exclusive, so 100 falls
            // in the band above 90.
            i.property = when {
                i.property > 150 -> Color.argb(80, 255, 0, 0)
                i.property > 120 -> Color.argb(80, 128, 0, 0)
                i.property > 110 -> Color.argb(80, 255, 255, 0)
                i.property > 90 -> Color.argb(80, 0, 255, 0)
                i.property > 80 -> Color.argb(80, 0, 255, 255)
                i.property > 50 -> Color.argb(80, 0, 0, 128)
                else -> Color.argb(80, 0, 0, 255)
            }
        }
    }

    fun colorCoarse(graph: List<MFGeometry>) {
        for (i in graph) {
            val color = when {
                i.property > 90 -> Color.argb(80, 255, 0, 0)
                i.property > 70 -> Color.argb(80, 255, 255, 0)
                i.property > 50 -> Color.argb(80, 0, 255, 0)
                else -> 0
            }
            i.property = color
        }
    }
}
