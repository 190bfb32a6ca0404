/*
 * Field annotation kept at runtime, carrying a single key string that defaults to empty.
 */
package com.meituan.android.common.statistics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MGEParam {
    String key() default "";
}
