/*
 * Holds one block record whose type is TYPE_BLOCK or TYPE_TRACK, with its boundary, calibPoints,
 * an optional altitude grid and the farmer name and phone. Values given at construction stay
 * final, while ids, timestamps, region data, the name, the number and the saved and update flags
 * are filled in later through setters. The three arrays are stored and returned as the same
 * objects, so every holder shares one copy.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Block {
    public static final Companion Companion = new Companion(null);
    /**
     * Values for blockType; the constructor stores any int without checking it against these two.
     */
    public static final int TYPE_BLOCK = 0;
    public static final int TYPE_TRACK = 1;
    private final double[][] altitude;
    private final float area;
    private final int blockType;
    private final String farmerName;
    private final String farmerPhone;
    /**
     * groupId is a boxed Long and may be null.
     */
    private final Long groupId;
    private final int tool;
    /**
     * Not set by the constructor: these start at 0, false or the empty strings assigned below and
     * are filled in through setters.
     */
    private long localBlockId;
    private long userId;
    private long blockId;
    private long createTime;
    private long updateTime;
    private final double[][] boundary;
    private final double[] calibPoints;
    private int region;
    private boolean updateAuth;
    private String regionName;
    private String blockNum;
    private String blockName;
    private boolean localSaved;

    /**
     * blockName, boundary and calibPoints must be non-null and fail with an exception otherwise;
     * groupId, farmerName, farmerPhone and altitude are not checked.
     */
    public Block(int blockType, int tool, String blockName, double[][] boundary, double[] calibPoints, float area, Long groupId, String farmerName, String farmerPhone, double[][] altitude) {
        Intrinsics.checkNotNullParameter(blockName, "blockName");
        Intrinsics.checkNotNullParameter(boundary, "boundary");
        Intrinsics.checkNotNullParameter(calibPoints, "calibPoints");

        this.blockType = blockType;
        this.tool = tool;
        this.blockName = blockName;
        this.boundary = boundary;
        this.calibPoints = calibPoints;
        this.area = area;
        this.groupId = groupId;
        this.farmerName = farmerName;
        this.farmerPhone = farmerPhone;
        this.altitude = altitude;
        // blockNum and regionName start as empty strings rather than null, in line with their
        // non-null setters.
        this.blockNum = "";
        this.regionName = "";
    }

    // Default-argument constructor: altitude is null when bit 0x200 of the mask is set.
    public Block(int blockType, int tool, String blockName, double[][] boundary, double[] calibPoints, float area, Long groupId, String farmerName, String farmerPhone, double[][] altitude, int mask, DefaultConstructorMarker marker) {
        // 0x200 is bit 9, matching altitude as the tenth parameter; every other mask bit is
        // ignored, so the remaining arguments pass through unchanged, and the marker is unused.
        this(blockType, tool, blockName, boundary, calibPoints, area, groupId, farmerName, farmerPhone, (mask & 0x200) != 0 ? null : altitude);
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

    public final Long getGroupId() {
        return this.groupId;
    }

    public final long getLocalBlockId() {
        return this.localBlockId;
    }

    public final boolean getLocalSaved() {
        return this.localSaved;
    }

    public final int getRegion() {
        return this.region;
    }

    public final String getRegionName() {
        return this.regionName;
    }

    public final int getTool() {
        return this.tool;
    }

    public final boolean getUpdateAuth() {
        return this.updateAuth;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final void setBlockId(long blockId) {
        this.blockId = blockId;
    }

    public final void setBlockName(String blockName) {
        Intrinsics.checkNotNullParameter(blockName, "<set-?>");
        this.blockName = blockName;
    }

    public final void setBlockNum(String blockNum) {
        Intrinsics.checkNotNullParameter(blockNum, "<set-?>");
        this.blockNum = blockNum;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setLocalBlockId(long localBlockId) {
        this.localBlockId = localBlockId;
    }

    public final void setLocalSaved(boolean localSaved) {
        this.localSaved = localSaved;
    }

    public final void setRegion(int region) {
        this.region = region;
    }

    public final void setRegionName(String regionName) {
        Intrinsics.checkNotNullParameter(regionName, "<set-?>");
        this.regionName = regionName;
    }

    public final void setUpdateAuth(boolean updateAuth) {
        this.updateAuth = updateAuth;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The getters return the same two type constants for callers that go through the Companion
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final int getTYPE_BLOCK() {
            return Block.TYPE_BLOCK;
        }

        public final int getTYPE_TRACK() {
            return Block.TYPE_TRACK;
        }
    }
}
