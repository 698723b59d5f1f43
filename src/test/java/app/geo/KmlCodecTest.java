/*
 * Round-trips placemarks through a KML file and checks that files parseFile cannot read are
 * refused. A block placemark carries a list of rings and a track carries a plain point list.
 * saveKml writes both, and a fresh KmlCodec reads them back with parseFile, after which
 * getPlacemarks gives each one's name, type and data in the saved order. TemporaryFolder gives
 * each test new files and removes them afterwards.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geo.CoordTransform.LatLngAlt;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmlCodecTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three points stepping d degrees north and then east; only the last has a non-zero altitude,
     * which checks that altitude survives the file.
     */
    private static List<LatLngAlt> ring(double lat, double lng, double d) {
        return Arrays.asList(new LatLngAlt(lat, lng, 0), new LatLngAlt(lat + d, lng, 0), new LatLngAlt(lat + d, lng + d, 12.5));
    }

    /**
     * Positions must match to 1e-7 degree and altitudes to 1 cm; the cast fails the test if a
     * parsed point is not a LatLngAlt.
     */
    private static void assertSamePoints(List<LatLngAlt> expected, List<?> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            LatLngAlt e = expected.get(i), a = (LatLngAlt) actual.get(i);
            assertEquals(e.lat, a.lat, 1e-7);
            assertEquals(e.lng, a.lng, 1e-7);
            assertEquals(e.alt, a.alt, 0.01);
        }
    }

    @Test
    public void blockWithHoleAndTrackComeBackFromTheFile() throws Exception {
        // The second ring lies inside the first (30.102 to 30.103 within 30.1 to 30.11), so the
        // block is an outer ring with one hole.
        List<List<LatLngAlt>> block = Arrays.asList(ring(30.1, 120.1, 0.01), ring(30.102, 120.102, 0.001));
        List<LatLngAlt> track = ring(30.2, 120.2, 0.002);
        File file = tmp.newFile("field.kml");
        // A one-element array, because a lambda cannot assign a local; the callback returns
        // kotlin.Unit as a Kotlin () -> Unit must.
        boolean[] done = {false};
        new KmlCodec().saveKml(file, Arrays.asList(new KmlCodec.Placemark("north field", "block", block),
                new KmlCodec.Placemark("path", "track", track)), () -> { done[0] = true; return kotlin.Unit.INSTANCE; });
        // The completion callback must already have run when saveKml returns.
        assertTrue(done[0]);

        KmlCodec codec = new KmlCodec();
        assertTrue(codec.parseFile(file));
        assertEquals(2, codec.getPlacemarks().size());
        KmlCodec.Placemark first = codec.getPlacemarks().get(0);
        assertEquals("north field", first.getName());
        assertEquals("block", first.getType());
        // Block data come back as a list of rings, each a point list, in the order they were
        // written.
        List<?> rings = (List<?>) first.getData();
        assertSamePoints(block.get(0), (List<?>) rings.get(0));
        assertSamePoints(block.get(1), (List<?>) rings.get(1));
        assertSamePoints(track, (List<?>) codec.getPlacemarks().get(1).getData());
    }

    @Test
    public void otherExtensionsAndBrokenCoordinatesAreRefused() throws Exception {
        // Both an empty .txt file and a .kml file whose coordinates are not numbers make parseFile
        // return false.
        File txt = tmp.newFile("field.txt");
        assertFalse(new KmlCodec().parseFile(txt));
        File bad = tmp.newFile("bad.kml");
        Files.write(bad.toPath(), "<kml><Placemark><LineString><coordinates>x,y</coordinates></LineString></Placemark></kml>".getBytes());
        assertFalse(new KmlCodec().parseFile(bad));
    }
}
