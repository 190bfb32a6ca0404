/*
 * Opens flight and hotel screens from the application context in one of two ways: by naming an
 * activity class inside the current package, or by firing an ACTION_VIEW intent at the kxplane or
 * kxhotel URI scheme. Each launcher builds a fresh intent, adds FLAG_ACTIVITY_NEW_TASK and starts
 * it at once, and no state is shared between calls. The flight launchers carry departure, arrival
 * and an optional date. The hotel launchers carry a city plus check-in and check-out times, and
 * fall back to an entry screen when no city is set.
 */
package com.quavitia.dalritec.huoche.showad;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.Calendar;

public class StartApp {

	/**
	 * Opens the one-way flight result list by explicit component. The title extra joins both ends
	 * with a dash, e.g. depart "A" and arrive "B" give "A-B".
	 */
	public static void startPlaneWithPackagename(HuocheTheApplication mApplication,String depart,String arrive,String date){   
		ComponentName componetName =new ComponentName(mApplication.getPackageName(),
				"com.quavitia.dalritec.plane.activity.result.JipiaoDanchengListResultActivity"); 
		Intent intent = new Intent();
		intent.putExtra("title", depart+"-"+arrive);
		intent.putExtra("depart", depart);
		intent.putExtra("arrive", arrive);
		// A non-empty date string is converted by Tools.getTimestamp. Otherwise the date defaults
		// to now plus one calendar day in milliseconds, e.g. day 10 at 14:00 becomes day 11 at
		// 14:00.
		if(!Tools.isEmpty(date)){
			intent.putExtra("date", Tools.getTimestamp(date));
		}else{
			final java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.DATE, 1);
			intent.putExtra("date", cal.getTimeInMillis());
		}
		intent.setComponent(componetName);
		// Android requires this flag when an activity is started from a non-Activity context such
		// as the Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		// The explicit component set above already picks the target, so this action string does
		// not affect resolution.
		intent.setAction("com.quavitia.dalritec.plane.activity.result.JipiaoDanchengListResultActivity");	
		mApplication.startActivity(intent);
	}


	/**
	 * Opens the flight welcome screen by explicit component, with no extras.
	 */
	public static void startPlaneWithPackagev2(HuocheTheApplication mApplication){		
		ComponentName componetName =new ComponentName(mApplication.getPackageName(),
				"com.quavitia.dalritec.plane.WelcomeActivity");
		Intent intent = new Intent();  
		intent.setComponent(componetName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction("com.quavitia.dalritec.plane.WelcomeActivity");		
		mApplication.startActivity(intent);

	}
	/**
	 * URL form of startPlaneWithPackagename, with the query values concatenated unencoded. When
	 * the date is blank, the date parameter is left out rather than defaulting to tomorrow as the
	 * component variant does.
	 */
	public static void startPlaneWithUrl(HuocheTheApplication mApplication,String depart,String arrive,String date){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		String title = depart + "-" + arrive;
		String urlString = "";
		if (!Tools.isEmpty(date)) {
			long time = Tools.getTimestamp(date);
			// Example: depart "A", arrive "B" with a date gives the listpage URI with
			// ?title=A-B&depart=A&arrive=B&date=<timestamp>.
			urlString = "kxplane://com.quavitia.listpage?title=" + title
					+ "&depart=" + depart
					+ "&arrive=" + arrive
					+ "&date=" + time;
		} else {
			urlString = "kxplane://com.quavitia.listpage?title=" + title
					+ "&depart=" + depart
					+ "&arrive=" + arrive;
		}
		Uri uri = Uri.parse(urlString);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		mApplication.startActivity(intent);
	}

	public static void startPlaneWithUrlv2(HuocheTheApplication mApplication){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("kxplane://welcome");
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		mApplication.startActivity(intent);
	}

	/**
	 * hotelADInfo must be non-null because its city is read first. With a city, the result list
	 * opens with the city, both times and liveInTime as extras. Without one, the query screen
	 * opens with no extras and the times passed in are ignored.
	 */
	public static void startHotelWithPagename(HuocheTheApplication mApplication,ADInfo.ADAllInfoObj.HotelADInfo hotelADInfo,
			long startTime,long endTime,String liveInTime){
		if(!Tools.isEmpty(hotelADInfo.mCityHotel)){
			ComponentName componetName =new ComponentName(mApplication.getPackageName(),
					"com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity"); 
			Intent intentHotel = new Intent();
			intentHotel.putExtra("city", hotelADInfo.mCityHotel);
			intentHotel.putExtra("checkintime", startTime);
			intentHotel.putExtra("checkouttime", endTime);
			intentHotel.putExtra("liveintime", liveInTime);
			intentHotel.setComponent(componetName);  
			intentHotel.setAction("com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity");		
			intentHotel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mApplication.startActivity(intentHotel);
		}else{
			ComponentName componetName =new ComponentName(mApplication.getPackageName(),
					"com.quavitia.dalritec.hotel.QueryHotelActivity"); 
			Intent intentHotel = new Intent();
			intentHotel.setComponent(componetName);  
			intentHotel.setAction("com.quavitia.dalritec.hotel.QueryHotelActivity");		
			intentHotel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mApplication.startActivity(intentHotel);

		}
	}

	/**
	 * Branches the same way as startHotelWithPagename but uses the kxhotel scheme. startTime and
	 * endTime appear in the list-page query as decimal longs, and the main-page URI is used when
	 * no city is set.
	 */
	public static void startHotelWithUrl(HuocheTheApplication mApplication,ADInfo.ADAllInfoObj.HotelADInfo hotelADInfo,
			long startTime,long endTime,String liveInTime){
		if(!Tools.isEmpty(hotelADInfo.mCityHotel)){
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			String urlString = "kxhotel://com.quavitia.listpage?city=" + hotelADInfo.mCityHotel
					+"&checkintime=" + startTime
					+"&checkouttime=" + endTime
					+"&liveintime=" + liveInTime ;

			Uri uri = Uri.parse(urlString);
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mApplication.startActivity(intent);

		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri uri = Uri.parse("kxhotel://com.quavitia.mainpage");
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mApplication.startActivity(intent);

		}
	}
}
