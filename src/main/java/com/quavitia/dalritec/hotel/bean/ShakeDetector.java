/*
 * Accelerometer listener. registerListener subscribes at game rate, and each reading is compared
 * with the one before it. When the summed change passes the threshold and more than a second has
 * passed since the last shake, the listener is called. unRegisterListener stops the readings.
 * Registering again forgets the old reading, so the first new one only primes the comparison.
 */
package com.quavitia.dalritec.hotel.bean;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: the accelerometer's change between two readings
 * goes past a threshold, at most once a second.
 */
public class ShakeDetector implements SensorEventListener {

	public interface onShakeListener {
		void onShake();
	}

	/** Change of acceleration (m/s^2) between two readings that counts as a shake. */
	static final float SHAKE_THRESHOLD = 15f;
	/**
	 * This is the shortest gap allowed between two reported shakes.
	 */
	static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager mSensorManager;
	private onShakeListener mListener;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private boolean mHasLast;
	private long mLastShake;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(onShakeListener listener) {
		mListener = listener;
	}

	public void registerListener() {
		// The reset keeps a stale reading from before the last unregister from being compared with
		// the first new one.
		mHasLast = false;
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// On a device with no accelerometer nothing is registered, and no shake is ever
			// reported.
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void unRegisterListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (mHasLast) {
			// The change is the sum of the absolute axis changes. Going from (0, 9.8, 0) to (10,
			// 2, 3) gives 10 + 7.8 + 3 = 20.8, which is above 15, so it counts.
			float delta = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
			long now = System.currentTimeMillis();
			// mLastShake starts at 0, so the first shake always passes the interval test.
			if (delta > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL_MS) {
				mLastShake = now;
				// Without a listener the shake still resets the interval timer.
				if (mListener != null) {
					mListener.onShake();
				}
			}
		}
		// The reading is stored every time, shake or not, so each change is measured against the
		// reading just before it.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
