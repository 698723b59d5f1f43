/*
 * Holds the immutable detail view of one sortie, all set once through the constructor and read
 * back through getters. It covers the location text, yy account name, drone id, operator name and
 * phone, start and end times, flight time, and spray width, area and amount.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业详情
 */
public final class SortieInfo {
    private final String address;
    private final String yyAccountName;
    private final String droneId;
    private final String userName;
    private final String userPhone;
    private final long startTime;
    private final long endTime;
    private final int flightTime;
    /**
     * Width, area and amount are stored as given with no range check, so zero or negative values
     * pass straight through.
     */
    private final float sprayWidth;
    private final float sprayArea;
    private final float sprayCapacity;

    /**
     * Null-checks address, droneId, userName and userPhone. yyAccountName is stored unchecked, so
     * getYyAccountName may return null.
     */
    public SortieInfo(String address, String yyAccountName, String droneId, String userName, String userPhone, long startTime, long endTime, int flightTime, float sprayWidth, float sprayArea, float sprayCapacity) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(userPhone, "userPhone");
        this.address = address;
        this.yyAccountName = yyAccountName;
        this.droneId = droneId;
        this.userName = userName;
        this.userPhone = userPhone;
        this.startTime = startTime;
        this.endTime = endTime;
        this.flightTime = flightTime;
        this.sprayWidth = sprayWidth;
        this.sprayArea = sprayArea;
        this.sprayCapacity = sprayCapacity;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    /**
     * Flight time is an int, matching Sortie's flightime and SortieHistory's time, while
     * FlyHistoryStatic uses a float.
     */
    public final int getFlightTime() {
        return this.flightTime;
    }

    public final float getSprayArea() {
        return this.sprayArea;
    }

    public final float getSprayCapacity() {
        return this.sprayCapacity;
    }

    public final float getSprayWidth() {
        return this.sprayWidth;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String getUserPhone() {
        return this.userPhone;
    }

    public final String getYyAccountName() {
        return this.yyAccountName;
    }
}
