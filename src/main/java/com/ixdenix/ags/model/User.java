/*
 * Mutable user record with an id, name and phone, each settable after construction and stored
 * without any checks.
 */
package com.ixdenix.ags.model;

public final class User {
    /**
     * A boxed Long, so the id may be null, for instance before one is assigned.
     */
    private Long userId;
    private String userName;
    private String userphone;

    public User(Long userId, String userName, String userphone) {
        this.userId = userId;
        this.userName = userName;
        this.userphone = userphone;
    }

    public final Long getUserId() {
        return this.userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String getUserphone() {
        return this.userphone;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setUserphone(String userphone) {
        this.userphone = userphone;
    }
}
