/*
 * Sortie record that hands the seven shared fields to SortieItem and adds an end time and a drug
 * quantity.
 */
package com.ixdenix.ags.model;

public final class WorkFlyHistory extends SortieItem {
    private final float drugQuantity;
    /**
     * The only field this class lets callers change after construction, through setEndTime;
     * drugQuantity stays fixed.
     */
    private long endTime;

    public WorkFlyHistory(String droneId, long startTime, long duration, String operName, boolean uploaded, String regionName, float sprayWidth, long endTime, float drugQuantity) {
        super(droneId, startTime, duration, operName, uploaded, regionName, sprayWidth);
        this.endTime = endTime;
        this.drugQuantity = drugQuantity;
    }

    public final float getDrugQuantity() {
        return this.drugQuantity;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
