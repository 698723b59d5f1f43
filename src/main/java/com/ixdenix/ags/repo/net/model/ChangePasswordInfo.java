/*
 * Immutable pair of old and new password strings. The constructor throws if either is null,
 * checking oldPassword first, and does no other validation, such as comparing the two.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordInfo {
    private final String newPassword;
    private final String oldPassword;

    public ChangePasswordInfo(String oldPassword, String newPassword) {
        Intrinsics.checkNotNullParameter(oldPassword, "oldPassword");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public final String getNewPassword() {
        return this.newPassword;
    }

    public final String getOldPassword() {
        return this.oldPassword;
    }
}
