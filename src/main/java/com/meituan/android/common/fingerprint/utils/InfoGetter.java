/*
 * Single-method callback that returns Object, so one interface serves facts of any type.
 */
package com.meituan.android.common.fingerprint.utils;

/** Reads one device fact for the fingerprint; may throw when the fact cannot be read. */
public interface InfoGetter {
    Object get();
}
