/*
 * Immutable body pairing a phone number with a verification code string. Both are checked for
 * null, phoneNum first, and stored as given with no length or digit check.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class LoginSmsInfo {
    private final String phoneNum;
    private final String verifyCode;

    public LoginSmsInfo(String phoneNum, String verifyCode) {
        Intrinsics.checkNotNullParameter(phoneNum, "phoneNum");
        Intrinsics.checkNotNullParameter(verifyCode, "verifyCode");
        this.phoneNum = phoneNum;
        this.verifyCode = verifyCode;
    }

    public final String getPhoneNum() {
        return this.phoneNum;
    }

    public final String getVerifyCode() {
        return this.verifyCode;
    }
}
