/*
 * Class annotation kept at runtime with three empty-default strings. @Inherited makes it visible
 * through reflection on subclasses of an annotated class.
 */
package com.meituan.android.common.statistics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MPT {
    String value() default "";

    String pageName() default "";

    String category() default "";
}
