package com.cyrenex.android.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read through reflection at run time; the value is one of the two mode constants declared below.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {

    /**
     * read cache by this model
     * default Travelers Model
     */
    int value() default TRAVELERS_CACHE;

    /**
     * Travelers Model
     */
    public final static int TRAVELERS_CACHE = 1;

    /**
     * Inhabitants Model
     */
    public final static int INHABITANTS_CACHE = 2;
}
