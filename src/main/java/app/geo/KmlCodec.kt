/*
 * Reads and writes KML placemarks that are either polygons ("block") or line tracks ("track").
 * Parsing enters at parseFile, which reads a plain KML file or the first .kml entry of a KMZ zip
 * and streams it through parseDocument. parseDocument is a tag state machine kept in state; it
 * routes coordinates text into coords or rings, and flushPlacemark turns them into a Placemark on
 * each Polygon or LineString end tag. Writing goes through saveKml, which nests the placemarks in
 * kml and Document elements. Parser fields persist on the instance, so placemarks keep growing
 * across successive parseFile calls.
 */
package app.geo

import android.util.Xml
import app.geo.CoordTransform.LatLngAlt
import ui.format
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer

class KmlCodec {
  /**
   * For "block", data is a List<List<LatLngAlt>> with the outer ring first and holes after it. For
   * "track", it is a List<LatLngAlt>. saveKml casts data according to type.
   */
  class Placemark(val name: String, val type: String, val data: Any)

  /**
   * Holds the outer ring or track points until the enclosing element ends. While it is null,
   * flushPlacemark adds nothing.
   */
  private var coords: List<LatLngAlt>? = null
  // parser state: 0 outside, 1 in Polygon, 10 in outerBoundaryIs, 11 in its LinearRing,
  // 20 in innerBoundaryIs, 21 in its LinearRing, 100 in LineString
  private var state = 0
  val placemarks = mutableListOf<Placemark>()
  /**
   * Every name element overwrites this, including the Document's own name. flushPlacemark never
   * clears it.
   */
  private var currentName: String = ""
  /**
   * Collects inner rings seen in state 21. flushPlacemark empties it every time it runs.
   */
  private val rings = mutableListOf<List<LatLngAlt>>()

  private fun addRingCoordinates(c: String) {
    rings.add(parseCoordinates(c, true))
  }

  private fun writeElement(serializer: XmlSerializer, name: String, c: (XmlSerializer) -> Unit) {
    serializer.startTag(null, name)
    c(serializer)
    serializer.endTag(null, name)
  }

  private fun writeTextElement(serializer: XmlSerializer, name: String, text: String) {
    writeElement(serializer, name) { serializer.text(text) }
  }

  /**
   * The caller's lambda runs inside Document, after a name element holding the file name. The
   * stream is closed only after endDocument has flushed the XML.
   */
  private fun writeKmlFile(kmlFile: File, c: (XmlSerializer) -> Unit) {
    val outStream = FileOutputStream(kmlFile)
    val serializer = Xml.newSerializer()
    serializer.setOutput(outStream, "utf-8")
    serializer.startDocument("utf-8", true)
    writeElement(serializer, "kml") {
      writeElement(it, "Document") {
        writeTextElement(it, "name", kmlFile.name)
        c(serializer)
      }
    }
    serializer.endDocument()
    outStream.close()
  }

  /**
   * complete is called synchronously once the file is written. A placemark whose type is neither
   * block nor track gets only its name element.
   */
  fun saveKml(file: File, data: List<Placemark>, complete: () -> Unit) {
    writeKmlFile(file) {
      data.forEach { pm ->
        writeElement(it, "Placemark") {
          writeElement(it, "name") { it.text(pm.name) }
          when (pm.type) {
            "block" -> {
              val polygon = pm.data as List<List<LatLngAlt>>
              writeElement(it, "Polygon") {
                writeTextElement(it, "tessellate", 1.toString())
                // An empty polygon list still writes a Polygon element, holding only tessellate.
                if (polygon.isNotEmpty()) {
                  writeElement(it, "outerBoundaryIs") { writeRing(it, polygon[0]) }
                  (1..polygon.size - 1).forEach { i ->
                    writeElement(it, "innerBoundaryIs") { writeRing(it, polygon[i]) }
                  }
                }
              }
            }
            "track" -> {
              val track = pm.data as List<LatLngAlt>
              writeElement(it, "LineString") {
                writeTextElement(it, "tessellate", 1.toString())
                writeTextElement(it, "altitudeMode", "clampedToGround")
                writeTextElement(it, "coordinates", formatCoordinates(track, false))
              }
            }
          }
        }
      }
    }
    complete()
  }

  /**
   * Each whitespace-separated tuple is lon,lat[,alt]. For example, "10,20 11,21,5" yields (lat 20,
   * lon 10, alt 0) and (lat 21, lon 11, alt 5). With close set, the repeated closing vertex of a
   * KML ring is dropped, and formatCoordinates adds it back on output. A non-numeric field throws,
   * and the file readers catch that and return false.
   */
  private fun parseCoordinates(c: String, close: Boolean): List<LatLngAlt> {
    val coords = mutableListOf<LatLngAlt>()
    c.split("\\s+".toRegex()).forEach {
      if (it.isNotBlank()) {
        val latLonAlt = it.split(",")
        val lon = latLonAlt[0].toDouble()
        val lat = latLonAlt[1].toDouble()
        val alt = if (latLonAlt.size > 2) latLonAlt[2].toDouble() else 0.0
        coords.add(LatLngAlt(lat, lon, alt))
      }
    }
    if(close) coords.removeLast()
    return coords
  }

