/*
 * Immutable login payload made of phone number, name, uid and from strings. The constructor checks
 * all four for null in parameter order before any assignment and does no further validation.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class LoginAuthInfo {
    private final String from;
    private final String name;
    private final String phoneNum;
    private final String uid;

    /**
     * Argument order is phoneNum, name, uid, from, which differs from the field order; because all
     * four are strings, swapping two of them still compiles without error.
     */
    public LoginAuthInfo(String phoneNum, String name, String uid, String from) {
        Intrinsics.checkNotNullParameter(phoneNum, "phoneNum");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(from, "from");
        this.phoneNum = phoneNum;
        this.name = name;
        this.uid = uid;
        this.from = from;
    }

    public final String getFrom() {
        return this.from;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhoneNum() {
        return this.phoneNum;
    }

    public final String getUid() {
        return this.uid;
    }
}
