/*
 * Mutable pair of a target user id and phone number, both replaceable through setters.
 */
package com.ixdenix.ags.model;

public final class UserPhone {
    /**
     * A boxed Long, so it may be null; nothing in this class checks either field.
     */
    private Long targetUserId;
    private String targetUserPhone;

    public UserPhone(Long targetUserId, String targetUserPhone) {
        this.targetUserId = targetUserId;
        this.targetUserPhone = targetUserPhone;
    }

    public final Long getTargetUserId() {
        return this.targetUserId;
    }

    public final String getTargetUserPhone() {
        return this.targetUserPhone;
    }

    public final void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public final void setTargetUserPhone(String targetUserPhone) {
        this.targetUserPhone = targetUserPhone;
    }
}
