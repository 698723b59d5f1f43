/*
 * Immutable wrapper for one zzDroneNum string, rejected by the constructor if null; despite the
 * class name, it holds no separate name field.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateZzDroneNameInfo {
    private final String zzDroneNum;

    public UpdateZzDroneNameInfo(String zzDroneNum) {
        Intrinsics.checkNotNullParameter(zzDroneNum, "zzDroneNum");
        this.zzDroneNum = zzDroneNum;
    }

    public final String getZzDroneNum() {
        return this.zzDroneNum;
    }
}
