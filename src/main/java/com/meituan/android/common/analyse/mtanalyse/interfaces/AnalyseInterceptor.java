/*
 * Implementations write into the shared map they are given, so a later interceptor can overwrite a
 * key that an earlier one put.
 */
package com.meituan.android.common.analyse.mtanalyse.interfaces;

import java.util.Map;

/** Adds its fields to the info that goes with every report. */
public interface AnalyseInterceptor {
    void process(Map<String, Object> info);
}
