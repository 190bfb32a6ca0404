package com.meituan.android.common.statistics.strategy;

/** Says whether the cached events should be reported now. */
public interface IReportStrategy {
    boolean needReport();
}
