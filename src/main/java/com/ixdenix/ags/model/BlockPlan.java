/*
 * Combines a block's geometry and identity with plan data: planId, workId, a mutable workPercent
 * and an optional additional string. The constructor fixes most values, while the two local ids,
 * the farmer name and phone, workPercent and additional can change through setters. uniqueId joins
 * blockId and localBlockId into one string key, so it changes whenever the local block id is set.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BlockPlan {
    private final String blockNum;
    private final long createTime;
    private final long planId;
    private final long workId;
    private final int tool;
    private final float area;
    private final String blockName;
    private int workPercent;
    private final double[] calibPoints;
    /**
     * boundary, calibPoints and altitude are stored and returned as the same arrays, so callers
     * share them.
     */
    private final double[][] boundary;
    /**
     * localPlanId and localBlockId start at 0 until their setters run.
     */
    private long localPlanId;
    private long localBlockId;
    private final long blockId;
    private final double[][] altitude;
    /**
     * farmerName and farmerPhone are not constructor arguments; they stay null until set.
     */
    private String farmerName;
    private final int blockType;
    private String additional;
    private String farmerPhone;

    /**
     * blockName, boundary, calibPoints and blockNum must be non-null and fail with an exception
     * otherwise; additional and altitude may be null.
     */
    public BlockPlan(long blockId, int blockType, int tool, String blockName, double[][] boundary, double[] calibPoints, float area, String blockNum, long createTime, int workPercent, long planId, long workId, String additional, double[][] altitude) {
        Intrinsics.checkNotNullParameter(blockName, "blockName");
        Intrinsics.checkNotNullParameter(boundary, "boundary");
        Intrinsics.checkNotNullParameter(calibPoints, "calibPoints");
        Intrinsics.checkNotNullParameter(blockNum, "blockNum");
        this.blockId = blockId;
        this.blockType = blockType;
        this.tool = tool;
        this.blockName = blockName;
        this.boundary = boundary;
        this.calibPoints = calibPoints;
        this.area = area;
        this.blockNum = blockNum;
        this.createTime = createTime;
        this.workPercent = workPercent;
        this.planId = planId;
        this.workId = workId;
        this.additional = additional;
        this.altitude = altitude;
    }

    // Default-argument constructor: altitude is null when bit 0x2000 of the mask is set.
    public BlockPlan(long blockId, int blockType, int tool, String blockName, double[][] boundary, double[] calibPoints, float area, String blockNum, long createTime, int workPercent, long planId, long workId, String additional, double[][] altitude, int mask, DefaultConstructorMarker marker) {
        // 0x2000 is bit 13, matching altitude as the fourteenth parameter; other mask bits have no
        // effect here and the marker is unused.
        this(blockId, blockType, tool, blockName, boundary, calibPoints, area, blockNum, createTime, workPercent, planId, workId, additional, (mask & 0x2000) != 0 ? null : altitude);
    }

    public final String getAdditional() {
        return this.additional;
    }

    public final double[][] getAltitude() {
        return this.altitude;
    }

    public final float getArea() {
        return this.area;
    }

    public final long getBlockId() {
        return this.blockId;
    }

    public final String getBlockName() {
        return this.blockName;
    }

    public final String getBlockNum() {
        return this.blockNum;
    }

    public final int getBlockType() {
        return this.blockType;
    }

    public final double[][] getBoundary() {
        return this.boundary;
    }

    public final double[] getCalibPoints() {
        return this.calibPoints;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final String getFarmerName() {
        return this.farmerName;
    }

    public final String getFarmerPhone() {
        return this.farmerPhone;
    }

    public final long getLocalBlockId() {
        return this.localBlockId;
    }

    public final long getLocalPlanId() {
        return this.localPlanId;
    }

    public final long getPlanId() {
        return this.planId;
    }

    public final int getTool() {
        return this.tool;
    }

    public final long getWorkId() {
        return this.workId;
    }

    public final int getWorkPercent() {
        return this.workPercent;
    }

    public final void setAdditional(String additional) {
        this.additional = additional;
    }

    public final void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    public final void setFarmerPhone(String farmerPhone) {
        this.farmerPhone = farmerPhone;
    }

    public final void setLocalBlockId(long localBlockId) {
        this.localBlockId = localBlockId;
    }

    public final void setLocalPlanId(long localPlanId) {
        this.localPlanId = localPlanId;
    }

    public final void setWorkPercent(int workPercent) {
        this.workPercent = workPercent;
    }

    /**
     * With blockId 42 and localBlockId 7 this gives "42-7"; before setLocalBlockId the key ends in
     * "-0".
     */
    public final String uniqueId() {
        return this.blockId + "-" + this.localBlockId;
    }
}
