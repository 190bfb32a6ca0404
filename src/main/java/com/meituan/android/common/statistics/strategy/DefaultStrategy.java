/*
 * Reporting is due once the cache handler holds enough items.
 */
package com.meituan.android.common.statistics.strategy;

import com.meituan.android.common.statistics.cache.ICacheHandler;

public class DefaultStrategy implements IReportStrategy {
    private ICacheHandler mCacheHandler;

    public DefaultStrategy(ICacheHandler handler) {
        mCacheHandler = handler;
    }

    @Override
    public boolean needReport() {
        // A null handler never reports; a count of 29 gives false and 30 gives true.
        return mCacheHandler != null && mCacheHandler.getCount() >= 30;
    }
}
