/*
 * Immutable request carrying a drone id and an operation code, where the class constants UNLOCK,
 * LOCK and APP_LOCK supply the codes 1, 2 and 3.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DroneLockInfo {
    public static final int APP_LOCK = 3;
    public static final Companion Companion = new Companion(null);
    public static final int LOCK = 2;
    public static final int UNLOCK = 1;
    private final String droneId;
    private final int opr;

    public DroneLockInfo(String droneId, int opr) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.droneId = droneId;
        // opr is stored without being checked against the three constants, so any int passes
        // through.
        this.opr = opr;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final int getOpr() {
        return this.opr;
    }

    /**
     * Holds no members; it only supplies the instance for the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
