/*
 * The dianping push SDK (com.dianping.base.push.pushservice), the project's own library beside its
 * HWPushMessageReceiver: the members that the app calls.
 */
package com.dianping.base.push.pushservice;

/** What the app tells the SDK about itself and its notifications. */
public abstract class PushEnvironment {
    public abstract boolean isDebug();

    /**
     * The device id and MAC go into the registration form through String.valueOf, so a null is
     * sent as the text "null".
     */
    public abstract String getDeviceId();

    public abstract String getMac();

    /**
     * The title and URL fill in only when a pushed message has no "title" or "url" field of its
     * own.
     */
    public abstract String getNotificationTitle();

    public abstract String getNotificationUrl();

    public abstract int getNotificationIcon();

    /**
     * The small icon is used for every notification once init has run. Before init, a platform
     * chat icon is used instead.
     */
    public abstract int getNotificationSmallIcon();

    public abstract int getNotificationWhiteIcon();

    public abstract int getNotificationIconBgColor();
}
