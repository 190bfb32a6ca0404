/*
 * Plain holder for one device fingerprint. Each public field is a FingerItem that pairs a success
 * flag with either the value that was read or the reason it could not be read. All fields start
 * null, so a fact that was never filled in stays distinct from one that failed. Values are typed
 * Object, so one item class carries strings, numbers and lists alike.
 */
package com.meituan.android.common.fingerprint.info;

import java.util.List;

/**
 * The device facts of one fingerprint. Each is a FingerItem: the fact when it could be read, else
 * the reason it could not (FingerItemSerializer writes one or the other).
 */
public class FingerprintInfo {
    /**
     * Immutable result of reading one fact. Nothing here forces data to be null on failure or
     * reason to be null on success.
     */
    public static class FingerItem<T> {
        public final boolean success;
        public final T data;
        public final String reason;

        public FingerItem(boolean success, T data, String reason) {
            this.success = success;
            this.data = data;
            this.reason = reason;
        }
    }

    public FingerItem<Object> magic;
    public FingerItem<Object> uuid;
    public FingerItem<Object> channel;
    public FingerItem<Object> pushToken;
    public FingerItem<Object> deviceId;
    public FingerItem<Object> mac;
    public FingerItem<Object> accelerometer;
    public FingerItem<Object> imageHash;
    public FingerItem<Object> appVersion;
    public FingerItem<Object> brand;
    public FingerItem<Object> model;
    public FingerItem<Object> osVersion;
    public FingerItem<Object> serial;
    public FingerItem<Object> kernelVersion;
    public FingerItem<Object> cpuCount;
    public FingerItem<Object> screen;
    public FingerItem<Object> density;
    public FingerItem<Object> androidId;
    public FingerItem<Object> appCount;
    public FingerItem<Object> battery;
    public FingerItem<Object> language;
    public FingerItem<Object> timeZone;
    public FingerItem<Object> localTime;
    public FingerItem<Object> firstInstallTime;
    public FingerItem<Object> sensors;
    public FingerItem<Object> procTime;
    public FingerItem<Object> storage;
    public FingerItem<Object> operatorName;
    public FingerItem<Object> operator;
    public FingerItem<Object> wifiList;
    public FingerItem<Object> connectedWifi;
}
