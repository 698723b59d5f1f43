/*
 * Checks CoordTransform on fixed points: shiftToChina moves a point inside China by a few hundred
 * metres and leaves two other points exactly where they were, and tileIndexOf gives the zoom-10
 * tile of that first point.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoordTransformTest {

    /**
     * Gives the distance between a point and its shiftToChina result, measured with
     * geodesicDistance.
     */
    private static double shiftMetres(double lat, double lng) {
        CoordTransform.LatLng2 shifted = CoordTransform.shiftToChina(lat, lng);
        return CoordTransform.geodesicDistance(lat, lng, shifted.lat, shifted.lng);
    }

    @Test
    public void pointInChinaMovesByHundredsOfMetres() {
        double metres = shiftMetres(39.9087, 116.3975);
        assertTrue("moved " + metres, metres > 200 && metres < 900);
    }

    @Test
    public void pointsOutsideChinaOrInItsExcludedBoxesStay() {
        // The tolerance is zero, so these points must come back exactly unchanged, not merely
        // close.
        assertEquals(0, shiftMetres(48.8584, 2.2945), 0);
        assertEquals(0, shiftMetres(25.0330, 121.5654), 0);
    }

    @Test
    public void tileIndexFollowsWebMercator() {
        // Zoom 10 has 1024 tiles a side, so x = floor((116.3975 + 180) / 360 × 1024) =
        // floor(843.1) = 843, and the Mercator y of 39.9087° gives floor(388.04) = 388.
        CoordTransform.TileIndex tile = CoordTransform.tileIndexOf(new CoordTransform.LatLng2(39.9087, 116.3975), 10);
        assertEquals("843,388", tile.x + "," + tile.y);
    }
}
