/*
 * Carries one position sample for a named entity: longitude, latitude, a coordinate string,
 * altitude, speed, direction, a GNSS timestamp, a server timestamp and an attribute map. It stores
 * values exactly as given, with no unit conversion or range checks.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.Map;

public class EntityPoint {

    private String entityName;
    private double lon;
    private double lat;
    private String coordinate;
    private double altitude;
    private double speed;
    private double direction;
    private long gnssTime;
    private long serverTime;
    private Map<String, Object> attributes;

    /**
     * Leaves every number at 0 and the name, coordinate and map null. An unset point therefore
     * reads as lon 0, lat 0, which cannot be told apart from a real sample at that spot.
     */
    public EntityPoint() {
    }

    /**
     * Note that lon comes before lat. Both are double, as are altitude, speed and direction, so a
     * swapped argument compiles and is kept silently. gnssTime and serverTime are two longs in a
     * row and carry the same risk.
     */
    public EntityPoint(String entityName, double lon, double lat, String coordinate, double altitude, double speed, double direction, long gnssTime, long serverTime, Map<String, Object> attributes) {
        this.entityName = entityName;
        this.lon = lon;
        this.lat = lat;
        this.coordinate = coordinate;
        this.altitude = altitude;
        this.speed = speed;
        this.direction = direction;
        this.gnssTime = gnssTime;
        this.serverTime = serverTime;
        this.attributes = attributes;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns the stored map itself, or null if none was set.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public double getDirection() {
        return direction;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getGnssTime() {
        return gnssTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getServerTime() {
        return serverTime;
    }

    public double getSpeed() {
        return speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setGnssTime(long gnssTime) {
        this.gnssTime = gnssTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
