/*
 * Holds an immutable summary of one sortie for history lists, all set once in the constructor. The
 * start time is a long, the duration an int, and the sprayed area and spray amount are floats.
 */
package com.ixdenix.ags.model;

public final class SortieHistory {
    // 起始时间
    private final long startTime;

    // 作业时长
    private final int time;

    // 作业亩数
    private final float area;

    // 作业药量
    private final float drug;

    public SortieHistory(long startTime, int time, float area, float drug) {
        this.startTime = startTime;
        this.time = time;
        this.area = area;
        this.drug = drug;
    }

    public final float getArea() {
        return area;
    }

    public final float getDrug() {
        return this.drug;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final int getTime() {
        return time;
    }
}
