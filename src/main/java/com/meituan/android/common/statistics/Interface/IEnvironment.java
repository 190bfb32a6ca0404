/*
 * App-supplied fields that overwrite same-named SDK defaults; null keys and null values are
 * skipped.
 */
package com.meituan.android.common.statistics.Interface;

import java.util.Map;

/** Environment fields that the app adds to every channel's events (may be null). */
public interface IEnvironment {
    Map<String, String> getEnvironment();
}
