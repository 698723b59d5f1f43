/*
 * Bundles a route's points with the numbers it is flown with, all fixed at construction. Only
 * distance changes afterwards, and it starts at 0 until setDistance is called.
 */
package route;

import java.util.List;

/** A route with the work parameters it is flown with. */
public class Track {

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through getPoints.
     */
    private List<RoutePoint> points;
    private float startLevel;
    private float endLevel;
    private float step;
    private float tolerance;
    private float ratio;
    private int phase;
    private int mode;
    private float distance;

    /**
     * Arguments map to the getters: startLevel is height, endLevel speed, step spray width,
     * tolerance spray amount, phase route id and mode route type.
     */
    public Track(List<RoutePoint> points, float startLevel, float endLevel, float step, float tolerance, float ratio, int phase, int mode) {
        this.points = points;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.step = step;
        this.tolerance = tolerance;
        this.ratio = ratio;
        this.phase = phase;
        this.mode = mode;
    }

    public List<RoutePoint> getPoints() {
        return points;
    }

    /** Flight height (m). */
    public float getStartLevel() {
        return startLevel;
    }

    /** Speed (m/s). */
    public float getEndLevel() {
        return endLevel;
    }

    /** Spray width (m). */
    public float getStep() {
        return step;
    }

    /** Spray amount. */
    public float getTolerance() {
        return tolerance;
    }

    public float getRatio() {
        return ratio;
    }

    /** Route id. */
    public int getPhase() {
        return phase;
    }

    /** Route type. */
    public int getMode() {
        return mode;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Setting distance leaves every other parameter untouched, and nothing here recomputes it from
     * the points.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
