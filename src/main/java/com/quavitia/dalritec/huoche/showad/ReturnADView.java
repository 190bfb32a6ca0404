/*
 * Builds one ad banner view from a hotel, plane or Yiqiwan ad bean and attaches its click handler.
 * Each get*AdView call first runs initMessage, which inflates a new layout into the static view
 * fields, reloads the stored log list and starts a new TongJiMessage. The bean then fills the
 * banner with either text or a stored image, logMessage stamps the show time, and the message is
 * appended and the list saved through Sp. On click, putLog stamps a touch time, an analytics event
 * is sent for some positions, and the partner app is opened by its installed version code or
 * downloaded instead.
 */
package com.quavitia.dalritec.huoche.showad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.HotelADInfo;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.PlaneADInfo;
import com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.Yiqiwan;
import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 *  输出链接的地方
 */
public class ReturnADView {
	/**
	 * Overwritten by every initView call, so these three fields always point at the most recently
	 * built banner; views returned earlier keep their own children.
	 */
	public static View mADView;
	public static TextView mShowTextView;
	public static RelativeLayout mLayout;
	/**
	 * Filled by initCal just before a hotel app is started, and then read by StartApp.
	 */
	private static String[] week;
	private static String liveInTime;
	private static long startTime;
	private static long endTime;
	private static long days;
	/**
	 * Storage key handed to each bean's loadIconFromStorage when an image ad is shown.
	 */
	public static String DOWN_PIC_ADINOF = "down_pic_adinof";
	/**
	 * Replaced by initMessage on every build, so putLog appends to the list loaded by the latest
	 * build, not necessarily the one this banner loaded.
	 */
	private static List<TongJiMessage> tongJiMessages;
	private static TongJiMessage message;
	
	//初始化界面
	static void initView(final HuocheTheApplication mApplication) {
		// Inflated with a null parent; the caller decides where the returned view is attached.
		mADView = View.inflate(mApplication, R.layout.huoche_listview_head_yiqiwan_ad, null);
		mShowTextView = (TextView)mADView.findViewById(R.id.textview_huoche_main_show);
		mLayout = (RelativeLayout)mADView.findViewById(R.id.relativeLayout_yiqiwan_ad);
	}

