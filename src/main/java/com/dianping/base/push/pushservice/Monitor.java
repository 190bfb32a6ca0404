/*
 * Stand-in for the dianping push SDK (com.dianping.base.push.pushservice), which no registry serves:
 * the members that the app calls, with no push server behind them.
 */
package com.dianping.base.push.pushservice;

/** Receives the SDK's page-view style monitoring records. */
public interface Monitor {
    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes,
             int responseBytes, int responseTime, String ip, String extend);
}
