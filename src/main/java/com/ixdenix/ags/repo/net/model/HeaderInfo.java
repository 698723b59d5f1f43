/*
 * Immutable holder for a user head url string, rejected by the constructor if null but otherwise
 * stored without format checks.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderInfo {
    private final String userHeadUrl;

    public HeaderInfo(String userHeadUrl) {
        Intrinsics.checkNotNullParameter(userHeadUrl, "userHeadUrl");
        this.userHeadUrl = userHeadUrl;
    }

    public final String getUserHeadUrl() {
        return this.userHeadUrl;
    }
}
