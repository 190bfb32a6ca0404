/*
 * Immutable snapshot of a Wi-Fi connection: ssid and bssid are never null after construction, and
 * rssi is stored as given.
 */
package com.meituan.android.common.fingerprint.info;

public class ConnectWifiInfo {
    public final String ssid;
    public final String bssid;
    public final int rssi;

    public  ConnectWifiInfo (String ssid, String bssid, int rssi) {
        this.ssid = (ssid == null) ? "" : ssid;
        this.bssid = (bssid == null) ? "" : bssid;
        this.rssi = rssi;
    }
}
