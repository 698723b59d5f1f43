/*
 * Marks a method parameter, visible at runtime, with its request-map name and a cacheKey flag that
 * defaults to true.
 */
package com.cyrenex.android.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * param's name in request map
 */

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface APIParameter {

    String value() default "";

    boolean cacheKey() default true;
}
