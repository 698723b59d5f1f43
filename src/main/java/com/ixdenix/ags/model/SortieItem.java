/*
 * Holds one row of a sortie list, with every value fixed at construction. It covers the drone id,
 * sortie id, creation time, operator name, auto flag, region name and sprayed area. The class is
 * left open so TeamWorkReport can add a user id.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业item
 */
public class SortieItem {
    //主键id
    private long id;
    //飞机号
    private final String droneId;
    //飞机sortieId
    private final long sortieId;
    //开始时间
    private final long createTime;
    // 操作员
    private final String operUserName;
    // 是否自动作业
    private final boolean isAuto;
    // 作业地块名称
    private final String regionName;
    //作业亩数
    private final float sprayRange;

    /**
     * Null-checks droneId, operUserName and regionName; sortieId, createTime and sprayRange are
     * stored without range checks.
     */
    public SortieItem(String droneId, long sortieId, long createTime, String operUserName, boolean isAuto, String regionName, float sprayRange) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(operUserName, "operUserName");
        Intrinsics.checkNotNullParameter(regionName, "regionName");
        this.droneId = droneId;
        this.sortieId = sortieId;
        this.createTime = createTime;
        this.operUserName = operUserName;
        this.isAuto = isAuto;
        this.regionName = regionName;
        this.sprayRange = sprayRange;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final String getDroneId() {
        return droneId;
    }

    /**
     * No constructor parameter or setter assigns id, so objects built through the constructor
     * return 0 here.
     */
    public final long getId() {
        return id;
    }

    public final String getOperUserName() {
        return operUserName;
    }

    public final String getRegionName() {
        return regionName;
    }

    public final long getSortieId() {
        return sortieId;
    }

    public final float getSprayRange() {
        return sprayRange;
    }

    /**
     * The getter keeps the field's name isAuto rather than the form getAuto.
     */
    public final boolean isAuto() {
        return isAuto;
    }
}
