/*
 * Describes one planned spray job. Route mode, waypoint strings, width, block id and parameter
 * string are fixed at construction, while height, speed, spray amount and the fix flag can be
 * edited later. The image id and the plan, local block and local plan ids are filled in afterwards
 * through setters.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业计划
 */
public final class Plan {
    //作业模式
    private final int routeMode;
    //作业航点
    private String[] track;
    // 作业宽幅
    private final float width;
    // 作业高度
    private float height;
    // 作业速度
    private float speed;
    // 施药量
    private float drugQuantity;
    // 定量施药
    private int drugFix;
    // 作业地块ID
    private final long blockId;
    // 作业参数
    private final String param;
    //地块对应的图片
    private String graphId;
    //任务id
    private long planId;
    //当前地块表id
    private long localBlockId;
    //本地任务表id
    private long localPlanId;


    /**
     * Only track is null-checked, so param may be null. graphId stays null and planId,
     * localBlockId and localPlanId stay 0 until their setters are called.
     */
    public Plan(int routeMode, String[] track, float width, float height, float speed, float drugQuantity, int drugFix, long blockId, String param) {
        Intrinsics.checkNotNullParameter(track, "track");
        this.routeMode = routeMode;
        this.track = track;
        this.width = width;
        this.height = height;
        this.speed = speed;
        this.drugQuantity = drugQuantity;
        this.drugFix = drugFix;
        this.blockId = blockId;
        this.param = param;
    }

    public final long getBlockId() {
        return this.blockId;
    }

    public final int getDrugFix() {
        return this.drugFix;
    }

    public final float getDrugQuantity() {
        return this.drugQuantity;
    }

    /**
     * Null until setGraphId is called, since the constructor does not set it.
     */
    public final String getGraphId() {
        return this.graphId;
    }

    public final float getHeight() {
        return this.height;
    }

    public final long getLocalBlockId() {
        return this.localBlockId;
    }

    public final long getLocalPlanId() {
        return this.localPlanId;
    }

    public final String getParam() {
        return this.param;
    }

    public final long getPlanId() {
        return this.planId;
    }

    public final int getRouteMode() {
        return this.routeMode;
    }

    public final float getSpeed() {
        return this.speed;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes this plan's waypoints.
     */
    public final String[] getTrack() {
        return this.track;
    }

    public final float getWidth() {
        return this.width;
    }

    public final void setDrugFix(int drugFix) {
        this.drugFix = drugFix;
    }

    public final void setDrugQuantity(float drugQuantity) {
        this.drugQuantity = drugQuantity;
    }

    public final void setGraphId(String graphId) {
        this.graphId = graphId;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final void setLocalBlockId(long localBlockId) {
        this.localBlockId = localBlockId;
    }

    public final void setLocalPlanId(long localPlanId) {
        this.localPlanId = localPlanId;
    }

    public final void setPlanId(long planId) {
        this.planId = planId;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Replaces the whole waypoint array; a null array is rejected with an exception naming the
     * parameter.
     */
    public final void setTrack(String[] track) {
        Intrinsics.checkNotNullParameter(track, "<set-?>");
        this.track = track;
    }
}