  private fun formatCoordinates(coordinates: List<LatLngAlt>, ring: Boolean): String {
    val coordinatesList = mutableListOf<String>()

    coordinates.forEach {
      // Longitude comes before latitude, as KML orders them. Coordinates pass 7 to format and
      // altitude passes 2.
      coordinatesList.add("${it.lng.format(7)},${it.lat.format(7)},${it.alt.format(2)}")
    }
    // Repeats the first tuple so the ring closes; three vertices become four tuples.
    if (ring) coordinatesList.add(coordinatesList[0])
    return coordinatesList.joinToString(" ")
  }

  private fun writeRing(serializer: XmlSerializer, coordinates: List<LatLngAlt>) {
    writeElement(serializer, "LinearRing") { writeTextElement(it, "coordinates", formatCoordinates(coordinates, true)) }
  }

  /**
   * Polygon→1, outerBoundaryIs→10 and LinearRing→11 mark the outer ring. innerBoundaryIs→20 and
   * LinearRing→21 mark a hole, and LineString→100 marks a track. End tags step back through the
   * same states.
   */
  private fun parseDocument(reader: Reader): Boolean {
    val parser: XmlPullParser = XmlPullParserFactory.newInstance().also {
      it.isNamespaceAware = true
    }.newPullParser()
    parser.setInput(reader)
    var eventType = parser.eventType
    while (eventType != XmlPullParser.END_DOCUMENT) {
      when (eventType) {
        XmlPullParser.START_TAG ->
          when (parser.name) {
            "Polygon" -> state = 1
            "outerBoundaryIs" -> if (state == 1) state = 10
            "innerBoundaryIs" -> if (state == 1) state = 20
            "LineString" -> state = 100
            "LinearRing" -> when (state) {
              10 -> state = 11
              20 -> state = 21
            }
            "coordinates" -> when (state) {
              // nextText consumes the text up to the closing coordinates tag, so that tag never
              // reaches the END_TAG branch.
              11 -> setPolygonCoordinates(parser.nextText())
              21 -> addRingCoordinates(parser.nextText())
              100 -> setTrackCoordinates(parser.nextText())
            }
            "name" -> currentName = parser.nextText()
          }
        XmlPullParser.END_TAG ->
          when (parser.name) {
            "Polygon" -> {
              // The flush must come before the reset, because flushPlacemark picks the placemark
              // type from state 1 or 100.
              flushPlacemark()
              state = 0
            }
            "LineString" -> {
              flushPlacemark()
              state = 0
            }
            "LinearRing" ->
              when (state) {
                11 -> state = 10
                21 -> state = 20
              }
            "outerBoundaryIs" -> if (state == 10) state = 1
            "innerBoundaryIs" -> if (state == 20) state = 1
          }
      }
      eventType = parser.next()
    }
    return true
  }

  private fun parseKmzFile(kmzFile: File): Boolean {
    try {
      ZipInputStream(BufferedInputStream(FileInputStream(kmzFile))).use { inStream ->
        while (true) {
          // Entries without a .kml extension are skipped, and parsing stops at the first KML
          // entry.
          val entry = inStream.nextEntry ?: break
          val name = entry.name
          val dotIndex = name.lastIndexOf('.')
          if (dotIndex >= 0) {
            val ext = name.substring(dotIndex + 1).uppercase()
            if (ext == "KML") {
              // The reader sits on the zip stream positioned at this entry, so it reads only that
              // entry's data. use closes the stream.
              val bufReader = BufferedReader(InputStreamReader(inStream))
              return parseDocument(bufReader)
            }
          }
        }
        return false
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
  }

  private fun parseKmlFile(kmlFile: File): Boolean {
    try {
      FileReader(kmlFile).use { reader ->
        val bufReader = BufferedReader(reader)
        return parseDocument(bufReader)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
  }

  private fun setTrackCoordinates(c: String) {
    coords = parseCoordinates(c, false)
  }

  private fun setPolygonCoordinates(c: String) {
    coords = parseCoordinates(c, true)
  }

  private fun flushPlacemark() {
    if (coords != null) {
      if (currentName.isBlank()) currentName = "Unnamed"
      when (state) {
        // The holes follow the outer ring, matching saveKml, which treats index 0 as the outer
        // boundary.
        1 -> placemarks.add(Placemark(currentName, "block", mutableListOf<List<LatLngAlt>>(coords!!).apply { addAll(rings) }))
        100 -> placemarks.add(Placemark(currentName, "track", coords!!))
      }
      coords = null
    }
    rings.clear()
  }

  /**
   * The extension check ignores case, so "a.Kmz" goes to parseKmzFile. A name without a dot
   * returns false.
   */
  fun parseFile(kmlFile: File): Boolean {
    val name = kmlFile.name
    val index = name.lastIndexOf('.')
    if (index < 0) return false
    val ext = name.substring(index + 1).uppercase()
    return when (ext) {
      "KML" -> parseKmlFile(kmlFile)
      "KMZ" -> parseKmzFile(kmlFile)
      else -> false
    }
  }
}
