/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

/** Receives the SDK's page-view style monitoring records. */
public interface Monitor {
    /**
     * Each call delivers one record with the values exactly as given. Push keeps the receiving
     * instance in its public static field monitor.
     */
    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes,
             int responseBytes, int responseTime, String ip, String extend);
}
