/*
 * Describes a drone's activation state with the name and phone of the account tied to it. DEBUG,
 * ACTIVATING and ACTIVATED (0, 1, 2) name activeStatus values, but the constructor stores any int
 * without checking, so readers can meet other values.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DroneStatus {
    public static final Companion Companion = new Companion(null);
    public static final int DEBUG = 0;
    public static final int ACTIVATING = 1;
    public static final int ACTIVATED = 2;
    private final String droneId;
    private final int activeStatus;
    private final String yyAccountName;
    private final String yyAccountPhone;

    /**
     * droneId and both account strings must be non-null; a null fails with an exception at
     * construction.
     */
    public DroneStatus(String droneId, int activeStatus, String yyAccountName, String yyAccountPhone) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(yyAccountName, "yyAccountName");
        Intrinsics.checkNotNullParameter(yyAccountPhone, "yyAccountPhone");

        this.droneId = droneId;
        this.activeStatus = activeStatus;
        this.yyAccountName = yyAccountName;
        this.yyAccountPhone = yyAccountPhone;
    }

    public final int getActiveStatus() {
        return this.activeStatus;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final String getYyAccountName() {
        return this.yyAccountName;
    }

    public final String getYyAccountPhone() {
        return this.yyAccountPhone;
    }

    /**
     * Companion has no members and exists as the single static instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
