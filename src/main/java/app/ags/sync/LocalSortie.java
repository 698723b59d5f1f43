/*
 * Holds one spraying sortie record and converts it into the Sortie model. The record carries local
 * and remote plan and block ids, spray and crop values, a JSON track, timing and area values.
 * toSortie parses the track string with Gson into a list of strings through SortieTrackType,
 * copies the other values into a new Sortie and scales totalArea by one tenth. Only the two remote
 * ids and progress can change after construction. progress stays outside equals, hashCode and
 * toString, while the remote ids take part in them.
 */
package app.ags.sync;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdenix.ags.model.Sortie;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 作业记录类
 */
public final class LocalSortie {
    private long id;

    private int sortieId;
    /**
     * 作业幅宽
     */
    private float sprayWidth;
    /**
     * 农作物代码
     */
    private int crop;
    /**
     * 作业药量
     */
    private float drug;
    private float workArea;
    /**
     * 作业轨迹
     */
    private String track;

    private long localPlanId;

    private long localBlockId;

    /**
     * The remote ids have setters and take part in equals and hashCode, so changing one on an
     * instance held in a hash-based collection makes it unreachable there.
     */
    private long remotePlanId;

    private long remoteBlockId;

    /**
     * 额外参数
     */
    private String additional;

    /**
     * 作业飞机SN
     */
    private String droneId;

    /**
     * 作业开始时间
     */
    private long startTime;

    /**
     * 作业时长
     */
    private int duration;
    /**
     * Copied into the Sortie unchanged, unlike totalArea, which toSortie divides by ten.
     */
    private int percent;

    private int totalArea;

    private long groupId;

    private long userId;

    /**
     * Not a constructor argument: it starts at 0 and changes only through setProgress.
     */
    private int progress;

    /**
     * A null track, additional or droneId is rejected with an exception. hashCode depends on this
     * because it calls hashCode on each of those strings.
     */
    public LocalSortie(long id, int sortieId, float sprayWidth, int crop, float drug, float workArea, String track, long localPlanId, long localBlockId, long remotePlanId, long remoteBlockId, String additional, String droneId, long startTime, int duration, int percent, int totalArea, long groupId, long userId) {
        Intrinsics.checkNotNullParameter(track, "track");
        Intrinsics.checkNotNullParameter(additional, "additional");
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.id = id;
        this.sortieId = sortieId;
        this.sprayWidth = sprayWidth;
        this.crop = crop;
        this.drug = drug;
        this.workArea = workArea;
        this.track = track;
        this.localPlanId = localPlanId;
        this.localBlockId = localBlockId;
        this.remotePlanId = remotePlanId;
        this.remoteBlockId = remoteBlockId;
        this.additional = additional;
        this.droneId = droneId;
        this.startTime = startTime;
        this.duration = duration;
        this.percent = percent;
        this.totalArea = totalArea;
        this.groupId = groupId;
        this.userId = userId;
    }

