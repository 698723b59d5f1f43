/*
 * Abstract base for unified location results; it only forwards Location copy and provider
 * constructors, leaving compareTo to subclasses.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;

import java.io.Serializable;

/**
 * 统一的定位结果数据
 */
public abstract class WzLocation extends Location implements Serializable, Comparable {
    public WzLocation(Location location) {
        super(location);
    }

    public WzLocation(String provider) {
        super(provider);
    }
}
