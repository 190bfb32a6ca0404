/*
 * Plain enum with no fields, so name() gives the kind exactly as written.
 */
package com.meituan.android.common.statistics.channel;

/** Kinds of statistics events: module events, page tracks, payments, orders and SDK reports. */
public enum EventName {
    MGE, MPT, PAY, ORDER, REPORT
}
