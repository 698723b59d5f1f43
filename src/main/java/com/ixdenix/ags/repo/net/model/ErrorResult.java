/*
 * Immutable error payload pairing a message with an int status; a null message makes the
 * constructor throw, while status is stored with no range check.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult {
    private final String message;
    private final int status;

    public ErrorResult(String message, int status) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.status = status;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getStatus() {
        return this.status;
    }
}
