/*
 * A mutable row holder whose id and time are boxed, so an event can carry null for either; the
 * full constructor takes the columns in table order.
 */
package com.meituan.android.common.analyse.mtanalyse.dao;

/** One row of the analyzer's "event" table: _id, nm, val, loc, tm (in that column order). */
public class Event {
    /**
     * There is no setter, so the id can be set only through the full constructor.
     */
    private Long id;
    private String nm;
    private String val;
    private String loc;
    private Integer tm;

    public Event() {
    }

    public Event(Long id, String nm, String val, String loc, Integer tm) {
        this.id = id;
        this.nm = nm;
        this.val = val;
        this.loc = loc;
        this.tm = tm;
    }

    public Long getId() {
        return id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    /**
     * Unboxes without risk: a null time reads as 0 instead of throwing.
     */
    public int getTm() {
        return tm == null ? 0 : tm;
    }

    public void setTm(int tm) {
        this.tm = tm;
    }
}
