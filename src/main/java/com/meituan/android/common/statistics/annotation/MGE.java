/*
 * Method annotation kept at runtime for reflection, carrying cid, act and bid strings that default
 * to empty.
 */
package com.meituan.android.common.statistics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MGE {
    String cid() default "";

    String act() default "";

    String bid() default "";
}
