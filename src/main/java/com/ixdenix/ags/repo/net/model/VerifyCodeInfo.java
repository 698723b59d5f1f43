/*
 * Holds only constants: int codes named for different cases, plus an empty Companion instance.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VerifyCodeInfo {
    public static final int ACCOUNT_REGISTER = 2;
    public static final int CHANGE_ACCOUNT_FIRST = 6;
    public static final int CHANGE_ACCOUNT_SECOND = 7;
    public static final Companion Companion = new Companion(null);
    public static final int MOBILE_LOGIN = 1;
    /**
     * CHECK_REGISTER has the same value, 2, as ACCOUNT_REGISTER, so the two cannot be told apart
     * once they are sent as an int.
     */
    public static final int CHECK_REGISTER = 2;
    public static final int COMMIT_INFO = 4;
    public static final int CREAT_MEMBER = 5;
    public static final int RESET_PASSWORD = 3;
    /**
     * Defined as RESET_PASSWORD, so its value is also 3 and it is interchangeable with that
     * constant.
     */
    public static final int CHANGE_PASSWORD = RESET_PASSWORD;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
