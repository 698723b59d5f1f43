/*
 * Immutable registration body holding five strings supplied by the caller and three int fields
 * that the constructor sets itself. All five strings are null-checked in parameter order before
 * any field is set.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class RegisterInfo {
    private final int accountType;
    private final int commitWay;
    private final String contactName;
    private final String email;
    private final int operatorType;
    private final String password;
    private final String phoneNum;
    private final String verifyCode;

    /**
     * email must be non-null like the other strings, but an empty string still passes the check.
     */
    public RegisterInfo(String phoneNum, String email, String password, String verifyCode, String contactName) {
        Intrinsics.checkNotNullParameter(phoneNum, "phoneNum");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(verifyCode, "verifyCode");
        Intrinsics.checkNotNullParameter(contactName, "contactName");
        this.phoneNum = phoneNum;
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
        this.contactName = contactName;
        // accountType, operatorType and commitWay are set to 4, 2 and 2 for every instance. No
        // parameter or setter can change them, so a different value needs a new constructor.
        this.accountType = 4;
        this.operatorType = 2;
        this.commitWay = 2;
    }

    public final int getAccountType() {
        return this.accountType;
    }

    public final int getCommitWay() {
        return this.commitWay;
    }

    public final String getContactName() {
        return this.contactName;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getOperatorType() {
        return this.operatorType;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getPhoneNum() {
        return this.phoneNum;
    }

    public final String getVerifyCode() {
        return this.verifyCode;
    }
}
