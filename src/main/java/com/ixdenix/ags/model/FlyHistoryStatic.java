/*
 * Holds an immutable set of flight totals, all fixed at construction and read back through
 * getters. The sortie count is an int, and flight time, sprayed area, spray amount and mileage are
 * floats.
 */
package com.ixdenix.ags.model;

public final class FlyHistoryStatic {
    // 飞行次数
    private final int sortieCount;
    // 飞行时长
    private final float flightTime;
    // 作业亩数
    private final float sprayRange;
    // 作业药量
    private final float sprayCapacity;
    // 飞行里程
    private final float mileage;

    /**
     * Takes the five totals in field order. The four float arguments cannot be told apart by the
     * compiler, so callers must keep this order.
     */
    public FlyHistoryStatic(int sortieCount, float flightTime, float sprayRange, float sprayCapacity, float mileage) {
        this.sortieCount = sortieCount;
        this.flightTime = flightTime;
        this.sprayRange = sprayRange;
        this.sprayCapacity = sprayCapacity;
        this.mileage = mileage;
    }

    public final float getFlightTime() {
        return flightTime;
    }

    public final float getMileage() {
        return mileage;
    }

    public final int getSortieCount() {
        return sortieCount;
    }

    public final float getSprayCapacity() {
        return sprayCapacity;
    }

    public final float getSprayRange() {
        return sprayRange;
    }
}
