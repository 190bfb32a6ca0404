/*
 * Process-wide static store of device, network, channel and identity values used when building
 * analytics events. init starts a background thread that reads the channel, then fills device
 * identifiers when phone-state permission is granted, then reads the MAC and network details.
 * setUUID and setPushToken each send a launch report once both values are non-empty. The report
 * therefore fires from whichever setter completes the pair, and again on any later call.
 */
package com.quavitia.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.channel.ChannelReader;

import java.util.HashMap;

import roboguice.util.Ln;

public class BaseConfig {
    public static String networkType;
    public static String networkSubtype;
    public static String networkOperator;
    public static String channel;
	public static String uuid = "";
    public static String deviceId = "000000000000000";
    public static String launch = Consts.APP_NAME;
	public static String iccid = "";
	public static String imsi = "";
	public static String pushId = "";
	public static String pushToken;
    public static String mac;
	public static final String PLATFORM = Consts.PLATFORM;

    /**
     * channel is assigned on a separate thread, so it may still be null when init returns.
     * isDebugVersion returns false until then.
     */
    public static void init(final Context context){
        new Thread(){
            @Override
            public void run() {
                initChannels(context);
            };
        }.start();

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Without the permission, deviceId, iccid and imsi keep their field initialisers.
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {
			deviceId = tm.getDeviceId();
			Ln.d("=====init device id:" + deviceId);
		// 检测sim是否存在
			iccid = tm.getSimSerialNumber();
		// 获取国际移动用户识别码
			imsi = tm.getSubscriberId();
			Ln.d("=====init iccid id:" + iccid);
			Ln.d("=====init imsi id:" + imsi);
			Ln.d("=====init push id:" + pushId);
		}
    	
    	mac = getMac(context);
        initNetwork(context);
    }
    
    public static String getNetwork(){
    	String net = "";
    	// Mobile connections report the subtype name when there is one and fall back to the type.
    	// Every other type returns the type name, which is empty when offline and null before
    	// initNetwork runs.
    	if("MOBILE".equals(BaseConfig.networkType)){
    		if( TextUtils.isEmpty(BaseConfig.networkSubtype))
    			net = BaseConfig.networkType ;
    		else
    			net = BaseConfig.networkSubtype;
    	}else{
    			net = BaseConfig.networkType ;
    	}
    		return net;
    }

    public static void initNetwork(Context context) {
    	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        
        // No active network leaves both fields as empty strings rather than null.
        networkType = activeInfo==null?"":activeInfo.getTypeName();
        networkSubtype = activeInfo==null?"":activeInfo.getSubtypeName();
        
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = tm.getNetworkOperatorName();
    }

    private static void initChannels(Context context) {
        String strChannel = ChannelReader.getChannel(context);
        if (!TextUtils.isEmpty(strChannel)) {
            channel = strChannel;
        } else {
            // An empty or missing channel falls back to Consts.TEST_CHANNEL.
            channel = Consts.TEST_CHANNEL;
        }
    }

	public static void setUUID(String uuid) {
		BaseConfig.uuid = uuid;
		
		if(!TextUtils.isEmpty(BaseConfig.uuid)&&!TextUtils.isEmpty(BaseConfig.pushToken)){
			launchReport();
		}
	}

	public static void setPushToken(String pushId) {
		BaseConfig.pushToken = pushId;
		Ln.d("===========set pushtoken: "+BaseConfig.pushToken);
		if(!TextUtils.isEmpty(BaseConfig.uuid)&&!TextUtils.isEmpty(BaseConfig.pushToken)){
			launchReport();
		}
	}

	private static void launchReport() {
		HashMap<String, Object> infoMap = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(BaseConfig.pushToken)) {
			infoMap.put("dtk", BaseConfig.pushToken);
		}
		infoMap.put("ps",1);
		// Integer division gives 2147483647 / 65536 = 32767.
		infoMap.put("pts", Integer.MAX_VALUE / 65536);
		infoMap.put("pt", 560); // push platform..
		if (!TextUtils.isEmpty(BaseConfig.uuid)) {
			infoMap.put("uuid", BaseConfig.uuid);
		}
		MtAnalyzer.getInstance().launchReport(infoMap);
		Ln.d("==========lanched: "+BaseConfig.pushToken);
	}
	
    private static String getMac(Context context) {
    	String macAdress ="";
    	try{
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo lastWifi = wifiManager.getConnectionInfo();
    	macAdress = lastWifi.getMacAddress();
    	if(macAdress != null){
    		// Colons are stripped and letters upper-cased, e.g. "ab:cd:ef:01:02:03" becomes
    		// "ABCDEF010203".
    		macAdress=macAdress.replaceAll(":","").toUpperCase();
    	}
    	}catch(Exception e){
    		e.printStackTrace();
    		macAdress = "";
    	}
		return macAdress;
	}

    public static boolean isDebugVersion() {
        // Debug mode depends only on the channel value set by initChannels.
        return "jenkins".equals(channel);
    }
}
