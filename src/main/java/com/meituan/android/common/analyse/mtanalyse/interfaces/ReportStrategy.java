/*
 * A strategy sees only the single Event, so any wider view, such as a row count, must come from
 * state it holds itself.
 */
package com.meituan.android.common.analyse.mtanalyse.interfaces;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Says whether the stored events should be reported now that this event was logged. */
public interface ReportStrategy {
    boolean needReport(Event event);
}