    public final long getRemoteBlockId() {
        return this.remoteBlockId;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final long getRemotePlanId() {
        return this.remotePlanId;
    }

    public final int getSortieId() {
        return this.sortieId;
    }

    public final float getSprayWidth() {
        return this.sprayWidth;
    }

    public final String getAdditional() {
        return this.additional;
    }

    public final long getLocalBlockId(){
        return localBlockId;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final long getLocalPlanId() {
        return this.localPlanId;
    }

    public final int getCrop() {
        return this.crop;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final float getWorkArea() {
        return this.workArea;
    }

    public final float getDrug() {
        return this.drug;
    }

    public final long getId() {
        return this.id;
    }

    /**
     * Changing either remote id changes equals and hashCode results for this instance.
     */
    public final void setRemoteBlockId(long remoteBlockId) {
        this.remoteBlockId = remoteBlockId;
    }

    public final void setRemotePlanId(long remotePlanId) {
        this.remotePlanId = remotePlanId;
    }

    public final int getTotalArea() {
        return this.totalArea;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getPercent() {
        return this.percent;
    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * Does not affect equality, hashing or the toString text.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final String getTrack() {
        return this.track;
    }

    /**
     * Builds a new Sortie on each call and parses the track JSON again each time. A malformed
     * track string makes Gson throw instead of returning.
     */
    public final Sortie toSortie() {
        Gson gson = new Gson();
        // The subclass keeps the generic element type, so Gson reads the track as a list of
        // strings rather than untyped values.
        TypeToken<?> typeToken = new SortieTrackType();
        String droneId = this.droneId;
        int sortieId = this.sortieId;
        float sprayWidth = this.sprayWidth;
        int crop = this.crop;
        float drug = this.drug;
        float workArea = this.workArea;
        String trackJson = this.track;
        Type trackType = typeToken.getType();
        // A track that parses to null, such as the JSON literal null, fails the check on the next
        // line.
        Object parsed = gson.fromJson(trackJson, trackType);
        Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(track, type.type)");
        List trackPoints = (List)parsed;
        Long remoteBlockId = this.remoteBlockId;
        Long groupId = this.groupId;
        int percent = this.percent;
        int duration = this.duration;

        // Integer total area scaled by one tenth as a float, for example 25 gives 2.5f and 7 gives
        // 0.7f. The 10.0f literal forces float division, so the fraction is kept.
        float sm2gm = totalArea/10.0f;

        // startTime and progress are neither passed here nor set below, so this method does not
        // hand them to the Sortie.
        Sortie sortie = new Sortie(droneId, sortieId, sprayWidth, crop, drug, workArea, trackPoints, remoteBlockId, groupId, percent, duration, sm2gm, "");
        // The remote plan id, both local ids, additional and userId go through setters after the
        // Sortie is constructed.
        sortie.setPlanId(this.remotePlanId);
        sortie.setAdditional(this.additional);
        sortie.setLocalBlockId(this.localBlockId);
        sortie.setLocalPlanId(this.localPlanId);
        sortie.setUserId(this.userId);
        return sortie;
    }

    /**
     * Compares all nineteen constructor fields in declaration order and returns at the first
     * difference. progress is left out.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalSortie)) {
            return false;
        } else {
            LocalSortie that = (LocalSortie)other;
            if (this.id != that.id) {
                return false;
            } else if (this.sortieId != that.sortieId) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.sprayWidth, (Object) that.sprayWidth)) {
                return false;
            } else if (this.crop != that.crop) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.drug, (Object) that.drug)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.workArea, (Object) that.workArea)) {
                return false;
            } else if (!Intrinsics.areEqual(this.track, that.track)) {
                return false;
            } else if (this.localPlanId != that.localPlanId) {
                return false;
            } else if (this.localBlockId != that.localBlockId) {
                return false;
            } else if (this.remotePlanId != that.remotePlanId) {
                return false;
            } else if (this.remoteBlockId != that.remoteBlockId) {
                return false;
            } else if (!Intrinsics.areEqual(this.additional, that.additional)) {
                return false;
            } else if (!Intrinsics.areEqual(this.droneId, that.droneId)) {
                return false;
            } else if (this.startTime != that.startTime) {
                return false;
            } else if (this.duration != that.duration) {
                return false;
            } else if (this.percent != that.percent) {
                return false;
            } else if (this.totalArea != that.totalArea) {
                return false;
            } else if (this.groupId != that.groupId) {
                return false;
            } else {
                return this.userId == that.userId;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.id);
        // Folds the same nineteen fields in the same order with multiplier 31, and int overflow
        // simply wraps. Objects that are equal by equals therefore get equal hashes.
        result = (((((((((((((((((result * 31 + this.sortieId) * 31 + Float.floatToIntBits(this.sprayWidth)) * 31 + this.crop) * 31 + Float.floatToIntBits(this.drug)) * 31 + Float.floatToIntBits(this.workArea)) * 31 + this.track.hashCode()) * 31 + Long.hashCode(this.localPlanId)) * 31 + Long.hashCode(this.localBlockId)) * 31 + Long.hashCode(this.remotePlanId)) * 31 + Long.hashCode(this.remoteBlockId)) * 31 + this.additional.hashCode()) * 31 + this.droneId.hashCode()) * 31 + Long.hashCode(this.startTime)) * 31 + this.duration) * 31 + this.percent) * 31 + this.totalArea) * 31 + Long.hashCode(this.groupId)) * 31 + Long.hashCode(this.userId);
        return result;
    }

    /**
     * Prints every constructor field and labels id as _id. The full track JSON is included, so the
     * output can be long.
     */
    @Override
    public String toString() {
        return "LocalSortie(_id=" + this.id + ", sortieId=" + this.sortieId + ", sprayWidth=" + this.sprayWidth + ", crop=" + this.crop + ", drug=" + this.drug + ", workArea=" + this.workArea + ", track=" + this.track + ", localPlanId=" + this.localPlanId + ", localBlockId=" + this.localBlockId + ", remotePlanId=" + this.remotePlanId + ", remoteBlockId=" + this.remoteBlockId + ", additional=" + this.additional + ", droneId=" + this.droneId + ", startTime=" + this.startTime + ", duration=" + this.duration + ", percent=" + this.percent + ", totalArea=" + this.totalArea + ", groupId=" + this.groupId + ", userId=" + this.userId + ')';
    }

}
