/*
 * Immutable wrapper for a refresh token string, null-checked in the constructor and stored with no
 * format or expiry check.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshInfo {
    private final String refreshToken;

    public RefreshInfo(String refreshToken) {
        Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
        this.refreshToken = refreshToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }
}
