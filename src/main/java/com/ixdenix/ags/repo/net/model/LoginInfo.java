/*
 * Immutable phone-and-password login body. The constructor checks phoneNum and then password for
 * null and stores both unchanged, with no trimming or format check.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class LoginInfo {
    private final String password;
    private final String phoneNum;

    public LoginInfo(String phoneNum, String password) {
        Intrinsics.checkNotNullParameter(phoneNum, "phoneNum");
        Intrinsics.checkNotNullParameter(password, "password");
        this.phoneNum = phoneNum;
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getPhoneNum() {
        return this.phoneNum;
    }
}
