/*
 * Immutable pair of an error message and an integer status. The constructor rejects a null message
 * through Kotlin's parameter null-check before it stores either field.
 */
package com.ixdenix.tools.http;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class RetrofitClient$ErrorResult {
    private final String message;
    private final int status;

    public RetrofitClient$ErrorResult(String message, int status) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.status = status;
    }

    public final String getMessage() {
        return message;
    }

    public final int getStatus() {
        return status;
    }
}
