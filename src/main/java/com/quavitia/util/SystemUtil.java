/*
 * Lists the distinct SSIDs from the WifiManager's latest scan results, in scan order; the list is
 * empty when the context is null, the ACCESS_WIFI_STATE check fails, there are no results, or an
 * exception is thrown.
 */
package com.quavitia.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.quavitia.analyst.utils.KxSysInfoUtils;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统工具类，获取wifi名称
 */
public class SystemUtil {

    /**
     * Overwritten on each call of getWifiSSIDs with the manager it looked up.
     */
    public static WifiManager wifiManager;

    /**
     * 获得设备目前可以搜索到得有效SSID
     * @return SSID列表
     */
    public static List<String> getWifiSSIDs(Context mContext) {
        final List<String> ssids = new ArrayList<String>();
        if (mContext == null) {
            return ssids;
        }
        try {
            wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> list = null;
            if (KxSysInfoUtils.checkPermission(mContext, "android.permission.ACCESS_WIFI_STATE")) {
                if (wifiManager != null) {
                    list = wifiManager.getScanResults();
                }
                if (!CollectionUtils.isEmpty(list)) {
                    for (final ScanResult sr : list) {
                        // Several access points can share an SSID; contains keeps only the first
                        // of each.
                        if (sr != null && !ssids.contains(sr.SSID)) {
                            ssids.add(sr.SSID);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssids;
    }

}
