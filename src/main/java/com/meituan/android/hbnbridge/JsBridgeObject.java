/*
 * Marks a handler class; addJsBridgeObject registers instances under value, which
 * sendBridgeMessage matches against the URL host.
 */
package com.meituan.android.hbnbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Hybrid bridge object, registered under its value
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsBridgeObject
{
	String value() default "";
}