	public static View getHotelAdView(final Activity context, final HuocheTheApplication mApplication, final HotelADInfo hotelADInfo, final int position) {
		// Must run first: the branches below write into the views and the message that it creates.
		initMessage(mApplication);
		//设置背景或显示文字
		if(!Tools.isEmpty(hotelADInfo.adTextHotel)){
			mShowTextView.setText(hotelADInfo.adTextHotel);
			logMessage(hotelADInfo, position,message);
		}else if(!Tools.isEmpty(hotelADInfo.adImageHotel)){
			//设置背景
			mShowTextView.setVisibility(View.GONE);
			hotelADInfo.loadIconFromStorage(mApplication,DOWN_PIC_ADINOF);
			if(hotelADInfo.mIcon != null){
				mLayout.setBackgroundDrawable(new BitmapDrawable(hotelADInfo.mIcon));
			}else{
				mLayout.setVisibility(View.GONE);
			}
			logMessage(hotelADInfo,position,message);
		}else{
			// Neither text nor image: the banner is hidden and logMessage is skipped.
			mLayout.setVisibility(View.GONE);
		}
		// Appended in every branch, including the one where logMessage did not fill it, and the
		// whole list is written back at once.
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
		//点击广告
		final TongJiMessage clickMessage = message;
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickMessage is the message started by this build, so a later initMessage call
				// does not change which message this click stamps.
				putLog(clickMessage);
				// The position only chooses which analytics event is sent, and only when
				// Tools.UMENG is set; any other position sends none.
				if(position == 7){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-chezhan");
					}
				}else if(position == 2 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-xiangqing");
					}
				}else if(position == 1 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-zhanzhan");
					}
				}
				//先判断是否安装了程序
				if(Tools.packageName(mApplication,"com.quavitia.dalritec.hotel")){
					// Run before StartApp so that startTime, endTime and liveInTime hold values
					// for this click.
					initCal(mApplication);
					int mVersionCode = Tools.getAppVersionCode(mApplication,"com.quavitia.dalritec.hotel");
					if(mVersionCode >0 && mVersionCode <= 11){
						StartApp.startHotelWithPagename(mApplication, hotelADInfo, startTime, endTime, liveInTime);
					}else if(mVersionCode > 11){
						StartApp.startHotelWithUrl(mApplication, hotelADInfo, startTime, endTime, liveInTime);
					}
				}else{
					//没有安装程序，下载
					DownloadApp.downHotelApp(mApplication,context,hotelADInfo );
				}
				
			}
		});
		return mADView;
	}
	


	/**
	 * Same flow as the hotel banner, but no calendar values are needed, and position 3 also has an
	 * event here.
	 */
	public static View getPlaneAdView(final Activity context, final HuocheTheApplication mApplication,
			final PlaneADInfo planeADInfo,final int position) {
		initMessage(mApplication);
		//设置背景或显示文字
		if(!Tools.isEmpty(planeADInfo.adTextPlane)){
			mShowTextView.setText(planeADInfo.adTextPlane);
			logMessage(planeADInfo, position,message);
		}else if(!Tools.isEmpty(planeADInfo.adImagePlane)){
			//设置背景
			mShowTextView.setVisibility(View.GONE);
			planeADInfo.loadIconFromStorage(mApplication,DOWN_PIC_ADINOF);
			if(planeADInfo.mIcon != null){
				mLayout.setBackgroundDrawable(new BitmapDrawable(planeADInfo.mIcon));
			}else{
				mLayout.setVisibility(View.GONE);
			}
			logMessage(planeADInfo,position,message);
		}else{
			mLayout.setVisibility(View.GONE);
		}
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
		//点击广告
		final TongJiMessage clickMessage = message;
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				putLog(clickMessage);
				if(position == 7){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-chezhan");
					}
				}else if(position == 3 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-home");
					}
				}else if(position == 2 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-xiangqing");
					}
				}else if(position == 1 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-zhanzhan");
					}
				}
				//先判断是否安装了程序
				if(Tools.packageName(mApplication,"com.quavitia.dalritec.plane")){
					int mVersionCode = Tools.getAppVersionCode(mApplication,"com.quavitia.dalritec.plane");
					// The threshold is 28 for the plane app; within each route, the detailed start
					// is used only when both departPlane and arrivePlane are non-empty, and
					// datePlane is passed as it is.
					if(mVersionCode >0 && mVersionCode <= 28){
						if(!Tools.isEmpty(planeADInfo.departPlane) && !Tools.isEmpty(planeADInfo.arrivePlane)){
							StartApp.startPlaneWithPackagename(mApplication, planeADInfo.departPlane, 
									planeADInfo.arrivePlane, planeADInfo.datePlane);
						}else{
							StartApp.startPlaneWithPackagev2(mApplication);
						}
					}else if(mVersionCode > 28){
						if(!Tools.isEmpty(planeADInfo.departPlane) && !Tools.isEmpty(planeADInfo.arrivePlane)){
							StartApp.startPlaneWithUrl(mApplication, planeADInfo.departPlane, 
									planeADInfo.arrivePlane, planeADInfo.datePlane);
						}else{
							StartApp.startPlaneWithUrlv2(mApplication);
						}
					}
				}else{
					//没有安装程序，下载
					DownloadApp.downPlaneApp(context,mApplication,planeADInfo );
				}
				
			}
		});
		return mADView;
	}


	/**
	 * 酷讯机票的广告
	 * @param departs  出发机场位置
	 * @param arrives  到达机场
	 * @param prices   打折的价格
	 * */
	public static View getPlaneAdView(final Activity context, final HuocheTheApplication mApplication,
			final PlaneADInfo planeADInfo, String departs, String arrives, String prices, final int position) {
		// Unlike the overload above, the ad text can be a template filled with the caller's route
		// and price.
		initMessage(mApplication);
		//设置背景或显示文字
		if(!Tools.isEmpty(planeADInfo.adTextPlane)){
			// All three placeholders must be present; if even one is missing, the raw text is
			// shown unchanged.
			if(planeADInfo.adTextPlane.contains("#depart#") && planeADInfo.adTextPlane.contains("#arrive#")
					&& planeADInfo.adTextPlane.contains("#price#")){
				// For example, "#depart#到#arrive#仅#price#元" with 北京, 上海 and 500 gives
				// "北京到上海仅500元"; departs, arrives and prices must be non-null here, since
				// String.replace throws NullPointerException on a null replacement.
				String lastStr = planeADInfo.adTextPlane.replace("#depart#", departs).replace("#arrive#", arrives)
						.replace("#price#", prices);
				// Any '<' together with any '>' anywhere in the text sends it through
				// Html.fromHtml; otherwise it is set as plain text.
				if(lastStr.contains("<") && lastStr.contains(">")){
					//包含html标签，Html解析
					mShowTextView.setText(Html.fromHtml(lastStr));
				}else{
					mShowTextView.setText(lastStr);
				}
			}else{
				mShowTextView.setText(planeADInfo.adTextPlane);
			}
			logMessage(planeADInfo, position,message);
		}else if(!Tools.isEmpty(planeADInfo.adImagePlane)){
			//设置背景
			mShowTextView.setVisibility(View.GONE);
			planeADInfo.loadIconFromStorage(mApplication,DOWN_PIC_ADINOF);
			if(planeADInfo.mIcon != null){
				mLayout.setBackgroundDrawable(new BitmapDrawable(planeADInfo.mIcon));
			}else{
				mLayout.setVisibility(View.GONE);
			}
			logMessage(planeADInfo,position,message);
		}else{
			mLayout.setVisibility(View.GONE);
		}
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
		//点击广告
		final TongJiMessage clickMessage = message;
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				putLog(clickMessage);
				// Only position 1 sends an analytics event for this banner.
				if(position == 1 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-zhanzhan");
					}
				}
				//先判断是否安装了程序
				if(Tools.packageName(mApplication,"com.quavitia.dalritec.plane")){
					int mVersionCode = Tools.getAppVersionCode(mApplication,"com.quavitia.dalritec.plane");
					if(mVersionCode >0 && mVersionCode <= 28){
						if(!Tools.isEmpty(planeADInfo.departPlane) && !Tools.isEmpty(planeADInfo.arrivePlane)){
							StartApp.startPlaneWithPackagename(mApplication, planeADInfo.departPlane, 
									planeADInfo.arrivePlane, planeADInfo.datePlane);
						}else{
							StartApp.startPlaneWithPackagev2(mApplication);
						}
					}else if(mVersionCode > 28){
						if(!Tools.isEmpty(planeADInfo.departPlane) && !Tools.isEmpty(planeADInfo.arrivePlane)){
							StartApp.startPlaneWithUrl(mApplication, planeADInfo.departPlane, 
									planeADInfo.arrivePlane, planeADInfo.datePlane);
						}else{
							StartApp.startPlaneWithUrlv2(mApplication);
						}

					}
				}else{
					//没有安装程序，下载
					DownloadApp.downPlaneApp(context,mApplication,planeADInfo );
			    }
			}
		});
		return mADView;
	}
	
	/**
	 * Order matters: the view is inflated before the log list is read, and a fresh message is
	 * created so that earlier banners' messages are left untouched.
	 */
	private static void initMessage(HuocheTheApplication mApplication) {
		initView(mApplication);
		tongJiMessages = Sp.getLogMessages();		
		message = new TongJiMessage();
	}

	/**
	 * 酷讯酒店的广告
	 * @param city 酒店的入住城市
	 * */
	public static View getHotelAdView(final Activity context, final HuocheTheApplication mApplication,
			final HotelADInfo hotelADInfo, String city, final int position) {
		initMessage(mApplication);
		
		//设置背景或显示文字
		if(!Tools.isEmpty(hotelADInfo.adTextHotel)){
			// Only the #city# placeholder is replaced, for example "#city#特价酒店" with 上海 gives
			// "上海特价酒店"; city must be non-null when the placeholder appears.
			if(hotelADInfo.adTextHotel.contains("#city#")){
				String info = hotelADInfo.adTextHotel.replace("#city#", city);
				//包含html标签
				if(info.contains("<") && info.contains(">")){
					mShowTextView.setText(Html.fromHtml(info));
				}else{
					mShowTextView.setText(info);
				}
			}else{
				mShowTextView.setText(hotelADInfo.adTextHotel);
			}
			logMessage(hotelADInfo, position,message);
		}else if(!Tools.isEmpty(hotelADInfo.adImageHotel)){
			//设置背景
			mShowTextView.setVisibility(View.GONE);
			hotelADInfo.loadIconFromStorage(mApplication,DOWN_PIC_ADINOF);
			if(hotelADInfo.mIcon != null){
				mLayout.setBackgroundDrawable(new BitmapDrawable(hotelADInfo.mIcon));
			}else{
				mLayout.setVisibility(View.GONE);
			}
			logMessage(hotelADInfo,position,message);
		}else{
			mLayout.setVisibility(View.GONE);
		}
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
		//点击广告
		final TongJiMessage clickMessage = message;
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions 7 and 2 send events here, position 1 does not, and the touch is logged
				// after the event rather than before it.
				if(position == 7){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-chezhan");
					}
				}else if(position == 2 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-xiangqing");
					}
				}
				putLog(clickMessage);
				//先判断是否安装了程序
				if(Tools.packageName(mApplication,"com.quavitia.dalritec.hotel")){
					initCal(mApplication);
					int mVersionCode = Tools.getAppVersionCode(mApplication,"com.quavitia.dalritec.hotel");
					if(mVersionCode >0 && mVersionCode <= 11){
						StartApp.startHotelWithPagename(mApplication, hotelADInfo, startTime, endTime, liveInTime);
					}else if(mVersionCode > 11){
						StartApp.startHotelWithUrl(mApplication, hotelADInfo, startTime, endTime, liveInTime);
					}
				}else{
					//没有安装程序，下载
					DownloadApp.downHotelApp(mApplication,context,hotelADInfo );
				}
			}

		});
		return mADView;
	}


	public static View getYiqiwanAdView(final Activity context, final HuocheTheApplication mApplication,
			final Yiqiwan yiqiwanADInfo, final int position) {
		initMessage(mApplication);
		//设置背景或显示文字
		if(!Tools.isEmpty(yiqiwanADInfo.adTextYiqiwan)){
			mShowTextView.setText(yiqiwanADInfo.adTextYiqiwan);
			logMessage(yiqiwanADInfo, position,message);
		}else if(!Tools.isEmpty(yiqiwanADInfo.adImageYiqiwan)){
			//设置背景
			mShowTextView.setVisibility(View.GONE);
			yiqiwanADInfo.loadIconFromStorage(mApplication,DOWN_PIC_ADINOF);
			if(yiqiwanADInfo.mIcon != null){
				mLayout.setBackgroundDrawable(new BitmapDrawable(yiqiwanADInfo.mIcon));
			}else{
				mLayout.setVisibility(View.GONE);
			}
			logMessage(yiqiwanADInfo,position,message);
		}else{
			mLayout.setVisibility(View.GONE);
		}
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
		//点击广告
		final TongJiMessage clickMessage = message;
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(position == 7){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-chezhan");
					}
				}else if(position == 2 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-xiangqing");
					}
				}else if(position == 1 ){
					if(Tools.UMENG){
						MobclickAgent.onEvent(context, "AD-click-zhanzhan");
					}
				}
				putLog(clickMessage);
				//先判断是否安装了程序
				if(Tools.packageName(mApplication,"com.quavitia.dalritec.yiqiwan")){
					// An explicit component starts the Yiqiwan main activity directly; the version
					// code is not checked for this app.
					ComponentName componetName = new ComponentName("com.quavitia.dalritec.yiqiwan","com.quavitia.dalritec.yiqiwan.activity.MainActivity");
					Intent intentHotel = new Intent();
					intentHotel.setComponent(componetName);
					intentHotel.setAction("com.quavitia.dalritec.yiqiwan.activity.MainActivity");
					// Needed because the activity is started from the application context, not
					// from an Activity.
					intentHotel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mApplication.startActivity(intentHotel);
				}else{
					//没有安装程序，下载
					DownloadApp.downYiqiwanApp(mApplication,context,yiqiwanADInfo );
				}
			}

		});
		return mADView;
	}

	/**
	 * Computes check-in as now and check-out as the same clock time on the next calendar day, both
	 * in epoch seconds.
	 */
	private static void initCal(HuocheTheApplication mApplication) {

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis (System.currentTimeMillis());
		// the hotel screens read check-in and check-out in seconds
		startTime = c.getTimeInMillis() / 1000;
		c.add (Calendar.DATE, 1);
		endTime = c.getTimeInMillis() / 1000;

		// endTime is one calendar day after startTime, so for a 24-hour day this gives 86,400 / 86,400 = 1.
		days = (endTime-startTime)/(60*60*24);
		// Indexed by Time.weekDay, which runs from 0 (Sunday) to 6, so the array needs at least
		// seven entries.
		week = mApplication.getResources().getStringArray(R.array.weekday_items);
			
		Time time = new Time();
		time.set(startTime * 1000);
		// Time.month is zero-based, so 2 becomes 3 for March.
		int mouth =  time.month+1;
		int mouthDay = time.monthDay;
		int weekDay = time.weekDay;

		// For example, a Tuesday, 5 March with days 1 gives "3月5日(" + week[2] + ")1天".
		liveInTime = mouth+"月"+mouthDay+"日("+week[weekDay]+")"+days+"天";
		
	}

	/**
	 * Stamps the touch time on the very message that was already appended when the banner was
	 * shown, then appends that same object again and saves the list.
	 */
	private static void putLog(TongJiMessage message) {
		message.setmTouch(String.valueOf(System.currentTimeMillis()/1000));
		tongJiMessages.add(message);
		Sp.putLogMessage(tongJiMessages);
	}

	//酷讯机票
	private static void logMessage(PlaneADInfo planeADInfo,int position,TongJiMessage message) {
		message.setmEVT("ad");
		message.setmLid(String.valueOf(position));
		message.setmAid(planeADInfo.aIDPlane);
		message.setmShow(String.valueOf(System.currentTimeMillis()/1000));
	}
	
	//一起玩
	private static void logMessage(Yiqiwan ADInfo,int position,TongJiMessage message) {
		message.setmEVT("ad");
		message.setmLid(String.valueOf(position));
		message.setmAid(ADInfo.aIDYiqiwan);
		message.setmShow(String.valueOf(System.currentTimeMillis()/1000));
	}
	
	//酷讯酒店
	static void logMessage(HotelADInfo ADInfo,int position,TongJiMessage message) {
		message.setmEVT("ad");
		message.setmLid(String.valueOf(position));
		message.setmAid(ADInfo.aIDHotel);
		message.setmShow(String.valueOf(System.currentTimeMillis()/1000));
	}
	
}
