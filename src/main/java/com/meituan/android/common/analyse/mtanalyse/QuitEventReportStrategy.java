/*
 * Triggers only on an event named exactly "quit"; the match is case-sensitive, so "Quit" does not
 * report, and a null name gives false.
 */
package com.meituan.android.common.analyse.mtanalyse;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.ReportStrategy;

/** Reports when the app quits (its last screen stopped). */
class QuitEventReportStrategy implements ReportStrategy {
    @Override
    public boolean needReport(Event event) {
        return "quit".equals(event.getNm());
    }
}
