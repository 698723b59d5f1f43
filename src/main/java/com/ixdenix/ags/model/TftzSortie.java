/*
 * Holds an immutable summary of one sortie: a record id, the drone id, the sortie id, start and
 * end times, sprayed area and operator user id.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 实体类
 */
public final class TftzSortie {
    // id
    private final long id;
    // 机器id
    private final String droneId;
    // 本次作业的Sortie
    private final long sortieId;
    // 开始时间
    private final long startTime;
    // 结束时间
    private final long endTime;
    // 作业亩数
    private final float sprayRange;
    // 作业人员ID
    private final long userId;

    /**
     * Only droneId is null-checked. id and sortieId are adjacent longs, as are startTime and
     * endTime, so argument order must match field order.
     */
    public TftzSortie(long id, String droneId, long sortieId, long startTime, long endTime, float sprayRange, long userId) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.id = id;
        this.droneId = droneId;
        this.sortieId = sortieId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sprayRange = sprayRange;
        this.userId = userId;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    /**
     * endTime is stored as given, so nothing here guarantees it is not earlier than startTime.
     */
    public final long getEndTime() {
        return endTime;
    }

    public final long getId() {
        return id;
    }

    public final long getSortieId() {
        return sortieId;
    }

    public final float getSprayRange() {
        return this.sprayRange;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getUserId() {
        return userId;
    }
}
