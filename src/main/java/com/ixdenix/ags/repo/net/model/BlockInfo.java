/*
 * Immutable description of a block: id, name, boundary and calibPoints coordinates, area, optional
 * farmer name and phone, an optional merge flag and an optional altitude grid. The primary
 * constructor throws on a null blockName, boundary or calibPoints. The farmer fields, merge flag
 * and altitude may be null. A second constructor takes a default mask and forwards to the first.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BlockInfo {
    private final double[][] altitude;
    private final float area;
    private final long blockId;
    private final String blockName;
    private final double[][] boundary;
    private final double[] calibPoints;
    private final String farmerName;
    private final String farmerPhone;
    /**
     * Boxed so it can be null; no null check is made on it.
     */
    private final Boolean mergeWhenExistPhone;

    public BlockInfo(long blockId, String blockName, double[][] boundary, double[] calibPoints, float area, String farmerName, String farmerPhone, Boolean mergeWhenExistPhone, double[][] altitude) {
        Intrinsics.checkNotNullParameter(blockName, "blockName");
        Intrinsics.checkNotNullParameter(boundary, "boundary");
        Intrinsics.checkNotNullParameter(calibPoints, "calibPoints");
        this.blockId = blockId;
        this.blockName = blockName;
        // The arrays are stored as passed, not copied, so later changes made by the caller show
        // through the getters.
        this.boundary = boundary;
        this.calibPoints = calibPoints;
        this.area = area;
        this.farmerName = farmerName;
        this.farmerPhone = farmerPhone;
        this.mergeWhenExistPhone = mergeWhenExistPhone;
        this.altitude = altitude;
    }

    // Default-argument constructor: bit 0x100 of the mask leaves altitude as null
    public BlockInfo(long blockId, String blockName, double[][] boundary, double[] calibPoints, float area, String farmerName, String farmerPhone, Boolean mergeWhenExistPhone, double[][] altitude, int defaultMask, DefaultConstructorMarker marker) {
        // Example: a mask of 0x100 or 0x1FF makes altitude null whatever was passed, while a mask
        // of 0 or 0xFF passes altitude through unchanged. No other bit affects this constructor,
        // and marker is not read.
        this(blockId, blockName, boundary, calibPoints, area, farmerName, farmerPhone, mergeWhenExistPhone, (defaultMask & 0x100) != 0 ? null : altitude);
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

    /**
     * Returns the stored array itself, so writing into it changes this object's boundary.
     */
    public final double[][] getBoundary() {
        return this.boundary;
    }

    public final double[] getCalibPoints() {
        return this.calibPoints;
    }

    public final String getFarmerName() {
        return this.farmerName;
    }

    public final String getFarmerPhone() {
        return this.farmerPhone;
    }

    public final Boolean getMergeWhenExistPhone() {
        return this.mergeWhenExistPhone;
    }
}
