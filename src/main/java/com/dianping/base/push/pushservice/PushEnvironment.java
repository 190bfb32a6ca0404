/*
 * Stand-in for the dianping push SDK (com.dianping.base.push.pushservice), which no registry serves:
 * the members that the app calls, with no push server behind them.
 */
package com.dianping.base.push.pushservice;

/** What the app tells the SDK about itself and its notifications. */
public abstract class PushEnvironment {
    public abstract boolean isDebug();

    public abstract String getDeviceId();

    public abstract String getMac();

    public abstract String getNotificationTitle();

    public abstract String getNotificationUrl();

    public abstract int getNotificationIcon();

    public abstract int getNotificationSmallIcon();

    public abstract int getNotificationWhiteIcon();

    public abstract int getNotificationIconBgColor();
}
