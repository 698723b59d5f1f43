/*
 * Holds one account record: six strings, an expiry as a long and an active flag. After
 * construction only active and devtype can be changed.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 千寻账号管理
 */
public final class QxInfo {
    private final String qxak;
    private final String qxas;
    private final String qxid;
    private String devtype;
    private final String qxdsk;
    private final String qxdss;
    /**
     * Stored as a raw long; active is a separate flag and is not derived from this value.
     */
    private final long expired;
    private boolean active;

    /**
     * Rejects null for qxak, qxas, qxid, devtype and qxdsk with an exception naming the parameter;
     * qxdss is stored unchecked and may be null.
     */
    public QxInfo(String qxak, String qxas, String qxid, String devtype, String qxdsk, String qxdss, long expired, boolean active) {
        Intrinsics.checkNotNullParameter(qxak, "qxak");
        Intrinsics.checkNotNullParameter(qxas, "qxas");
        Intrinsics.checkNotNullParameter(qxid, "qxid");
        Intrinsics.checkNotNullParameter(devtype, "devtype");
        Intrinsics.checkNotNullParameter(qxdsk, "qxdsk");
        this.qxak = qxak;
        this.qxas = qxas;
        this.qxid = qxid;
        this.devtype = devtype;
        this.qxdsk = qxdsk;
        this.qxdss = qxdss;
        this.expired = expired;
        this.active = active;
    }

    public final boolean getActive() {
        return this.active;
    }

    public final String getDevtype() {
        return this.devtype;
    }

    public final long getExpired() {
        return this.expired;
    }

    public final String getQxak() {
        return this.qxak;
    }

    public final String getQxas() {
        return this.qxas;
    }

    public final String getQxdsk() {
        return this.qxdsk;
    }

    public final String getQxdss() {
        return this.qxdss;
    }

    public final String getQxid() {
        return this.qxid;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Rejects null, so devtype stays non-null for the whole life of the object.
     */
    public final void setDevtype(String devtype) {
        Intrinsics.checkNotNullParameter(devtype, "<set-?>");
        this.devtype = devtype;
    }
}
