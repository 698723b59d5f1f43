/*
 * Holds fixed numeric limits as float constants: a fence radius and height, min, max and step
 * triples for speed, height and ridge, a spray range and a maximum safe distance. With speed from
 * 1 to 10 in steps of 0.1 there are 91 settings.
 */
package com.ixdenix.ags.model;

public final class Constant {
    /**
     * INSTANCE is the only object, since the constructor is private.
     */
    public static final Constant INSTANCE = new Constant();
    public static final float FENCE_RADIUS = 2000.0F;
    public static final float FENCE_HEIGHT = 300.0F;

    public static final float SPEED_MIN = 1.0F;
    public static final float SPEED_MAX = 10.0F;
    public static final float SPEED_STEP = 0.1F;

    public static final float HEIGHT_MIN = 1.0F;
    public static final float HEIGHT_MAX = 30.0F;
    public static final float HEIGHT_STEP = 0.1F;

    public static final float RIDGE_MIN = 1.0F;
    public static final float RIDGE_MAX = 15.0F;
    public static final float RIDGE_STEP = 0.1F;

    public static final float SPRAY_MU_MIN = 500.0F;
    public static final float SPRAY_MU_MAX = 5000.0F;

    public static final float SAFE_DISTANCE_MAX = 20.0F;

    private Constant() {
    }
}
