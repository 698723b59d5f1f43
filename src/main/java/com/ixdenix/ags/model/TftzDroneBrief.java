/*
 * Groups the drones of one yy account under that account's id and name; the name and the list are
 * both required to be non-null.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * TFTZ切换飞机
 */
public final class TftzDroneBrief {
    // yy账号id
    private final long yyAccountId;
    // yy账号名称
    private final String yyAccountName;
    // yy账号的飞机列表
    private final List<DroneBrief> drones;

    public TftzDroneBrief(long yyAccountId, String yyAccountName, List<DroneBrief> drones) {
        Intrinsics.checkNotNullParameter(yyAccountName, "yyAccountName");
        Intrinsics.checkNotNullParameter(drones, "drones");
        this.yyAccountId = yyAccountId;
        this.yyAccountName = yyAccountName;
        this.drones = drones;
    }

    /**
     * Returns the stored list, not a copy, and its DroneBrief entries are not null-checked.
     */
    public final List<DroneBrief> getDrones() {
        return this.drones;
    }

    public final long getYyAccountId() {
        return yyAccountId;
    }

    public final String getYyAccountName() {
        return this.yyAccountName;
    }
}
