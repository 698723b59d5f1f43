/*
 * Holds one stored plan in memory and converts it into the Plan model. The constructor takes 12
 * fields and stamps timestamp with the current clock; afterwards only remoteBlockId and timestamp
 * can change. toPlan parses the track JSON into a string array and copies the ids across. equals
 * and hashCode cover the 12 constructor fields and leave timestamp out.
 */
package app.ags.sync;

import com.ixdenix.ags.model.Plan;

import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;

public final class LocalPlan {
    private long localPlanId;

    private int routeMode;

    /**
     * JSON text of a string array, parsed in toPlan.
     */
    private String track;

    private float width;

    private float height;

    private float speed;

    private float drugQuantity;

    private int drugFix;

    private long remoteBlockId;

    private long localBlockId;

    private long remotePlanId;

    private String planParam;

    private long timestamp;

    /**
     * The last ids arrive in the order remoteBlockId, remotePlanId, localBlockId, which differs
     * from the field order, so positional callers must follow this parameter list.
     */
    public LocalPlan(final long localPlanId, final int routeMode, final String track,
                     final float width, final float height, final float speed,
                     final float drugQuantity, final int drugFix, final long remoteBlockId,
                     final long remotePlanId, final long localBlockId, final String planParam) {
        this.localPlanId = localPlanId;
        this.routeMode = routeMode;
        this.track = track;
        this.width = width;
        this.height = height;
        this.speed = speed;
        this.drugQuantity = drugQuantity;
        this.drugFix = drugFix;
        this.remoteBlockId = remoteBlockId;
        this.remotePlanId = remotePlanId;
        this.localBlockId = localBlockId;
        this.planParam = planParam;
        // This value stands until setTimestamp replaces it, and it plays no part in equality.
        timestamp = System.currentTimeMillis();
    }

    public final long getLocalPlanId() {
        return localPlanId;
    }

    public final int getRouteMode() {
        return routeMode;
    }

    public final String getTrack() {
        return track;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final float getSpeed() {
        return speed;
    }

    public final float getDrugQuantity() {
        return drugQuantity;
    }

    public final int getDrugFix() {
        return drugFix;
    }

    public final long getRemoteBlockId() {
        return remoteBlockId;
    }

    /**
     * Changes the results of equals and hashCode, so a plan already stored in a hash-based
     * collection is no longer found under its old hash.
     */
    public final void setRemoteBlockId(long remoteId) {
        remoteBlockId = remoteId;
    }

    public final long getLocalBlockId() {
        return localBlockId;
    }

    public final long getRemotePlanId() {
        return remotePlanId;
    }

    public final String getPlanParam() {
        return planParam;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long ts) {
        timestamp = ts;
    }

    public final Plan toPlan() {
        final Gson gson = new Gson();
        final int mode = routeMode;
        // Gson turns track text such as ["a","b"] into a two-element String[].
        final Object parsedTrack = gson.fromJson(track, String[].class);
        final String[] ar = (String[]) parsedTrack;
        final float w = width;
        final float h = height;
        final float sp = speed;
        final float dq = drugQuantity;
        final int df = drugFix;
        final long rbi = remoteBlockId;
        // An empty plan parameter is passed on as null.
        final String pp = (Intrinsics.areEqual(planParam, "")) ? null : planParam;
        // The local block id, remote plan id and local plan id are set after construction, because
        // the constructor takes none of them. timestamp is not carried over.
        final Plan plan = new Plan(mode, ar, w, h, sp, dq, df, rbi, pp);
        plan.setLocalBlockId(localBlockId);
        plan.setPlanId(remotePlanId);
        plan.setLocalPlanId(localPlanId);
        return plan;
    }

    /**
     * Compares the 12 constructor fields one by one, with floats compared by Float.compare to
     * match floatToIntBits in hashCode. timestamp is ignored, so setTimestamp never changes
     * equality.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalPlan)) {
            return false;
        } else {
            LocalPlan plan = (LocalPlan) other;
            if (this.localPlanId != plan.localPlanId) {
                return false;
            } else if (this.routeMode != plan.routeMode) {
                return false;
            } else if (!Intrinsics.areEqual(this.track, plan.track)) {
                return false;
            } else if (Float.compare(this.width, plan.width) != 0) {
                return false;
            } else if (Float.compare(this.height, plan.height) != 0) {
                return false;
            } else if (Float.compare(this.speed, plan.speed) != 0) {
                return false;
            } else if (Float.compare(this.drugQuantity, plan.drugQuantity) != 0) {
                return false;
            } else if (this.drugFix != plan.drugFix) {
                return false;
            } else if (this.remoteBlockId != plan.remoteBlockId) {
                return false;
            } else if (this.remotePlanId != plan.remotePlanId) {
                return false;
            } else if (this.localBlockId != plan.localBlockId) {
                return false;
            } else {
                return Intrinsics.areEqual(this.planParam, plan.planParam);
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the same 12 fields with the multiply-by-31 scheme, so equal plans hash alike.
        return ((((((((((Long.hashCode(this.localPlanId) * 31 + this.routeMode) * 31 + this.track.hashCode()) * 31
                + Float.floatToIntBits(this.width)) * 31 + Float.floatToIntBits(this.height)) * 31
                + Float.floatToIntBits(this.speed)) * 31 + Float.floatToIntBits(this.drugQuantity)) * 31
                + this.drugFix) * 31 + Long.hashCode(this.remoteBlockId)) * 31 + Long.hashCode(this.remotePlanId)) * 31
                + Long.hashCode(this.localBlockId)) * 31 + this.planParam.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out timestamp, as equals does.
        return "LocalPlan(_id=" + this.localPlanId + ", routeMode=" + this.routeMode + ", track=" + this.track
                + ", width=" + this.width + ", height=" + this.height + ", speed=" + this.speed + ", drugQuantity="
                + this.drugQuantity + ", drugFix=" + this.drugFix + ", remoteBlockId=" + this.remoteBlockId
                + ", remotePlanId=" + this.remotePlanId + ", localBlockId=" + this.localBlockId + ", planParam="
                + this.planParam + ")";
    }
}
