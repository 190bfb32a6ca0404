/*
 * Corrects a latitude/longitude pair using grids of offsets read from the "cr" asset. init loads
 * the grids on a background thread and returns at once. Until that load succeeds, both
 * transCoordinate methods return the input unchanged. After it, a point is refined by up to ten
 * rounds of bilinear interpolation.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CoordTransformHelper {
	
	private static final int TABLE_SIZE = 297000;

	private static boolean initing = false;
	
	private static boolean inited = false;

	private static double[] tableX;
	
	private static double[] tableY;
	
	private static AssetManager mAssetManager;
	
	private CoordTransformHelper() { }
	
	public static void init(Context context) {
		if (!initing && !inited) {
			tableX = new double[TABLE_SIZE];
			tableY = new double[TABLE_SIZE];
			mAssetManager = context.getAssets();
			new Thread(new Runnable() {
				@Override
				public void run() {
					initing = true;
					InputStream isInputStream = null;
					try {
						isInputStream = mAssetManager.open("cr");
					} catch (IOException e) { e.printStackTrace(); }
					if (isInputStream == null) {
						inited = false;
					} else {
						BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(isInputStream));
						try {
							String strLine = mBufferedReader.readLine();
							int xT = 0, yT = 0;
							while(strLine != null) {
								String[] strs = strLine.trim().split(" ");
								// Each line supplies four integers divided by 100000, which fill
								// two consecutive cells of each table; for example 12345 becomes
								// 0.12345.
								tableX[xT] = Integer.parseInt(strs[0]) / 100000.0;
								tableY[yT] = Integer.parseInt(strs[1]) / 100000.0;
								tableX[xT + 1] = Integer.parseInt(strs[2]) / 100000.0;
								tableY[yT + 1] = Integer.parseInt(strs[3]) / 100000.0;
								strLine = mBufferedReader.readLine();
								xT += 2;
								yT += 2;
							}
							inited = true;
						} catch (IOException e) { e.printStackTrace(); }
					}
					initing = false;
				}
			}).start();
		}
	}
	
	/**
	 * 坐标转换
	 * @param location 位置信息
	 */
	public static void transCoordinate(Location location) {
		// Overwrites the given location's own latitude and longitude in place.
		if (location != null) {
			double[] ll = transCoordinate(location.getLatitude(), location.getLongitude());
			location.setLatitude(ll[0]);
			location.setLongitude(ll[1]);
		}
	}
	/**
	 * 坐标转换
	 * @param lat 纬度
	 * @param lon 经度
	 * @return 转换过的经纬度
	 */
	public static double[] transCoordinate(double lat, double lon) {
		double[] result;
		if (!inited) {
			result = new double[2];
			result[0] = lat;
			result[1] = lon;
		} else {
			double xtry = lon;
			double ytry  = lat;
			// Stops after ten rounds or as soon as the estimate leaves longitude 72.0–137.9 or
			// latitude 10.0–54.9, so an input outside that box comes back unchanged.
			for (int loop=0; (loop<10 && 
					!((xtry<72.0) || (xtry>137.9) || (ytry<10.0) || (ytry>54.9))); loop++) {
				Double dIx = (xtry-72.0)*10.0;
				Double dIy = (ytry-10.0)*10.0;
				// Cell indices count whole tenths of a degree from the grid origin, and uX, uY
				// give the fraction within the cell; for example, longitude 116.35 gives iIx 443
				// and uX about 0.5.
				int iIx = dIx.intValue();
				int iIy = dIy.intValue();

				double z1x = tableX[getIndex(iIx, iIy)];
				double z1y = tableY[getIndex(iIx, iIy)];

				double z2x = tableX[getIndex(iIx+1, iIy)];
				double z2y = tableY[getIndex(iIx+1, iIy)];

				double z3x = tableX[getIndex(iIx+1, iIy+1)];
				double z3y = tableY[getIndex(iIx+1, iIy+1)];

				double z4x = tableX[getIndex(iIx, iIy+1)];
				double z4y = tableY[getIndex(iIx, iIy+1)];

				// 插要计算的点
				double uX = (xtry - 72.0 - 0.1*(double)iIx)*10.0;
				double uY = (ytry - 10.0 - 0.1*(double)iIy)*10.0;

				double dx=(1.0-uX)*(1.0-uY)*z1x+(1.0-uY)*uX*z2x+uX*uY*z3x
						+(1.0-uX)*uY*z4x-xtry;
				double dy=(1.0-uX)*(1.0-uY)*z1y+(1.0-uY)*uX*z2y+uX*uY*z3y
						+(1.0-uX)*uY*z4y-ytry;
				// Since dx is the interpolated value minus xtry, the next estimate is the average
				// of the input and the table value at the current estimate.
				xtry = (xtry + lon + dx) / 2.0;
				ytry = (ytry + lat + dy) / 2.0;
			}
			result = new double[2];
			result[0] = ytry;
			result[1] = xtry;
		}
		return result;
	}
	
	private static int getIndex(int i, int j) {
		// Cells are stored row by row, 660 to a row, so (3, 2) maps to 2*660+3 = 1323.
		return j * 660 + i;
	}
}
