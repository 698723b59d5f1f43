/*
 * Immutable single-field holder for a concatPhone string, which the constructor rejects if null;
 * no format check is made.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class ConcatPhoneInfo {
    private final String concatPhone;

    public ConcatPhoneInfo(String concatPhone) {
        Intrinsics.checkNotNullParameter(concatPhone, "concatPhone");
        this.concatPhone = concatPhone;
    }

    public final String getConcatPhone() {
        return this.concatPhone;
    }
}
