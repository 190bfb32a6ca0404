/*
 * Ignores the event passed in and asks the database controller for the stored row count, reporting
 * once that count reaches the batch size.
 */
package com.meituan.android.common.analyse.mtanalyse;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.ReportStrategy;

/** Reports once a full batch (Analyzer.MAX_REPORT_EVENT_AMOUNT events) is stored. */
class CountReportStrategy implements ReportStrategy {
    private final DbController mDbController;

    CountReportStrategy(DbController dbController) {
        mDbController = dbController;
    }

    @Override
    public boolean needReport(Event event) {
        // >= rather than == means a count that overshot the threshold still triggers a report.
        return mDbController.count() >= Analyzer.MAX_REPORT_EVENT_AMOUNT;
    }
}
