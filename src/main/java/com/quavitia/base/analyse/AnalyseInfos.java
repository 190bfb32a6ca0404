/*
 * Plain holder of analytics context: login token, session, user, city, location and login type;
 * userId and cityId use -1 to mean not set.
 */
package com.quavitia.base.analyse;

import android.location.Location;

public class AnalyseInfos {
	public String token;
	public String sessionId;
	public long userId = -1;
	public String cityName;
	public long cityId = -1;
	public Location location;
	public int loginType;
}
