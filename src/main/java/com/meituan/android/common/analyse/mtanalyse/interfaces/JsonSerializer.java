/*
 * Turns any object into a JSON string; which library does the work is left to the implementation.
 */
package com.meituan.android.common.analyse.mtanalyse.interfaces;

public interface JsonSerializer {
    String serialize(Object obj);
}
