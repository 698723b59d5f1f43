/*
 * Mutable set of five cache levels and four decode rates, with built-in defaults, delivered to
 * listeners through IRCProtocolListener.onDecodeConfig. Values are plain fields, and the object
 * stays usable without any setter being called.
 */
package com.selrevio.imagetransmission.decoder;

/**
 * 解码配置
 */
public class DecodeConfig {

    // 缓存级别配置
    private int mCacheL1 = 2;
    /**
     * Cache level defaults rise from 2 to 18 across the five levels; the setters do not keep that
     * order.
     */
    private int mCacheL2 = 3;
    private int mCacheL3 = 5;
    private int mCacheL4 = 8;
    private int mCacheL5 = 18;

    // 解码速率配置
    private float mDecodeRate1 = 1.6F;
    /**
     * Rate defaults fall from 1.6 to 0.5; any float is accepted, including zero or negative
     * values.
     */
    private float mDecodeRate2 = 1.1F;
    private float mDecodeRate3 = 0.8F;
    private float mDecodeRate4 = 0.5F;

    /**
     * Getters return the current field values, which are the defaults above until a setter runs.
     */
    public int getCacheL1() {
        return mCacheL1;
    }

    public int getCacheL2() {
        return mCacheL2;
    }

    public int getCacheL3() {
        return mCacheL3;
    }

    public int getCacheL4() {
        return mCacheL4;
    }

    public int getCacheL5() {
        return mCacheL5;
    }

    public float getDecodeRate1() {
        return mDecodeRate1;
    }

    public float getDecodeRate2() {
        return mDecodeRate2;
    }

    public float getDecodeRate3() {
        return mDecodeRate3;
    }

    public float getDecodeRate4() {
        return mDecodeRate4;
    }

    /**
     * Setters store the value as given, with no range check and no link between levels.
     */
    public void setCacheL1(int cacheL1) {
        mCacheL1 = cacheL1;
    }

    public void setCacheL2(int cacheL2) {
        mCacheL2 = cacheL2;
    }

    public void setCacheL3(int cacheL3) {
        mCacheL3 = cacheL3;
    }

    public void setCacheL4(int cacheL4) {
        mCacheL4 = cacheL4;
    }

    public void setCacheL5(int cacheL5) {
        mCacheL5 = cacheL5;
    }

    public void setDecodeRate1(float decodeRate1) {
        mDecodeRate1 = decodeRate1;
    }

    public void setDecodeRate2(float decodeRate2) {
        mDecodeRate2 = decodeRate2;
    }

    public void setDecodeRate3(float decodeRate3) {
        mDecodeRate3 = decodeRate3;
    }

    public void setDecodeRate4(float decodeRate4) {
        mDecodeRate4 = decodeRate4;
    }

    @Override
    public String toString() {
        // Prints all nine fields, cache levels first and then rates, for logging.
        return "DecodeConfig{" +
                "mCacheL1=" + mCacheL1 +
                ", mCacheL2=" + mCacheL2 +
                ", mCacheL3=" + mCacheL3 +
                ", mCacheL4=" + mCacheL4 +
                ", mCacheL5=" + mCacheL5 +
                ", mDecodeRate1=" + mDecodeRate1 +
                ", mDecodeRate2=" + mDecodeRate2 +
                ", mDecodeRate3=" + mDecodeRate3 +
                ", mDecodeRate4=" + mDecodeRate4 +
                '}';
    }
}
