/*
 * Marks a public handler method; its value is matched against the method name parsed from a bridge
 * URL.
 */
package com.meituan.android.hbnbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Hybrid Implement Method
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JsBridgeInterface
{
	String value() default "";
}
