/*
 * Finds the device's position once, using both the GPS and network providers, and then turns it
 * into an address. start registers for updates and may arm a Timer. The first location stops all
 * updates and the timer, reports the fix, and spawns a thread that asks the Geocoder up to
 * GEOCODER_TIMEOUT_COUNT times. If the timer fires first, both location and address failures are
 * reported. Listener methods run on the location callback thread, the Timer thread or the
 * geocoding thread, so a receiver that touches views must switch threads itself.
 */
package com.dalritec.libs.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SclLocationModel {

	public static final String	DEBUG_TAG = "SclLocationModel";
	/**
	 * Maximum Geocoder attempts per fix; the attempts follow each other without any pause.
	 */
	public static final int 	GEOCODER_TIMEOUT_COUNT = 10;

    /** 上下文 */
	protected Context mContext;
	/** 系统定位服务 */
	protected LocationManager mLocationManager;
    /** 回调侦听器 */
    protected SclLocationListener mSclLocationListener;
    /** 是否正在定位 */
    protected boolean mIsFinding;
    /** 定位超时计时器 */
    protected Timer mTimeoutTimer;
    /**
     * Attempt counter for the geocoding thread, reset to 0 at the start of each lookup.
     */
    protected int mGeocoderCount = 0;

	/**
	 * 定位服务器程序入口
	 * @param context 使用的上下文
	 */
	public SclLocationModel(Context context) {
		mContext = context;
		mIsFinding = false;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 开始定位<br>
	 * 默认定位60秒, 超时中止
	 */
	public void start() {
		start(60000, null);
	}

    /**
     * 开始定位
     * @param timeoutMillis 超时时长, 单位:毫秒
     */
    public void start(long timeoutMillis) {
        start(timeoutMillis, null);
    }
	
	/**
	 * 开始定位<br>
	 * 默认定位60秒, 超时中止
	 * @param sclLocationListener 定位回调
	 */
	public void start(SclLocationListener sclLocationListener) {
		start(60000, sclLocationListener);
	}
	
	/**
	 * 开始定位
	 * @param timeoutMillis 定位超时时间,<1s表示永不中止
	 * @param sclLocationListener 定位回调
	 */
	public void start(long timeoutMillis, SclLocationListener sclLocationListener) {
		// A call while a search is running is ignored, including its timeout and listener, until
		// stop() clears mIsFinding.
		if (!mIsFinding) {
			mIsFinding = true;
			mSclLocationListener = sclLocationListener;
			if (mLocationManager != null) {
				// Both providers update every 1000 ms or 1 m, and whichever delivers first wins.
				// The calling thread needs a Looper, since the callbacks arrive on it.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
				if (mSclLocationListener != null) {
					mSclLocationListener.onStart();
				}
				// Values under 1000 ms arm no timer, e.g. start(500) searches until a fix arrives
				// or stop() is called.
				if (timeoutMillis >= 1000) {
					mTimeoutTimer = new Timer();
					mTimeoutTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Cleared before stop() so stop only removes the updates; this timer
							// thread then reports both the location and the address as failed.
							mTimeoutTimer = null;
							stop();
							if (mSclLocationListener != null) {
								mSclLocationListener.findLocationFaild();
							}
							if (mSclLocationListener != null) {
								mSclLocationListener.findLocationAddressFaild();
							}
						}
					}, timeoutMillis);
				}
			}
		}
	}

	/**
	 * 结束定位
	 */
	public void stop() {
		// Can be called when no search is running; it then only clears the flag and removes the
		// listener.
		mIsFinding = false;
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

    /**
     * 系统定位侦听器
     */
	private LocationListener mLocationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(DEBUG_TAG, "status = " + status);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

        @Override
        public void onLocationChanged(final Location location) {
            // Unregisters the listener first so only this fix is processed.
            stop();
            Log.i(DEBUG_TAG, "FindLocation = " + ((location == null) ? "FindLocation is null" : location.toString()));

            if (mContext != null && location != null) {

                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }

                Log.i(DEBUG_TAG, "BROADCAST_FIND_LOCATION is sent");
                if (mSclLocationListener != null) {
                    mSclLocationListener.findLocation(location);
                }

				// Geocoder lookups block on the network, so they run off the callback thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
		                List<Address> addresses = null;
		                mGeocoderCount = 0;
		                // Loops until an address is found or GEOCODER_TIMEOUT_COUNT attempts are
		                // used; an IOException or an empty result costs one attempt, e.g. ten
		                // failures in a row end the loop with addresses still empty.
		                while (mGeocoderCount < GEOCODER_TIMEOUT_COUNT && (addresses == null || addresses.size() <= 0)) {
		                    Log.i(DEBUG_TAG, "GeocoderCount = " + mGeocoderCount);
		                    mGeocoderCount++;

		                    Geocoder geoCoder = new Geocoder(mContext);
		                    try {
		                        addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		                        Log.i(DEBUG_TAG, "List<Address> Size = " + ((addresses == null) ? "List<Address> is null" : addresses.size()));
		                        if (addresses != null && addresses.size() > 0) {
		                        	// Only the first of at most one requested address is reported,
		                        	// and the non-empty list also ends the loop.
		                        	Address add = addresses.get(0);
		                        	if (mSclLocationListener != null) {
		                        		mSclLocationListener.findLocationAddress(add);
		                        	}

		                            Log.i(DEBUG_TAG, "First Address = " + addresses.get(0).toString());
		                        }
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		                }
		                // Reached with an empty result only after every attempt failed, so the
		                // listener gets exactly one of findLocationAddress or
		                // findLocationAddressFaild.
		                if (addresses == null || addresses.size() <= 0) {
		                    Log.i(DEBUG_TAG, "First Address is null");
		                    if (mSclLocationListener != null) {
		                        mSclLocationListener.findLocationAddressFaild();
		                    }
		                }
				}}).start();

            } else {
                // A null location or missing context reports a location failure, and no address
                // lookup is made.
                if (mSclLocationListener != null) {
                    mSclLocationListener.findLocationFaild();
                }
            }
        }
    };

}
