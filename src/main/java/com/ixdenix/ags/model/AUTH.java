/*
 * Groups twelve string codes, each equal to its own constant name, under one class so other code
 * can refer to them by name. The nested Companion has no members; its single instance is made with
 * a null marker through the synthetic constructor.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AUTH {
    public static final String JFQGL = "JFQGL";
    public static final String FSGG = "FSGG";
    public static final String TDGL = "TDGL";
    public static final String SBGL = "SBGL";
    public static final String CKXTRZ = "CKXTRZ";
    public static final String CKDKMGXX = "CKDKMGXX";
    public static final String ZHGL = "ZHGL";
    public static final String JSYC = "JSYC";
    public static final String RWGL = "RWGL";
    public static final String JSGG = "JSGG";
    public static final String CYGL = "CYGL";
    public static final String ALL = "ALL";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
