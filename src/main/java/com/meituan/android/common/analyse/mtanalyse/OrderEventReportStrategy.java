/*
 * Compares the event name with "order" and "pay" ignoring case, so "ORDER" or "Pay" also triggers
 * a report; a null name matches neither.
 */
package com.meituan.android.common.analyse.mtanalyse;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.ReportStrategy;

/** Reports order and payment events at once. */
class OrderEventReportStrategy implements ReportStrategy {
    @Override
    public boolean needReport(Event event) {
        return "order".equalsIgnoreCase(event.getNm()) || "pay".equalsIgnoreCase(event.getNm());
    }
}
