/*
 * Immutable data point pairing a long x value with a float y value.
 */
package com.ixdenix.ags.model;

public final class Chart {

    private final long xdata;

    private final float ydata;

    public Chart(long xdata, float ydata) {
        this.xdata = xdata;
        this.ydata = ydata;
    }

    public final long getXdata() {
        return this.xdata;
    }

    public final float getYdata() {
        return this.ydata;
    }
}
