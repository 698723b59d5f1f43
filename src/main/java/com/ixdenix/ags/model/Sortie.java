/*
 * Carries the record of one spray sortie. The constructor fixes the identity, spray figures,
 * waypoints, block and group ids, completion rate, flight time and total area. The local plan,
 * local block, plan and user links, the start and end times, the position strings, the extra text
 * and the component version are filled in afterwards through setters. Reference fields set later
 * stay null and numeric ones stay 0 until set; additional is the exception, since the constructor
 * makes it non-null.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业详情实体
 */
public final class Sortie {
    //本地作业id
    private final String id;
    //作业次数
    private final int sortie;
    //作业宽幅
    private final float sprayWidth;
    //作业的作物id
    private final int cropType;
    //作业药量
    private final float drug;
    //面积
    private final float area;
    //作业航点
    private final List<String> track;
    //地块id
    private final Long blockId;
    //分组id
    private final Long groupId;
    //计划完成率
    private final int planPercent;
    //飞行时长
    private final int flightime;
    //总面积
    private final float totalArea;
    //数据采集终端信息
    private String componentVersion;
    //本地任务id
    private long localPlanId;
    //地块在存储后的id
    private long localBlockId;
    //附加信息
    private String additional;
    //作业开始时间
    private long startTime;
    //作业结束时间
    private long endTime;
    //经纬度
    private List<String> posData;
    //任务id
    private Long planId;
    //用户ID
    private long userId;

    /**
     * Null-checks id, track and componentVersion with exceptions naming the parameter. blockId and
     * groupId are boxed Long values and may be null.
     */
    public Sortie(String id, int sortie, float sprayWidth, int cropType, float drug, float area, List<String> track, Long blockId, Long groupId, int planPercent, int flightime, float totalArea, String componentVersion) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(track, "track");
        Intrinsics.checkNotNullParameter(componentVersion, "componentVersion");
        this.id = id;
        this.sortie = sortie;
        this.sprayWidth = sprayWidth;
        this.cropType = cropType;
        this.drug = drug;
        this.area = area;
        this.track = track;
        this.blockId = blockId;
        this.groupId = groupId;
        this.planPercent = planPercent;
        this.flightime = flightime;
        this.totalArea = totalArea;
        this.componentVersion = componentVersion;
        // Starting additional as a non-null value, together with the null check in setAdditional,
        // means getAdditional never returns null.
        this.additional = "";
    }

    public final String getAdditional() {
        return this.additional;
    }

    public final float getArea() {
        return this.area;
    }

    public final Long getBlockId() {
        return this.blockId;
    }

    public final String getComponentVersion() {
        return this.componentVersion;
    }

    public final int getCropType() {
        return this.cropType;
    }

    public final float getDrug() {
        return this.drug;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    /**
     * Flight time is an int here, while FlyHistoryStatic keeps its flight time as a float.
     */
    public final int getFlightime() {
        return this.flightime;
    }

    public final Long getGroupId() {
        return this.groupId;
    }

    public final String getId() {
        return this.id;
    }

    public final long getLocalBlockId() {
        return this.localBlockId;
    }

    public final long getLocalPlanId() {
        return this.localPlanId;
    }

    /**
     * Boxed and nullable: this reads null until setPlanId is called, unlike localPlanId, which
     * reads 0 until set.
     */
    public final Long getPlanId() {
        return this.planId;
    }

    public final int getPlanPercent() {
        return this.planPercent;
    }

    /**
     * Returns null until setPosData is called, and setPosData itself also accepts null.
     */
    public final List<String> getPosData() {
        return this.posData;
    }

    public final int getSortie() {
        return this.sortie;
    }

    public final float getSprayWidth() {
        return this.sprayWidth;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final float getTotalArea() {
        return this.totalArea;
    }

    /**
     * Returns the list passed to the constructor, not a copy, so changes made through it show up
     * in this sortie.
     */
    public final List<String> getTrack() {
        return this.track;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final void setAdditional(String additional) {
        Intrinsics.checkNotNullParameter(additional, "<set-?>");
        this.additional = additional;
    }

    public final void setComponentVersion(String componentVersion) {
        Intrinsics.checkNotNullParameter(componentVersion, "<set-?>");
        this.componentVersion = componentVersion;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setLocalBlockId(long localBlockId) {
        this.localBlockId = localBlockId;
    }

    public final void setLocalPlanId(long localPlanId) {
        this.localPlanId = localPlanId;
    }

    public final void setPlanId(Long planId) {
        this.planId = planId;
    }

    public final void setPosData(List<String> posData) {
        this.posData = posData;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }
}
