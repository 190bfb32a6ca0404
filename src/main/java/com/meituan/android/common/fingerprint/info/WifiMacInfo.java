/*
 * Immutable ssid and bssid pair; the constructor turns null values into empty strings.
 */
package com.meituan.android.common.fingerprint.info;

public class WifiMacInfo {

    public final String ssid;
    public final String bssid;

    public WifiMacInfo (String ssid, String bssid) {
        this.ssid = (ssid == null) ? "" : ssid;
        this.bssid = (bssid == null) ? "" : bssid;
    }
}
