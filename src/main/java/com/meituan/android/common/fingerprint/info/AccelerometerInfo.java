/*
 * Immutable accelerometer sample: all four fields are final and are set only by the constructor.
 */
package com.meituan.android.common.fingerprint.info;

/** One accelerometer reading: the three axes and when it was taken. */
public class AccelerometerInfo {
    public final float x;
    public final float y;
    public final float z;
    public final long time;

    public AccelerometerInfo(float x, float y, float z, long time) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
    }
}
