/*
 * Immutable wrapper for one data string, stored as given after a null check; the class itself
 * performs no encryption.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class LoginAuthEncrypted {
    private final String data;

    public LoginAuthEncrypted(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
    }

    public final String getData() {
        return this.data;
    }
}
