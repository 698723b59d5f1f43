/*
 * Extends a SortieItem row with a user id.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

public final class TeamWorkReport extends SortieItem {
    // 用户id
    private final long userId;

    /**
     * operName is passed on as the parent's operUserName. The parent constructor runs, with the
     * same null checks, before the checks here.
     */
    public TeamWorkReport(String droneId, long sortieId, long createTime, String operName, boolean isAuto, String regionName, float sprayRange, long userId) {
        super(droneId, sortieId, createTime, operName, isAuto, regionName, sprayRange);
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(operName, "operName");
        Intrinsics.checkNotNullParameter(regionName, "regionName");
        this.userId = userId;
    }

    public final long getUserId() {
        return this.userId;
    }
}
