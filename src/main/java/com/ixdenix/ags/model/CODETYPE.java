/*
 * Holds two int code constants, 4 and 5, with an empty Companion created once through its
 * synthetic constructor.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CODETYPE {
    public static final int CODETYPE_SUBMITEDITINFO = 4;
    public static final int CODETYPE_CREATEUSER = 5;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
