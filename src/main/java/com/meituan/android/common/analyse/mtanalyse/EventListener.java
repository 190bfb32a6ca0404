/*
 * A single-method callback that takes the logged Event, so it can also be written as a lambda.
 */
package com.meituan.android.common.analyse.mtanalyse;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Told of each logged event, after it is stored. */
public interface EventListener {
    void onEventLogged(Event event);
}
