package route;

/** A point of a flight route, with what the drone is to do there. */
public class RoutePoint extends app.geo.CoordTransform.LatLng2 {

    /**
     * Own copies of the coordinates, also handed to the superclass. getLat, getLng and toString
     * read these.
     */
    public double latitude;
    public double longitude;
    private boolean edge;
    private int code;
    private float height;
    private float elevation;
    private int mission;
    private float speed;
    private int wpParam;
    private int heightType;
    private boolean hover;
    /** The point's number in its route, from 1 (PathCodec.parseBreaks). */
    public int index;
    /** The planned line this point starts, from 1; 0 on other points (RouteModel). */
    public int segmentId;
    /** The planned line ends here. */
    private boolean breakPoint;
    /** The plan's spacing and kind written on each point (PlanFragment's save). */
    public float distance;
    public int kind;

    public RoutePoint(double latitude, double longitude, boolean edge, int code) {
        super(latitude, longitude);
        this.latitude = latitude;
        this.longitude = longitude;
        // edge and code are the only attributes the constructor takes. The others stay at 0 or
        // false until set.
        this.edge = edge;
        this.code = code;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public boolean isEdge() {
        return edge;
    }

    /** An edge point is flagged to the drone. */
    public boolean isFlagged() {
        // Always the same as isEdge.
        return edge;
    }

    public boolean isBreakPoint() {
        // False unless setBreakPoint was called.
        return breakPoint;
    }

    public void setBreakPoint(boolean breakPoint) {
        this.breakPoint = breakPoint;
    }

    public int getCode() {
        return code;
    }

    /** The navigation editor sets these on each point: the pump (edge flag) and the point's state. */
    public void setEdge(boolean edge) {
        this.edge = edge;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public int getMission() {
        return mission;
    }

    public void setMission(int mission) {
        this.mission = mission;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getWpParam() {
        return wpParam;
    }

    public void setWpParam(int wpParam) {
        this.wpParam = wpParam;
    }

    public int getHeightType() {
        return heightType;
    }

    public void setHeightType(int heightType) {
        this.heightType = heightType;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    /** The point that toString wrote: "lat,lng". */
    public static RoutePoint parse(String text) {
        String[] parts = text.split(",");
        // Only the coordinates survive a round trip: edge is false, code is 0 and every other
        // field keeps its default. Text without a comma throws ArrayIndexOutOfBoundsException, and
        // a bad number throws NumberFormatException.
        return new RoutePoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), false, 0);
    }

    @Override
    public String toString() {
        // Double's own text, e.g. "30.5,120.25", which parse reads back.
        return latitude + "," + longitude;
    }
}
