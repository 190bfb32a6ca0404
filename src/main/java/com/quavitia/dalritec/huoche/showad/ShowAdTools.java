/*
 * Picks which stored ad, if any, to show for a screen position and returns the banner that
 * ReturnADView builds for it. Each overload loads the ad group for the position from Sp, gets a
 * reordered candidate list from a Tools random helper, and walks it in order. The first candidate
 * whose open type matches its app tag and whose install flag equals whether that app is installed
 * now is turned into a view. When nothing matches or no group is stored, the result is null, and
 * callers must handle that.
 */
package com.quavitia.dalritec.huoche.showad;

import android.app.Activity;
import android.view.View;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.HotelADInfo;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.PlaneADInfo;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.Yiqiwan;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShowAdTools {
	
	ShowAdTools() {}
	
	/**
	 * 显示酷讯机票的广告
	 * */
	public static View getView(final Activity activity, final HuocheTheApplication mApplication, 
			int position,String depart,String arrive,String price){	
		List<PlaneADInfo> randmoPlaneAD;
		ADAllInfoObj seclectAD = Sp.getAllADInfo(position);
		if (seclectAD != null) {
			List<PlaneADInfo> planeList = seclectAD.getPlaneAdInfos();
			// The set is built only to test that the list is non-null and non-empty; the original
			// list, duplicates included, is what gets passed to the random helper.
			final Set<PlaneADInfo> planeListAD = planeList == null ? null : new HashSet<ADInfo.ADAllInfoObj.PlaneADInfo>(planeList);
			if (planeListAD != null && planeListAD.size() > 0) {
					randmoPlaneAD = Tools.randomPlanADList(seclectAD.getPlaneAdInfos(),seclectAD.getPlaneAdInfos().size());
					if (randmoPlaneAD != null && randmoPlaneAD.size() > 0) {
						for (int i = 0; i < randmoPlaneAD.size(); i++) {
							final PlaneADInfo planeADInfo = randmoPlaneAD.get(i);
							if (!Tools.isEmpty(planeADInfo.opentypePlane) && 
									planeADInfo.opentypePlane.equals("kuxunjipiao")) {
								// An ad flagged for installed users shows only when the plane app
								// is installed, and one flagged false shows only when it is not.
								if (planeADInfo.installPlane == Tools.packageName(mApplication, "com.quavitia.dalritec.plane")) {
									// The caller's route and price fill the template placeholders
									// in the plane text.
									return ReturnADView.getPlaneAdView(activity,mApplication,planeADInfo,
											depart,arrive,price,position);
								}
							}
						}
					}
			}
		}
		return null;
	}
	
	/**
	 * 显示酷讯酒店的广告
	 * */
	public static View getView(final Activity context, final HuocheTheApplication mApplication,
			int position,String city){
		List<HotelADInfo> randmoPlaneAD;
		ADAllInfoObj seclectAD = Sp.getAllADInfo(position);
		if (seclectAD != null) {
			List<HotelADInfo> hotelList = seclectAD.getHotelAdInfos();
			// As above, the set only guards against a null or empty hotel list.
			final Set<HotelADInfo> hotelADInfo = hotelList == null ? null : new HashSet<ADInfo.ADAllInfoObj.HotelADInfo>(hotelList);
			if (hotelADInfo != null && hotelADInfo.size() > 0) {
					randmoPlaneAD = Tools.randomHotelADList(seclectAD.getHotelAdInfos(),
							seclectAD.getHotelAdInfos().size());
					if (randmoPlaneAD != null && randmoPlaneAD.size() > 0) {
						for (int i = 0; i < randmoPlaneAD.size(); i++) {
							final HotelADInfo hotelADI = randmoPlaneAD.get(i);
							if (!Tools.isEmpty(hotelADI.opentypeHotel) && 
									hotelADI.opentypeHotel.equals("kuxunjiudian")) {
								// The install flag must match the hotel app's current install
								// state, just as in the plane overload.
								if (hotelADI.installHotel == Tools.packageName(mApplication, "com.quavitia.dalritec.hotel")) {
									return ReturnADView.getHotelAdView(context,mApplication,hotelADI,city,position);
								}
							}
						}	
				}
			}
		}
		return null;
	}
	
	/**
	 * 显示广告
	 * */
	public static View getView(final Activity activity, final HuocheTheApplication mApplication,
			int position){
		// Mixes all three ad types for the position into one pool, so any of them can win.
		ADAllInfoObj seclectAD = Sp.getAllADInfo(position);
		if (seclectAD == null) { return null; }
		
		List<Object> list;
		
		list = new ArrayList<Object>();
		
		List<PlaneADInfo> planeList = seclectAD.getPlaneAdInfos();
		List<HotelADInfo> hotelList = seclectAD.getHotelAdInfos();
		List<Yiqiwan> yiqiwanList = seclectAD.getYiqiwanInfos();
		// Each list is copied into a set, so entries equal by their bean's equals and hashCode are
		// added to the pool only once.
		final Set<PlaneADInfo> planeListAD = planeList == null ? null : new HashSet<ADInfo.ADAllInfoObj.PlaneADInfo>(planeList);
		final Set<HotelADInfo> hotelListAD = hotelList == null ? null : new HashSet<ADInfo.ADAllInfoObj.HotelADInfo>(hotelList);
		final Set<Yiqiwan> yiqiwanListAD = yiqiwanList == null ? null : new HashSet<ADInfo.ADAllInfoObj.Yiqiwan>(yiqiwanList);
		
		if (planeList != null && planeList.size()>0) {
			list.addAll(planeListAD);
		}
		if (hotelList != null && hotelList.size()>0) {
			list.addAll(hotelListAD);
		}
		if (yiqiwanList != null && yiqiwanList.size()>0) {
			list.addAll(yiqiwanListAD);
		}
		if (list != null && list.size() > 0) {
			// The pool is built from hash sets, so its order is not defined before the random
			// helper reorders it.
			List<Object> listObj = Tools.randomObjectADList(list, list.size());
			if (listObj != null && listObj.size() > 0) {
				for (int i = 0;i < listObj.size();i++) {
					Object obj = listObj.get(i);
					if (obj instanceof PlaneADInfo ) {
						final PlaneADInfo planeADInfo = (PlaneADInfo)obj;
						if (!Tools.isEmpty(planeADInfo.opentypePlane) && 
								planeADInfo.opentypePlane.equals("kuxunjipiao")) {
							if (planeADInfo.installPlane == Tools.packageName(mApplication, "com.quavitia.dalritec.plane")) {
								return ReturnADView.getPlaneAdView(activity,mApplication,planeADInfo,position);
							}
						}
					}else if (obj instanceof HotelADInfo ) {
						final HotelADInfo hotelADInfo = (HotelADInfo)obj;
						if (!Tools.isEmpty(hotelADInfo.opentypeHotel) && 
								hotelADInfo.opentypeHotel.endsWith("kuxunjiudian")) {
							// The install flag must match the hotel app's current install state.
							if (hotelADInfo.installHotel == Tools.packageName(mApplication, "com.quavitia.dalritec.hotel")) {
								return ReturnADView.getHotelAdView(activity,mApplication,hotelADInfo,position);
							}
						}
					}else if (obj instanceof Yiqiwan ) {
						final Yiqiwan yiqiwanADInfo = (Yiqiwan)obj;
						if (!Tools.isEmpty(yiqiwanADInfo.opentypeYiqiwan) && 
								yiqiwanADInfo.opentypeYiqiwan.endsWith("kuxunyiqiwan")) {
							// Same install-state match, here checked against the Yiqiwan app.
							if (yiqiwanADInfo.installYiqiwan == Tools.packageName(mApplication, "com.quavitia.dalritec.yiqiwan")) {
								return ReturnADView.getYiqiwanAdView(activity,mApplication,yiqiwanADInfo,position);
							}
						}
					}
				}
			}
		}
		
		// Also reached when the pool is empty or when no candidate matches both its tag and its
		// install state.
		return null;
	}
}
