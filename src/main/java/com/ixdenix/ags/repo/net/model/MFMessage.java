/*
 * Generic response envelope pairing a message and an int code with a payload of type T. message is
 * null-checked, but data is stored unchecked and may be null.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class MFMessage<T> {
    private final int code;
    private final T data;
    private final String message;

    public MFMessage(String message, int code, T data) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.code = code;
        this.data = data;
    }

    public final int getCode() {
        return this.code;
    }

    public final T getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }
}
