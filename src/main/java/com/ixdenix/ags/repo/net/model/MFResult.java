/*
 * Record of one work result for a plane: plane and boundary ids, flight and spray durations, spray
 * flow rate, dosage figures, acreage, position, heights, roll, pitch and course angles, axis rates
 * and a work time string. The constructor throws if planeId, boundaryId or workTime is null, then
 * stores its twenty arguments without checking any range. Nothing here derives one value from
 * another, and each getter returns its field as stored.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class MFResult {
    private final float acreage;
    private final String boundaryId;
    /**
     * Angles, heights and rates are ints, while position uses doubles and acreage a float, so
     * these int fields hold only whole values.
     */
    private final int courseAngle;
    private final int dosageActual;
    private final int dosageTheoretical;
    private final int flightDuration;
    private final int height;
    private int landingMark;
    private final double latitude;
    private final double longitude;
    private final int pitchAngle;
    private final String planeId;
    private final int radarHeight;
    private final int rollAngle;
    private final int sprayDuration;
    private final int sprayFlowRate;
    private final int sprayStatus;
    private final int totalDosage;
    /**
     * Held as a string and never parsed here, so its format is whatever the caller supplies.
     */
    private final String workTime;
    private final int xRate;
    private int yRate;
    private final int zRate;

    /**
     * Twenty positional parameters, many of them ints, so swapping two arguments of the same type
     * still compiles; follow the order here exactly, where xRate is followed directly by zRate.
     */
    public MFResult(String planeId, String boundaryId, int flightDuration, int sprayDuration, int sprayFlowRate, int dosageTheoretical, int dosageActual, int totalDosage, float acreage, int sprayStatus, double longitude, double latitude, int height, int radarHeight, int rollAngle, int pitchAngle, int courseAngle, int xRate, int zRate, String workTime) {
        Intrinsics.checkNotNullParameter(planeId, "planeId");
        Intrinsics.checkNotNullParameter(boundaryId, "boundaryId");
        // All three null checks run before any field is set.
        Intrinsics.checkNotNullParameter(workTime, "workTime");
        this.planeId = planeId;
        this.boundaryId = boundaryId;
        this.flightDuration = flightDuration;
        this.sprayDuration = sprayDuration;
        this.sprayFlowRate = sprayFlowRate;
        this.dosageTheoretical = dosageTheoretical;
        this.dosageActual = dosageActual;
        this.totalDosage = totalDosage;
        this.acreage = acreage;
        this.sprayStatus = sprayStatus;
        // Longitude is assigned before latitude, matching the parameter order, and callers must
        // pass them in that order too.
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
        this.radarHeight = radarHeight;
        this.rollAngle = rollAngle;
        this.pitchAngle = pitchAngle;
        this.courseAngle = courseAngle;
        this.xRate = xRate;
        this.zRate = zRate;
        this.workTime = workTime;
    }

    public final float getAcreage() {
        return this.acreage;
    }

    public final String getBoundaryId() {
        return this.boundaryId;
    }

    public final int getCourseAngle() {
        return this.courseAngle;
    }

    public final int getDosageActual() {
        return this.dosageActual;
    }

    public final int getDosageTheoretical() {
        return this.dosageTheoretical;
    }

    public final int getFlightDuration() {
        return this.flightDuration;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getLandingMark() {
        return this.landingMark;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final int getPitchAngle() {
        return this.pitchAngle;
    }

    public final String getPlaneId() {
        return this.planeId;
    }

    public final int getRadarHeight() {
        return this.radarHeight;
    }

    public final int getRollAngle() {
        return this.rollAngle;
    }

    public final int getSprayDuration() {
        return this.sprayDuration;
    }

    public final int getSprayFlowRate() {
        return this.sprayFlowRate;
    }

    public final int getSprayStatus() {
        return this.sprayStatus;
    }

    public final int getTotalDosage() {
        return this.totalDosage;
    }

    public final String getWorkTime() {
        return this.workTime;
    }

    public final int getXRate() {
        return this.xRate;
    }

    public final int getYRate() {
        return this.yRate;
    }

    public final int getZRate() {
        return this.zRate;
    }
}
