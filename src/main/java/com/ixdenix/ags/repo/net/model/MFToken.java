/*
 * Immutable holder for one access_token string. The constructor throws on null, and the getter
 * keeps the underscore in its name.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class MFToken {
    private final String access_token;

    public MFToken(String access_token) {
        Intrinsics.checkNotNullParameter(access_token, "access_token");
        this.access_token = access_token;
    }

    public final String getAccess_token() {
        return this.access_token;
    }
}
