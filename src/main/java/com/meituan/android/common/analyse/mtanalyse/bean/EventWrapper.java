/*
 * Copies four fields out of an Event into public finals and leaves out the row id; tm comes
 * through getTm, so a missing time becomes 0.
 */
package com.meituan.android.common.analyse.mtanalyse.bean;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** An event as the collector reads it in "evs": name, time, values and location. */
public class EventWrapper {
    public final String nm;
    public final int tm;
    public final String val;
    public final String loc;

    public EventWrapper(Event event) {
        nm = event.getNm();
        tm = event.getTm();
        val = event.getVal();
        loc = event.getLoc();
    }
}
