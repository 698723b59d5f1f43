/*
 * Defines two integer user-status codes, ENABLE as 1 and DISABLE as 2.
 */
package com.ixdenix.ags.model;

public final class USERSTATUS {
    public static final Companion Companion = new Companion();
    public static final int DISABLE = 2;
    public static final int ENABLE = 1;

        public static final class Companion {
        private Companion() {
        }

    }
}
