/*
 * Immutable record of a drone log entry: a creation time as a long, a url and the drone id. The
 * constructor throws if url or droneId is null, and it takes createTime as is, with no unit or
 * range check.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class DroneLog {
    private final long createTime;
    private final String droneId;
    private final String url;

    public DroneLog(long createTime, String url, String droneId) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.createTime = createTime;
        this.url = url;
        this.droneId = droneId;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final String getUrl() {
        return this.url;
    }
}
