/*
 * Holds an immutable set of route-planning parameters. These are the current edge, ridge, angle
 * and radius, a plan type, an obstacle safety distance and an array of per-edge safety distances.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业参数
 */
public final class PlanParam {
    // 当前边号
    private final int curEdge;
    // 当前垄号
    private final float curRidge;
    // 当前角度
    private final int curAngle;
    // 当前半径
    private final float curRadius;
    // 作业类型
    private final int planType;
    // 障碍物安全距离
    private final float barrierSafeDist;
    // 各边安全距离
    private final Float[] edgeSafeDist;

    /**
     * Only edgeSafeDist is null-checked; its elements are boxed Float values, so single entries
     * may still be null.
     */
    public PlanParam(int curEdge, float curRidge, int curAngle, float curRadius, int planType, float barrierSafeDist, Float[] edgeSafeDist) {
        Intrinsics.checkNotNullParameter(edgeSafeDist, "edgeSafeDist");
        this.curEdge = curEdge;
        this.curRidge = curRidge;
        this.curAngle = curAngle;
        this.curRadius = curRadius;
        this.planType = planType;
        this.barrierSafeDist = barrierSafeDist;
        this.edgeSafeDist = edgeSafeDist;
    }

    public final float getBarrierSafeDist() {
        return this.barrierSafeDist;
    }

    public final int getCurAngle() {
        return this.curAngle;
    }

    public final int getCurEdge() {
        return this.curEdge;
    }

    public final float getCurRadius() {
        return this.curRadius;
    }

    public final float getCurRidge() {
        return this.curRidge;
    }

    /**
     * Returns the stored array, so the per-edge distances can be changed from outside even though
     * the field itself is final.
     */
    public final Float[] getEdgeSafeDist() {
        return this.edgeSafeDist;
    }

    public final int getPlanType() {
        return this.planType;
    }
}
