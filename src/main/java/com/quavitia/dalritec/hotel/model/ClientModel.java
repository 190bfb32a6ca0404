/*
 * Builds request URLs for the hotel API, sends them, and wraps each non-empty response body in a
 * result bean. Each API endpoint except the map page is a static string built from the initial
 * site root. root() moves it onto whatever setSiteRootUrl chose, and every request appends
 * serverTongjiString, the statistics path segment that initByActivity fills. Most query methods
 * join a param object's set fields into "k=v&k=v", sign that string with an MD5 authToken, and
 * fetch it with httpGetForGzip. submitLog instead POSTs JSON through HttpURLConnection. Call
 * setSiteRootUrl and initByActivity before querying, because both write static state that every
 * instance shares.
 */
package com.quavitia.dalritec.hotel.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.CallMessage;
import com.quavitia.dalritec.hotel.bean.client.QueryBrandsByCityResult;
import com.quavitia.dalritec.hotel.bean.client.QueryCityHotelResult;
import com.quavitia.dalritec.hotel.bean.client.QueryCoverImageResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelCommentResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelDetailResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.dalritec.hotel.bean.client.QueryPushMessageListResult;
import com.quavitia.dalritec.hotel.bean.client.QuerySuggestResult;
import com.quavitia.dalritec.hotel.bean.query.HotelCommentQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelDetailQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryWithLocationParam;
import com.quavitia.dalritec.hotel.bean.query.QueryBrandsByCityParams;
import com.quavitia.dalritec.hotel.bean.query.QueryHotelCityParam;
import com.quavitia.dalritec.hotel.bean.query.QuerySuggestParam;
import com.quavitia.dalritec.hotel.util.MD5Helper;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclHttpUtil;
import com.dalritec.libs.util.SclTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClientModel {
	/**
	 * Sent as the appname value only by the URLs that take no param object (config, telephone,
	 * holidays, start, cover image, push messages); the query methods use param.getAppName()
	 * instead.
	 */
	private static final String APPNAME = "QuavitiaHotel";
	/**
	 * Every signed query puts this value first in the string it hashes, so the authToken of each
	 * signed request depends on it.
	 */
	private static final String QUAVITIA_KEY = "YOUR_API_KEY";
	private static final String INIT_URL_SITE_ROOT = "http://api.m.hotelapp.example";
	
	private static final String DEBUG_TAG = "ClientModel";
	
	public static final String VERSION = "android/2/";
	
	/**
	 * Empty until initByActivity succeeds, so URLs built before that call have no statistics
	 * segment and go straight from the endpoint path to "?". It is static, so one call serves
	 * every ClientModel instance.
	 */
	private static String serverTongjiString = "";	
	
	/**
	 * Starts equal to INIT_URL_SITE_ROOT and only setSiteRootUrl changes it; root() reads it on
	 * each request, while the final endpoint constants keep the initial value.
	 */
	private static String URL_SITE_ROOT = INIT_URL_SITE_ROOT;
	
	/**
	 * This and the endpoint constants below are joined once, when the class is initialized; root()
	 * puts the current URL_SITE_ROOT (setSiteRootUrl) in place of the initial one when they are used.
	 */
	private static final String URL_QUERY_HOTEL_LIST = URL_SITE_ROOT + "/getHotelWithCLK/" + VERSION;
	
	private static final String URL_QUERY_HOTEL_DETAIL = URL_SITE_ROOT + "/getHotelInformation/" + VERSION;
	
	private static final String URL_QUERY_HOTEL_LOCATION = URL_SITE_ROOT + "/getHotelWithLocation/" + VERSION;
	
	private static final String URL_NEW_QUERY_HOTEL_COMMENT = URL_SITE_ROOT + "/GetnewHotelComment/" + VERSION;
	
	private static final String URL_NEW_QUERY_LANDMARKS_BYCITY = URL_SITE_ROOT + "/getNewLandmarksByCity/" + VERSION;
	
	/**
	 * Not under the site root and never passed through root(). It already carries a query string,
	 * so getH5Url can append pairs that each start with "&".
	 */
	private static final String URL_H5_MAP_PAGE = "http://m.hotelapp.example/hotel-maplist.html?flag=single";
	
	
	private static final String URL_SUBMIT_POST_LOG = URL_SITE_ROOT + "/pushLog/" + VERSION;
	
	//获取服务端内容
	private static final String URL_APP_CONFIG = URL_SITE_ROOT + "/appconfig/" + VERSION;
	
	private static final String URL_DEFAULT_TELEPHONE = URL_SITE_ROOT + "/getHotelDefaultTelpone/" + VERSION;
	
	private static final String URL_VACATION_DATA = URL_SITE_ROOT + "/getdateholidays/" + VERSION;
	
	private static final String URL_CHANGE_COVER = URL_SITE_ROOT + "/getCoverimage/" + VERSION;
	
	private static final String URL_PUSH_MESSAGE_CHENTER = URL_SITE_ROOT + "/getpushmessagelist/" + VERSION;
	
	private static final String URL_SUGGEST_KEY_CITY = URL_SITE_ROOT + "/getsuggestion/" + VERSION;
	
	private static final String URL_GET_CITY_DATA = URL_SITE_ROOT + "/gethotelcitys/" + VERSION;
	
	//APP启动接口
	private static final String URL_START = URL_SITE_ROOT + "/start/android/3/";
	
	/** The endpoint under the current site root (setSiteRootUrl). */
	private static String root(String url) {
		return url.startsWith(INIT_URL_SITE_ROOT) ? URL_SITE_ROOT + url.substring(INIT_URL_SITE_ROOT.length()) : url;
	}

	private TheApplication mApplication;
	
	/**
	 * Shared by every DefaultHttpClient that httpGet and httpGetForGzip create, so both inherit
	 * the 15000 ms connect and read timeouts set in the constructor.
	 */
	private HttpParams httpParames;
	private final int TIMEOUT = 15000;

	/**
	 * Only the HTTP parameters and the application reference are set here; the site root and
	 * statistics segment need setSiteRootUrl and initByActivity.
	 */
	public ClientModel(TheApplication application){
		httpParames = new BasicHttpParams();
		mApplication = application;
		//设置请求超时15秒钟  
		HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
		//设置等待数据超时15秒钟 
		HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
	}
	
	/**
	 * Rebuilds serverTongjiString from the manifest channel, the app versionName and the Android
	 * release. getDefaultTel, getVacationURL and getStartURL call it themselves; the other request
	 * methods depend on an earlier call.
	 */
	public void initByActivity(Activity act) {
		// 获取服务器统计参数
		try {
			String channel = "";
			ApplicationInfo ai = act
					.getPackageManager()
					.getApplicationInfo(act.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai != null) {
				Bundle b = ai.metaData;
				if (b != null) {
					// Bundle.getString returns null when the key is absent, and string
					// concatenation then writes "null" into the channel part.
					channel = b.getString("UMENG_CHANNEL");
				}
			}
			String version = act.getPackageManager().getPackageInfo(
					act.getPackageName(), PackageManager.GET_RECEIVERS).versionName;
			String os = Build.VERSION.RELEASE;

			// 发布渠道|版本|系统 服务器统计参数
			serverTongjiString = URLEncoder.encode(channel + "|" + version + "|"
					+ os)
					+ "/";
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the exception is printed and serverTongjiString keeps
			// whatever value it had before.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取url配置
	 * @param act
	 */
	public void setSiteRootUrl(Activity act){
		// Resetting first means that a later call on a manifest without a valid value returns to
		// the initial root instead of keeping an earlier override.
		URL_SITE_ROOT = INIT_URL_SITE_ROOT;
		
		try {
			ApplicationInfo applicationInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				Bundle b = applicationInfo.metaData;
				if (b != null) {
					String rootData = b.getString("URL_SITE_ROOT");
					if (!SclTools.isEmpty(rootData) && rootData.startsWith("http://")) {
						URL_SITE_ROOT = rootData;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取APP配置 url
	 * @return
	 */
	public String getAppConfigUrl(){
		// Does not call initByActivity, so the statistics segment is whatever an earlier call
		// left. The device id is URL-encoded, but this URL carries no authToken.
		return root(URL_APP_CONFIG) + serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
	}
	
	/**
	 * 默认电话
	 * @param act
	 * @return
	 */
	public String getDefaultTel(Activity act){
		// Calls initByActivity first, so this URL always has a freshly read statistics segment
		// unless the package lookup fails.
		initByActivity(act);
		return root(URL_DEFAULT_TELEPHONE)+ serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
	}
	
	/**
	 * 获取节假日数据 url
	 * @param act
	 * @return
	 */
	public String getVacationURL(Activity act){
		initByActivity(act);
		return root(URL_VACATION_DATA) + serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
	}
	
	/**
	 * APP启动服务
	 * @param act
	 * @return
	 */
	public String getStartURL(Activity act){
		initByActivity(act);
		return root(URL_START) + serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
	}
	
	/**
	 * Builds a new client per call from the shared timeout parameters and decodes the body as
	 * UTF-8. Non-200 responses are not checked; their body is returned like any other.
	 */
	public String httpGet(String url) throws IllegalStateException,
			IOException {
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParames);
		HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");				
	}
	
	/**
	 * Asks the server for gzip and leaves reading the entity, including any decompression, to
	 * SclHttpUtil.httpEntityToString. Timeouts surface as IOException to the caller.
	 */
	public String httpGetForGzip(String url) throws IllegalStateException, IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept-Encoding", "gzip");
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParames);
		HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
		return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
	}
	
	/**
	 * Returns null without sending anything when param is null or when no field is set. It also
	 * returns null when the response body is empty; otherwise the body is parsed by the result
	 * bean. Pairs are appended in a fixed order, and the token signs that exact text, so
	 * reordering or re-encoding a pair changes authToken.
	 */
	public QueryHotelWithLocatinResult queryHotelWithLocation(HotelQueryWithLocationParam param) throws ClientProtocolException, IOException{
		QueryHotelWithLocatinResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
				
			String authKey = Sp.getAuthenKey();
			
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			// Times are included only when positive, so 0 means "not set". The same rule applies
			// to bta and length below.
			if (param.mCheckinTime > 0) {
				sb_params.append("&").append("checkintime").append("=")
						.append(param.mCheckinTime);
			}
			if (param.mCheckoutTime > 0) {
				sb_params.append("&").append("checkouttime").append("=")
						.append(param.mCheckoutTime);
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (!Tools.isEmpty(param.mGrade)) {
				sb_params.append("&").append("style").append("=")
						.append(URLEncoder.encode(param.mGrade));
			}
			if (!Tools.isEmpty(param.mHotelType)) {
				sb_params.append("&").append("hoteltype").append("=")
						.append(URLEncoder.encode(param.mHotelType));
			}
			if (!Tools.isEmpty(param.mServings)) {
				sb_params.append("&").append("servings").append("=")
						.append(URLEncoder.encode(param.mServings));
			}
			if (!Tools.isEmpty(param.brandId)) {
				sb_params.append("&").append("brandid").append("=")
						.append(URLEncoder.encode(param.brandId));
			}
			// Coordinates are appended as given, without URL encoding, and are signed exactly as
			// written.
			if (!Tools.isEmpty(param.mLa)) {
				sb_params.append("&").append("la").append("=").append(param.mLa);
			}
			if (!Tools.isEmpty(param.mLo)) {
				sb_params.append("&").append("lo").append("=").append(param.mLo);
			}
			if (param.mBta>0) {
				sb_params.append("&").append("bta").append("=").append(param.mBta);
			}
			if (param.mLength > 0) {
				sb_params.append("&").append("length").append("=")
						.append(param.mLength);
			}
			// Offset is sent whenever it is zero or more, so a first page with offset 0 still
			// carries "offset=0"; only negative values leave it out.
			if (param.mOffset >= 0) {
				sb_params.append("&").append("offset").append("=")
						.append(param.mOffset);
			}
			if (!Tools.isEmpty(param.mOrder)) {
				sb_params.append("&").append("order").append("=")
						.append(URLEncoder.encode(param.mOrder));
			}
			if (!Tools.isEmpty(param.mPrice)) {
				sb_params.append("&").append("price").append("=")
						.append(URLEncoder.encode(param.mPrice));
			}
			
			// Uses SclTools.isEmpty rather than Tools.isEmpty for this field; zoom is appended
			// without URL encoding.
			if (!SclTools.isEmpty(param.mZoom)) {
				sb_params.append("&").append("zoom").append("=")
						.append(param.mZoom);
			}

			// Every pair starts with "&", so an empty buffer means nothing was set and no request
			// is made.
			if (sb_params.length() > 0) {
				// Drops only the leading "&". For example, "&appname=X&offset=0" becomes
				// "appname=X&offset=0", which is both the signed text and the query string.
				String paramKey = sb_params.substring(1);
				// The token is md5(QUAVITIA_KEY + authKey + paramKey) over the already URL-encoded
				// pairs. It is sent as the last parameter and is not part of what it signs.
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelWithLoaction paramKey : " + paramKey);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelWithLoaction authToken : " + authToken);
				String str_url = root(URL_QUERY_HOTEL_LOCATION) + serverTongjiString + "?" + paramKey
					+ "&authToken=" + authToken;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelWithLoaction url : " + str_url);
				// Network errors from httpGetForGzip propagate to the caller as IOException.
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelWithLoaction result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QueryHotelWithLocatinResult(result_str);
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Works like queryHotelWithLocation, with city, key, location, region and landmark filters and
	 * a different set of pairs. It returns null when param is null, when no field is set, or when
	 * the response is empty.
	 */
	public QueryHotelResult queryHotel(HotelQueryParam param) throws ClientProtocolException, IOException{
		QueryHotelResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
				
			String authKey = Sp.getAuthenKey();
			
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			if (param.mCheckinTime > 0) {
				sb_params.append("&").append("checkintime").append("=")
						.append(param.mCheckinTime);
			}
			if (param.mCheckoutTime > 0) {
				sb_params.append("&").append("checkouttime").append("=")
						.append(param.mCheckoutTime);
			}
			if (!Tools.isEmpty(param.mCity)) {
				sb_params.append("&").append("city").append("=")
						.append(URLEncoder.encode(param.mCity));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (!Tools.isEmpty(param.mGrade)) {
				sb_params.append("&").append("style").append("=")
						.append(URLEncoder.encode(param.mGrade));
			}
			if (!Tools.isEmpty(param.mHotelType)) {
				sb_params.append("&").append("hoteltype").append("=")
						.append(URLEncoder.encode(param.mHotelType));
			}
			if (!Tools.isEmpty(param.mKey)) {
				sb_params.append("&").append("key").append("=")
						.append(URLEncoder.encode(param.mKey));
			}
			if (!Tools.isEmpty(param.mServings)) {
				sb_params.append("&").append("servings").append("=")
						.append(URLEncoder.encode(param.mServings));
			}
			//位置
			if(!Tools.isEmpty(param.location) && !param.mLandmark.equals("不限")){
				sb_params.append("&").append("location").append("=")
					.append(URLEncoder.encode(param.location));
			}
			//区域
			if(!Tools.isEmpty(param.region) && !param.mLandmark.equals("不限")){
				sb_params.append("&").append("region").append("=")
					.append(URLEncoder.encode(param.region));
			}
			//品牌
			if(!Tools.isEmpty(param.brandId)){
				sb_params.append("&").append("brandid").append("=")
					.append(URLEncoder.encode(param.brandId));
			}
			//地标
			if(!Tools.isEmpty(param.mLandmark) && !param.mLandmark.equals("不限")){
				sb_params.append("&").append("landmark").append("=")
					.append(URLEncoder.encode(param.mLandmark));
			}
			
			if (!Tools.isEmpty(param.mZoom)) {
				sb_params.append("&").append("zoom").append("=")
						.append(param.mZoom);
			}
			if (!Tools.isEmpty(param.mLa)) {
				sb_params.append("&").append("la").append("=")
						.append(param.mLa);
			}
			
			if (!Tools.isEmpty(param.mLo)) {
				sb_params.append("&").append("lo").append("=")
						.append(param.mLo);
			}
			if (param.mLength > 0) {
				sb_params.append("&").append("length").append("=")
						.append(param.mLength);
			}
			if (param.mOffset >= 0) {
				sb_params.append("&").append("offset").append("=")
						.append(param.mOffset);
			}
			if (!Tools.isEmpty(param.mOrder)) {
				sb_params.append("&").append("order").append("=")
						.append(URLEncoder.encode(param.mOrder));
			}
			if (!Tools.isEmpty(param.mPrice)) {
				sb_params.append("&").append("price").append("=")
						.append(URLEncoder.encode(param.mPrice));
			}

			// Signs "QUAVITIA_KEY + authKey + paramKey" the same way as the location query, with
			// the token appended last.
			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotel paramKey : " + paramKey);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotel authToken : " + authToken);
				String str_url = root(URL_QUERY_HOTEL_LIST) + serverTongjiString + "?" + paramKey
					+ "&authToken=" + authToken;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotel--getHotelWithCLK url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotel--getHotelWithCLK result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QueryHotelResult(result_str);
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Fetches one hotel's details, signed like the list queries. Only appname, deviceId, hotelid,
	 * check-in, check-out and channel can be sent.
	 */
	public QueryHotelDetailResult queryHotelDetail(HotelDetailQueryParam param) throws ClientProtocolException, IOException{
		QueryHotelDetailResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
				
			String authKey = Sp.getAuthenKey();
			
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (!Tools.isEmpty(param.mHotelid)) {
				sb_params.append("&").append("hotelid").append("=")
						.append(URLEncoder.encode(param.mHotelid));
			}
			//入住时间
			if (!Tools.isEmpty(param.checkin)) {
				sb_params.append("&").append("checkintime").append("=")
						.append(URLEncoder.encode(param.checkin));
			}
			//离开时间
			if (!Tools.isEmpty(param.checkout)) {
				sb_params.append("&").append("checkouttime").append("=")
						.append(URLEncoder.encode(param.checkout));
			}
			if(!Tools.isEmpty(param.mChannel)){
				sb_params.append("&").append("channel").append("=")
				.append(URLEncoder.encode(param.mChannel));
			}
			

			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelDetail paramKey : " + paramKey);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelDetail authToken : " + authToken);
				String str_url = root(URL_QUERY_HOTEL_DETAIL) + serverTongjiString + "?" + paramKey
					+ "&authToken=" + authToken;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelDetail url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelDetail result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QueryHotelDetailResult(result_str);
				}
			}
			
		}
		return result;
	}
	
	
	
	/**
	 * Pages through one hotel's comments, with length sent only when positive and offset when it
	 * is zero or more. The request is signed like the other queries and sent to the
	 * GetnewHotelComment endpoint.
	 */
	public QueryHotelCommentResult queryHotelComment(HotelCommentQueryParam param) throws ClientProtocolException, IOException{
		QueryHotelCommentResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
				
			String authKey = Sp.getAuthenKey();
			
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (!Tools.isEmpty(param.mHotelid)) {
				sb_params.append("&").append("hotelid").append("=")
						.append(URLEncoder.encode(param.mHotelid));
			}
			if (param.mLength > 0) {
				sb_params.append("&").append("length").append("=")
						.append(param.mLength);
			}
			if (param.mOffset >= 0) {
				sb_params.append("&").append("offset").append("=")
						.append(param.mOffset);
			}

			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelComment paramKey : " + paramKey);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelComment authToken : " + authToken);
				String str_url = root(URL_NEW_QUERY_HOTEL_COMMENT) + serverTongjiString + "?" + paramKey
					+ "&authToken=" + authToken;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelComment url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryHotelComment result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QueryHotelCommentResult(result_str);
				}
			}
			
		}
		return result;
	}
	/**
	 * 城市信息查询
	 * @param param
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public QueryCityHotelResult queryCityHotel(QueryHotelCityParam param) throws IllegalStateException, IOException{
		// Sends appname, deviceId and v, where any version of 0 or more is included and negative
		// values leave it out. The query is signed and yields null when nothing is set or the body
		// is empty.
		QueryCityHotelResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
		
			String authKey = Sp.getAuthenKey();
			
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (param.version >= 0) {
				sb_params.append("&").append("v").append("=")
						.append(param.version);
			}
			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				String str_url = root(URL_GET_CITY_DATA) + serverTongjiString + "?" + paramKey
					+ "&authToken=" + authToken;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityHotelResult url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityHotelResult result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QueryCityHotelResult(result_str);
				}
			}
			
		}
		return result;
	}
	
	/**
	 * 获取搜索建议结果
	 * @param param
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public QuerySuggestResult getSuggestResutl(QuerySuggestParam param) throws IllegalStateException, IOException{
		// This query is not signed: Sp.getAuthenKey is not read and no authToken is appended, so
		// the URL is just the endpoint, the statistics segment and the pairs.
		QuerySuggestResult result = null;
		if(param != null){
			String imei = Tools.getDeviceId(mApplication);
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(param.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(param.getAppName()));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			if (!Tools.isEmpty(param.mCity)) {
				sb_params.append("&").append("city").append("=")
						.append(URLEncoder.encode(param.mCity));
			}
			if (!Tools.isEmpty(param.mKey)) {
				sb_params.append("&").append("key").append("=")
						.append(URLEncoder.encode(param.mKey));
			}
			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String str_url = root(URL_SUGGEST_KEY_CITY) + serverTongjiString + "?" + 
						paramKey;
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QuerySuggest url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if(Tools.DEBUG) Log.i(DEBUG_TAG, "QuerySuggest result : " + result_str);
				if(!Tools.isEmpty(result_str)){
					result = new QuerySuggestResult(result_str);
				}
			}
			
		}
		return result;
	}
	
	
	/**
	 * Builds the map page URL locally without any network call. It returns null when every
	 * argument is empty or non-positive.
	 */
	public String getH5Url(String mId, String mName,
			String mAddress, String price, String telephone,double mLa,double mLo,
			double mLag, double mLog) {
		String url = null;
		StringBuffer sb_params = new StringBuffer();
		if(!Tools.isEmpty(mId)){
			// The hotel id and price are appended raw, while name, address and telephone are
			// URL-encoded.
			sb_params.append("&").append("hotelid=").append(mId);
		}
		if(!Tools.isEmpty(mName)){
			sb_params.append("&").append("hotelname=").append(URLEncoder.encode(mName));
		}
		if(!Tools.isEmpty(mAddress)){
			sb_params.append("&").append("hoteladdress=").append(URLEncoder.encode(mAddress));
		}
		if(!Tools.isEmpty(price)){
			sb_params.append("&").append("price=").append(price);
		}
		if(!Tools.isEmpty(telephone)){
			sb_params.append("&").append("tel=").append(URLEncoder.encode(telephone));
		}
		// Each coordinate is sent only when greater than zero, so a value of 0 or below is left
		// out of the URL.
		if(mLa > 0){
			sb_params.append("&").append("la=").append(mLa);
		}
		if(mLo > 0){
			sb_params.append("&").append("lo=").append(mLo);
		}
		if(mLag > 0){
			sb_params.append("&").append("lag=").append(mLag);
		}
		if(mLog > 0){
			sb_params.append("&").append("log=").append(mLog);
		}
		
		if(sb_params.length() > 0){
			// The buffer starts with "&", which joins it to the "?flag=single" already in
			// URL_H5_MAP_PAGE.
			url = URL_H5_MAP_PAGE + sb_params;
		}
		
		return url;
	}
	
	/**
	 * 获取首页封面图
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public QueryCoverImageResult getCoverImage() throws IllegalStateException, IOException{
		// Unsigned request that uses the fixed APPNAME; it returns null when the body is empty and
		// propagates IOException.
		String str_url = root(URL_CHANGE_COVER) + serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
		String result_str = httpGetForGzip(str_url);
		if(!Tools.isEmpty(result_str)){
			return new QueryCoverImageResult(result_str);
		}
		return null;
	}
	
	/**
	 * 推送消息
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public QueryPushMessageListResult queryPushMessage() throws IllegalStateException, IOException{
		// Same shape as getCoverImage, aimed at the push message list endpoint.
		String str_url = root(URL_PUSH_MESSAGE_CHENTER) + serverTongjiString + "?appname=" + APPNAME
				+ "&deviceId=" + URLEncoder.encode(Tools.getDeviceId(mApplication));
		String result_str = httpGetForGzip(str_url);
		if(!Tools.isEmpty(result_str)){
			return new QueryPushMessageListResult(result_str);
		}
		return null;
	}
	
	/**
	 * 获取该城市品牌
	 * 
	 * @param params
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public QueryBrandsByCityResult queryBrandsByCity(
			QueryBrandsByCityParams params) throws IllegalStateException,
			IOException {
		// Signed like the other queries, but it is sent to the getNewLandmarksByCity endpoint.
		QueryBrandsByCityResult result = null;
		if (params != null) {
			String imei = Tools.getDeviceId(mApplication);
			String authKey = Sp.getAuthenKey();
			StringBuffer sb_params = new StringBuffer();
			if (!Tools.isEmpty(params.getAppName())) {
				sb_params.append("&").append("appname").append("=")
						.append(URLEncoder.encode(params.getAppName()));
			}
			if (!Tools.isEmpty(imei)) {
				sb_params.append("&").append("deviceId").append("=")
						.append(URLEncoder.encode(imei));
			}
			// The city value is appended without URL encoding, so it is signed and sent exactly as
			// getmCity() returns it.
			if (!Tools.isEmpty(params.getmCity())) {
				sb_params.append("&").append("city").append("=")
						.append(params.getmCity());
			}
			if (sb_params.length() > 0) {
				String paramKey = sb_params.substring(1);
				String kuxunkey = QUAVITIA_KEY + authKey + paramKey;
				String authToken = MD5Helper.md5(kuxunkey);// 计算authToken
				String str_url = root(URL_NEW_QUERY_LANDMARKS_BYCITY) + serverTongjiString
						+ "?" + paramKey + "&authToken=" + authToken;
				if (Tools.DEBUG)
					Log.i(DEBUG_TAG, "QueryBrandsByCityURL url : " + str_url);
				String result_str = httpGetForGzip(str_url);
				if (Tools.DEBUG)
					Log.i(DEBUG_TAG,
							"QueryBrandsByCityResult result : " + result_str);
				if (!Tools.isEmpty(result_str)) {
					result = new QueryBrandsByCityResult(result_str);
				}
			}

		}

		return result;

	}
	
	
	//-------------日志提交----------------------------
	
	/**
	 * 日志上传
	 * @param message
	 * @return
	 */
	public boolean submitLog(List<CallMessage> message){
		// 请求路径
		String path = root(URL_SUBMIT_POST_LOG) + serverTongjiString;

		// 要传递的参数
		List<HashMap<String, String>> paramsAll = new ArrayList<HashMap<String, String>>();
		// Each CallMessage becomes one map holding only its evt and touch values, in list order;
		// message must not be null.
		for(int i = 0; i < message.size(); i ++){
			HashMap<String, String> params = new HashMap<String, String>();
			
			CallMessage values = message.get(i);
			
			params.put("evt", values.getmEvt());
			params.put("touch", values.getmTouch());
			
			paramsAll.add(params);
		}
		String encoding = "UTF-8";
		boolean result = false;
		// 使用post提交，
		try {
			// Any exception from the POST, including connection failure, is printed and reported
			// as false, so callers see only success or failure.
			result = sendPOSTRequest(path, paramsAll, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Sends a form body of "content=" followed by a JSON array with one object per map, then
	 * "&appname=". The array is not URL-encoded. The method returns true only when the response
	 * code is 200.
	 */
	private boolean sendPOSTRequest(String path, List<HashMap<String, String>> params,
			String encoding) throws Exception {
		StringBuilder entity = new StringBuilder();
		entity.append("content=");
		JSONArray jsonArray = new JSONArray();
		// With a null or empty list, the body is just "content=" and appname is left out, but the
		// POST is still sent.
		if(params != null && !params.isEmpty() && params.size() > 0){
			for(HashMap<String, String> hashItem : params){
				JSONObject jsonItem = new JSONObject();
				Iterator<String> it = hashItem.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					jsonItem.put(key, hashItem.get(key));
				}
				jsonArray.put(jsonItem);
				
			}
			entity.append(jsonArray.toString());
			entity.append("&").append("appname").append("=")
					.append(URLEncoder.encode(mApplication.getString(R.string.app_name_auth)));
			
		}
		
		// Content-Length is set from this byte array, so the header matches what is written below.
		byte[] entitydata = entity.toString().getBytes();// 生成实体数据
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set here, at 5000 ms; this path does not use the 15 s
		// HttpParams.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);// 允许对外输出数据
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length",
				String.valueOf(entitydata.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(entitydata);
		// getResponseCode sends the written body and waits for the status. Any code other than
		// 200, redirects included, counts as failure.
		if (conn.getResponseCode() == 200) {
			return true;
		}
		return false;
	}
	
}
