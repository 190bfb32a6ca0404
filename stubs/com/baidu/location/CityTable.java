// Stand-in helper for the Baidu location and map SDKs: a small table of Chinese cities (name and
// centre, WGS-84) that gives the city of a point when the device's geocoder has no answer (as under
// Robolectric): the nearest listed city within 100 km, else none.
package com.baidu.location;

public final class CityTable {
	private static final double MAX_DISTANCE = 100000;

	private static final Object[][] CITIES = {
			{ "北京市", 39.904, 116.407 }, { "上海市", 31.230, 121.473 }, { "天津市", 39.084, 117.201 },
			{ "重庆市", 29.563, 106.551 }, { "广州市", 23.129, 113.264 }, { "深圳市", 22.543, 114.058 },
			{ "杭州市", 30.274, 120.155 }, { "南京市", 32.060, 118.797 }, { "武汉市", 30.593, 114.305 },
			{ "成都市", 30.573, 104.066 }, { "西安市", 34.341, 108.940 }, { "郑州市", 34.747, 113.625 },
			{ "长沙市", 28.228, 112.939 }, { "沈阳市", 41.805, 123.431 }, { "哈尔滨市", 45.803, 126.535 },
			{ "长春市", 43.817, 125.324 }, { "济南市", 36.651, 117.120 }, { "青岛市", 36.067, 120.383 },
			{ "石家庄市", 38.042, 114.515 }, { "太原市", 37.871, 112.549 }, { "呼和浩特市", 40.842, 111.749 },
			{ "合肥市", 31.821, 117.227 }, { "福州市", 26.074, 119.296 }, { "厦门市", 24.480, 118.089 },
			{ "南昌市", 28.682, 115.858 }, { "南宁市", 22.817, 108.366 }, { "海口市", 20.044, 110.199 },
			{ "贵阳市", 26.647, 106.630 }, { "昆明市", 24.880, 102.833 }, { "拉萨市", 29.652, 91.172 },
			{ "兰州市", 36.061, 103.834 }, { "西宁市", 36.617, 101.778 }, { "银川市", 38.487, 106.231 },
			{ "乌鲁木齐市", 43.825, 87.617 }, { "大连市", 38.914, 121.615 }, { "苏州市", 31.299, 120.585 },
			{ "宁波市", 29.868, 121.544 }, { "无锡市", 31.491, 120.312 } };

	private CityTable() {
	}

	/** The city nearest to a WGS-84 point, if one lies within 100 km; else null. */
	public static String cityAt(double lat, double lon) {
		String best = null;
		double bestDistance = MAX_DISTANCE;
		for (Object[] c : CITIES) {
			double d = CoordMath.distance(lat, lon, (Double) c[1], (Double) c[2]);
			if (d <= bestDistance) {
				bestDistance = d;
				best = (String) c[0];
			}
		}
		return best;
	}
}
