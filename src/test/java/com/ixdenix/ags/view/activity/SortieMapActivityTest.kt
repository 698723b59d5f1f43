/*
 * Runs SortieMapActivity against AgsBackend with a signed-in user and a PlaceholderTileServer.
 * Sorties are uploaded through AgsNet, and the screen is opened either by sortie ids or by work
 * ids. The test waits for the map to centre on the tracks before exporting. Each export clicks the
 * export button and a format entry, then reads the file named in the toast. The CSV check expects
 * lines of longitude, latitude and height, and the KML check expects placemarks named by drone and
 * sortie number.
 */
package com.ixdenix.ags.view.activity

import app.base.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.geo.CoordTransform
import app.geo.KmlCodec
import app.map.TileServer
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import tiles.PlaceholderTileServer

/** The sortie map against the backend replacement: the chosen sorties' tracks drawn, then exported as CSV and KML. */
@RunWith(RobolectricTestRunner::class)
class SortieMapActivityTest {
    private lateinit var backend: AgsBackend
    private lateinit var tiles: PlaceholderTileServer

    /**
     * Setup runs inside runBlocking so the suspending AgsNet calls can be made. Registration uses
     * the SMS code taken from the backend, and the logged-in user becomes the session user.
     */
    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        tiles = PlaceholderTileServer.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences(TileServer.PREFS, 0).edit().putString(TileServer.KEY, tiles.url()).commit()
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
        tiles.stop()
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the given text
     * exactly, and returns null when none matches.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** The export button, then the format in its list; the file the toast names once it is written. */
    private fun export(screen: SortieMapActivity, format: String): File {
        // Counting toasts before the click lets the wait notice the new toast even when an earlier
        // toast had the same text.
        val before = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.exportButton).performClick()
        findText(screen.window.decorView, format)!!.performClick()
        waitUntil { ShadowToast.shownToastCount() > before }
        // The toast is the export_done string with the path filled in. Formatting that string with
        // an empty argument gives the prefix to strip, which leaves the path.
        return File(ShadowToast.getTextOfLatestToast().removePrefix(screen.getString(R.string.sortie_export_done, "")))
    }

    /** A sortie of drone D1 with two points, each "time,lat,lng,alt,height,...". */
    private fun fly(number: Int, lats: Pair<String, String>, team: Long = 0L, block: Long = 0L) = runBlocking {
        // Each point reads time, latitude, longitude, altitude, height. For example, fly(7,
        // "24.50" to "24.51") gives (24.50, 118.10) at height 5.0 and (24.51, 118.11) at height
        // 4.5.
        withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null),
            Sortie("D1", number, 5f, 1, 2f, 3f, listOf("1700000000000,${lats.first},118.10,35.0,5.0", "1700000600000,${lats.second},118.11,35.0,4.5"), block, team, 100, 600, 3f, "")) }
    }

    @Test
    fun theChosenSortiesAreDrawnAndExportedAsCsvAndKml() {
        fly(7, "24.50" to "24.51")
        fly(8, "24.52" to "24.53")
        val ids = runBlocking { AgsNet.getSortieItems(1, 20, null, null).first!!.list.map { it.id } }

        val intent = Intent(RuntimeEnvironment.getApplication(), SortieMapActivity::class.java).putExtra("ids", ids.toLongArray())
        val screen = Robolectric.buildActivity(SortieMapActivity::class.java, intent).setup().get()
        assertEquals(screen.getString(R.string.title_sortie_map), screen.findViewById<TextView>(R.id.titleView).text)
        // the map is fitted to the tracks: its centre is between them
        waitUntil { CoordTransform.geodesicDistance(screen.canvas.center.lat, screen.canvas.center.lng, 24.515, 118.105) < 50 }

        val csv = export(screen, "CSV")
        // Lines are longitude, latitude and height printed as doubles, so 118.10 becomes 118.1 and
        // the 35.0 altitude does not appear. The size check rules out duplicate lines or a header
        // that the set comparison would hide.
        assertEquals(setOf("118.1,24.5,5.0", "118.11,24.51,4.5", "118.1,24.52,5.0", "118.11,24.53,4.5"), csv.readLines().toSet())
        assertEquals(4, csv.readLines().size)

        val kml = export(screen, "KML")
        assertTrue(kml.name.endsWith(".kml"))
        val codec = KmlCodec()
        assertTrue(codec.parseFile(kml))
        // Placemarks are named by drone id, a hyphen and the sortie number.
        assertEquals(setOf("D1-7", "D1-8"), codec.placemarks.map { it.name }.toSet())
        val track = codec.placemarks.single { it.name == "D1-8" }.data as List<CoordTransform.LatLngAlt>
        assertEquals(listOf(24.52, 24.53), track.map { it.lat })
        // The KML altitude is taken from the height field, 5.0 and 4.5, not from the 35.0
        // altitude.
        assertEquals(listOf(5.0, 4.5), track.map { it.alt })
    }

    /** As the works screen opens it: by work ids; one that the backend does not know is told and skipped. */
    @Test
    fun aWorksSortiesAreDrawnAndAnUnknownWorkIsSkipped() {
        val work = runBlocking {
            assertNull(AgsNet.createGroup("North"))
            val team = AgsNet.getTeamPage(1, 20).first!!.list.single().groupId
            // This outline is written longitude first, as 118.1, 24.5 pairs.
            assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, "East field", arrayOf(doubleArrayOf(118.1, 24.5, 118.2, 24.5, 118.2, 24.6)),
                doubleArrayOf(), 3.5f, null, null, null, null))))
            val block = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single().blockId
            fly(9, "24.54" to "24.55", team, block)
            AgsNet.getBlockWorks(1, 20, null, null, null, null, null, null).first!!.list.single().workId
        }
        // The unknown work id 999999 is listed first, so the known work after it must still be
        // drawn.
        val intent = Intent(RuntimeEnvironment.getApplication(), SortieMapActivity::class.java)
            .putExtra("ids", emptyArray<String>()).putExtra("workIds", arrayOf("999999", work.toString()))
        val screen = Robolectric.buildActivity(SortieMapActivity::class.java, intent).setup().get()
        // Sortie 9 spans latitudes 24.54 to 24.55, so the expected centre is 24.545, 118.105.
        waitUntil { CoordTransform.geodesicDistance(screen.canvas.center.lat, screen.canvas.center.lng, 24.545, 118.105) < 50 }
        assertTrue(ShadowToast.showedToast("no such work"))
        assertEquals(listOf("118.1,24.54,5.0", "118.11,24.55,4.5"), export(screen, "CSV").readLines())
    }
}
