/*
 * Holds one row of the block table in memory and converts it into the Block and BlockPlan models.
 * The constructor takes 13 columns and stamps both times with the current clock. The coordinates
 * and times are then set through setters, which is how BlockDao restores stored rows. Shape data
 * is kept as JSON text (boundary as a matrix, calibPoints as an array, altitude as a matrix or an
 * empty string) and is parsed with Gson only during conversion.
 */
package app.ags.sync;

import com.ixdenix.ags.model.Block;
import com.ixdenix.ags.model.BlockPlan;

import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LocalBlock {
    private long localBlockId;

    private int tool;

    private int type;

    private String blockName;

    /**
     * Held as a float but bound as a double on write and read back with getFloat, so the value is
     * narrowed again on load.
     */
    private float area;

    /**
     * JSON text of a matrix of doubles, such as [[1.0,2.0],[3.0,4.0]].
     */
    private String boundary;

    /**
     * JSON text of a flat array of doubles, such as [1.0,2.0].
     */
    private String calibPoints;

    /**
     * 0 marks a row that getSortiesByGroup treats as not yet uploaded.
     */
    private long remoteBlockId;

    private long userId;

    private long groupId;

    private String farmerName;

    private String farmerPhone;

    /**
     * Either the exact empty string, meaning no altitude data, or JSON text of a matrix of
     * doubles.
     */
    private String altitude;

    private long createTime;

    private long updateTime;

    private double lat;

    private double lng;

    public final long getLocalBlockId() {
        return localBlockId;
    }

    public final int getTool() {
        return tool;
    }

    public final int getType() {
        return type;
    }

    public final String getBlockName() {
        return blockName;
    }

    public final float getArea() {
        return area;
    }

    public final String getBoundary() {
        return boundary;
    }

    public final String getCalibPoints() {
        return calibPoints;
    }

    public final long getRemoteBlockId() {
        return remoteBlockId;
    }

    public final long getUserId() {
        return userId;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final String getFarmerName() {
        return farmerName;
    }

    public final String getFarmerPhone() {
        return farmerPhone;
    }

    public final String getAltitude() {
        return altitude;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(long t) {
        createTime = t;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long t) {
        updateTime = t;
    }

    public final double getLat() {
        return lat;
    }

    public final void setLat(double lat) {
        this.lat = lat;
    }

    public final double getLng() {
        return lng;
    }

    public final void setLng(double lng) {
        this.lng = lng;
    }

    public LocalBlock(final long localBlockId, final int tool, final int type,
                      final String blockName, final float area,
                      final String boundary,
                      final String calibPoints,
                      final long remoteBlockId, final long userId, final long groupId,
                      final String farmerName,
                      final String farmerPhone, final String altitude) {
        this.localBlockId = localBlockId;
        this.tool = tool;
        this.type = type;
        this.blockName = blockName;
        this.area = area;
        this.boundary = boundary;
        this.calibPoints = calibPoints;
        this.remoteBlockId = remoteBlockId;
        this.userId = userId;
        this.groupId = groupId;
        this.farmerName = farmerName;
        this.farmerPhone = farmerPhone;
        this.altitude = altitude;
        // Both times receive one current-time value. Code that loads a stored row must overwrite
        // them through the setters.
        this.createTime = (this.updateTime = System.currentTimeMillis());
    }

    public final Block toBlock() {
        Class matrixType = double[][].class;
        Gson gson = new Gson();
        // Blocks without a name are shown as "NONAME".
        String bn = StringsKt.isBlank(blockName) ? "NONAME" : blockName;
        int ty = type;
        int too = tool;
        // Gson maps the boundary text onto double[][]; [[1.0,2.0],[3.0,4.0]] becomes two rows of
        // two values each.
        Object parsed = gson.fromJson(boundary, matrixType);
        double[][] bo = (double[][]) parsed;
        parsed = gson.fromJson(calibPoints, double[].class);
        double[] cp = (double[]) parsed;
        float ar = area;
        // groupId is boxed to Long for the constructor.
        Long gi = groupId;
        String fn = farmerName;
        String fp = farmerPhone;
        double[][] alt;
        // Only the exact empty string skips parsing; any other text is handed to Gson as a matrix.
        if (Intrinsics.areEqual(altitude, "")) {
            alt = null;
        } else {
            alt = (double[][]) gson.fromJson(altitude, matrixType);
        }
        Block block = new Block(ty, too, bn, bo, cp, ar, gi, fn, fp, alt);
        // The remote id, create time and local id are set after construction. updateTime is not
        // carried over.
        block.setBlockId(remoteBlockId);
        block.setCreateTime(createTime);
        block.setLocalBlockId(localBlockId);
        return block;
    }

    public final BlockPlan toBlockPlan(LocalPlan localPlan) {
        Class matrixType = double[][].class;
        Gson gson = new Gson();
        long ri = remoteBlockId;
        int ty = type;
        // Unlike in toBlock, a blank name is passed through unchanged.
        String bn = blockName;
        Object parsed = gson.fromJson(boundary, matrixType);
        double[][] bo = (double[][]) parsed;
        parsed = gson.fromJson(calibPoints, double[].class);
        double[] cp = (double[]) parsed;
        float ar = area;
        long ts = createTime;
        // Without a plan, both the remote plan id here and the local plan id below fall back to 0.
        long rpi = (localPlan == null) ? 0l : localPlan.getRemotePlanId();
        double[][] alt;
        if (Intrinsics.areEqual(altitude, "")) {
            alt = null;
        } else {
            alt = (double[][]) gson.fromJson(altitude, matrixType);
        }
        BlockPlan blockPlan = new BlockPlan(ri, ty, 0, bn, bo, cp, ar, "", ts, -1, rpi, 0l, null, alt);
        blockPlan.setLocalPlanId(localPlan == null ? 0 : localPlan.getLocalPlanId());
        blockPlan.setLocalBlockId(localBlockId);
        blockPlan.setFarmerName(farmerName);
        blockPlan.setFarmerPhone(farmerPhone);
        return blockPlan;
    }

    /**
     * Compares the 13 constructor fields and ignores the times and coordinates, so a block that
     * has moved or been re-stamped still equals its earlier copy. Float.compare treats NaN as
     * equal to itself and 0.0f as different from -0.0f, which matches floatToIntBits in hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalBlock)) {
            return false;
        } else {
            LocalBlock block = (LocalBlock) other;
            if (this.localBlockId != block.localBlockId) {
                return false;
            } else if (this.tool != block.tool) {
                return false;
            } else if (this.type != block.type) {
                return false;
            } else if (!Intrinsics.areEqual(this.blockName, block.blockName)) {
                return false;
            } else if (Float.compare(this.area, block.area) != 0) {
                return false;
            } else if (!Intrinsics.areEqual(this.boundary, block.boundary)) {
                return false;
            } else if (!Intrinsics.areEqual(this.calibPoints, block.calibPoints)) {
                return false;
            } else if (this.remoteBlockId != block.remoteBlockId) {
                return false;
            } else if (this.userId != block.userId) {
                return false;
            } else if (this.groupId != block.groupId) {
                return false;
            } else if (!Intrinsics.areEqual(this.farmerName, block.farmerName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.farmerPhone, block.farmerPhone)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.altitude, block.altitude);
            }
        }
    }

    /**
     * Folds the same 13 fields in the same order using the multiply-by-31 scheme, so equal blocks
     * hash alike. farmerName and farmerPhone contribute 0 when they are null.
     */
    @Override
    public int hashCode() {
        int result = (((((((((Long.hashCode(this.localBlockId) * 31 + this.tool) * 31 + this.type) * 31
                + this.blockName.hashCode()) * 31 + Float.floatToIntBits(this.area)) * 31 + this.boundary.hashCode())
                * 31 + this.calibPoints.hashCode()) * 31 + Long.hashCode(this.remoteBlockId)) * 31
                + Long.hashCode(this.userId)) * 31 + Long.hashCode(this.groupId)) * 31;
        int withName = (result + (this.farmerName == null ? 0 : this.farmerName.hashCode())) * 31;
        return (withName + (this.farmerPhone != null ? this.farmerPhone.hashCode() : 0)) * 31 + this.altitude.hashCode();
    }

    /**
     * Leaves out the times and coordinates, as equals does.
     */
    @Override
    public String toString() {
        return "LocalBlock(_id=" + this.localBlockId + ", tool=" + this.tool + ", type=" + this.type + ", blockName=" + this.blockName + ", area=" + this.area + ", boundary=" + this.boundary + ", calibPoints=" + this.calibPoints + ", remoteBlockId=" + this.remoteBlockId + ", userId=" + this.userId + ", groupId=" + this.groupId + ", farmerName=" + this.farmerName + ", farmerPhone=" + this.farmerPhone + ", altitude=" + this.altitude + ')';
    }
}
