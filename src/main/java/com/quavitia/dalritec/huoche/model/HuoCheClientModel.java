/*
 * Builds signed HTTP GET queries against a remote API and turns each non-empty response body into
 * a result object, and also posts batches of log events as JSON. Every URL is the static root, an
 * endpoint path, then the per-instance serverTongjiString segment, so initByActivity and
 * setSiteRootUrl should run before any query is made. Each query method follows the same steps. It
 * appends its non-empty parameters as "&key=value" in a fixed order and drops the leading "&" to
 * get paramKey. It hashes the class key, the stored auth key and paramKey with MD5Helper into
 * authToken, and issues a gzip-accepting GET. An empty body yields null. auth and getAppConfigUrl
 * are the only URLs built without a token.
 */
package com.quavitia.dalritec.huoche.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.bean.client.AuthCodeImageResult;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.QueryAdListInfoResult;
import com.quavitia.dalritec.huoche.bean.client.QueryAppLogResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryChezhanResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCityUpdateResult;
import com.quavitia.dalritec.huoche.bean.client.QueryDaishoudianDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryOffLineResult;
import com.quavitia.dalritec.huoche.bean.client.QueryWeatherResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYiQiWanAdResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYuShouQDayResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYupiaoDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYupiaoZhanzhanResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanDetailResult_2;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanResult;
import com.quavitia.dalritec.huoche.huoche.query.AppLogQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.AuthCodeImageQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ChezhanQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.CityLitUpdateQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.DaishoudianForCityQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.DaishoudianForLocationQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.OffLineQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryADListInfoParam;
import com.quavitia.dalritec.huoche.huoche.query.WeatherQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YiQiWanAdQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YupiaoQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YupiaoZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanDetailQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.util.MD5Helper;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclHttpUtil;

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
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state: the device id and auth key are read again on every call, and
 * serverTongjiString changes only when initByActivity runs.
 */
public class HuoCheClientModel {
    /**
     * Sent as the appname query value by getAppConfigUrl; the other queries take their app name
     * from their parameter object or caller.
     */
    public static final String APPNAME = "QuavitiaHuoche";

    private static final String DEBUG_TAG = "ClientModel";

    /**
     * Default root, restored by every setSiteRootUrl call before any manifest override is applied.
     */
    private static final String INIT_URL_SITE_ROOT = "http://api.trainapp.example";
    /**
     * Static and mutable, so an override set through any instance applies to every instance and to
     * all later URLs.
     */
    private static String URL_SITE_ROOT = INIT_URL_SITE_ROOT;

    /**
     * The path constants below concatenate VERSION when the class is initialized, so assigning
     * VERSION later does not change any of them.
     */
    public static String VERSION = "android/1/";
    /**
     * Unlike the other endpoints this path has no VERSION suffix.
     */
    private static String URL_AUTH = "/getAuthKey/";
    private static String URL_QUERY_ZHANZHAN = "/getTrainWithCity/" + VERSION;
    private static String URL_QUERY_ZHANZHAN_DETAIL = "/getTrainWithCityDetail/" + VERSION;
    private static String URL_QUERY_CHEZHAN = "/getTrainWithStation/" + VERSION;
    private static String URL_QUERY_CHECI_DETAIL = "/getTrainDetail/" + VERSION;
    private static String URL_QUERY_YUPIAO_DETAIL = "/getTrainTickets/" + VERSION;
    private static String URL_QUERY_DAISHOUDIAN_DETAIL_LOCATION = "/getDaishoudianWithLocation/" + VERSION;
    private static String URL_QUERY_DAISHOUDIAN_DETAIL_CITY = "/getDaishoudianWithCity/" + VERSION;
    private static String URL_QUERY_NEWYUPIAO_ZHANZHAN = "/getTrainYuPiao/" + VERSION;
    private static String URL_QUERY_AUTHCODEIMAGE = "/getTrainSecurityCode/" + VERSION;
    private static String URL_QUERY_WEATHER = "/getTrainWeather/" + VERSION;
    private static String URL_QUERY_ADINFO = "/getAd/" + VERSION;
    private static String URL_SUBMIT_POST_LOG = "/pushLog/" + VERSION;
    /**
     * An absolute URL: queryYiQiWanAd uses it without URL_SITE_ROOT, so setSiteRootUrl has no
     * effect on it.
     */
    private static String URL_QUERY_YIQIWANAD = "http://ads.trainapp.example/interface/getAdTitle/" + VERSION;
    private static String URL_QUERY_TONGJI = "/appLog/" + VERSION;
    private static String URL_APP_CONFIG = "/appconfig/" + VERSION;
    private static String RUL_YUSHOUQI = "/getTrainTimeLimit/" + VERSION;
    private static String URL_QUERY_OFFLINE = "/getTrainOffLineData/" + VERSION;
    private static String URL_QUERY_CITY_LIST_UPDATE = "/gettraincitys/" + VERSION;

    /**
     * Milliseconds, applied as both connection and socket timeout to every DefaultHttpClient built
     * from httpParames; sendPOSTRequest sets its own 5000 ms connect timeout instead.
     */
    private final int TIMEOUT = 15000;
    /**
     * Shared by every client this instance creates, so changing a timeout here affects all GET
     * calls.
     */
    private HttpParams httpParames = new BasicHttpParams();

    /**
     * Used for Tools.getDeviceId and, in sendPOSTRequest, for the app_name_auth string resource.
     */
    private HuocheTheApplication mApplication = null;

    /**
     * Prefixed to the auth key and paramKey before hashing in every signed query; the value itself
     * is never put into a URL.
     */
    private static final String QUAVITIA_KEY = "abcdefg1234567890";

    /**
     * Empty until initByActivity succeeds, and while empty the URLs carry no extra segment between
     * the endpoint path and the "?".
     */
    private String serverTongjiString = "";

    /**
     * Only stores the application and configures the shared timeouts; no network access happens
     * here.
     */
    public HuoCheClientModel(HuocheTheApplication mApplication) {
        super();
        this.mApplication = mApplication;

        HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);

    }

    /**
     * Builds the URL segment from the channel meta-data entry, the package versionName and the OS
     * release. Example: channel "store", version "2.1" and OS "4.4" give "store|2.1|4.4", which
     * becomes "store%7C2.1%7C4.4/".
     */
    public void initByActivity(Activity act) {
        try {
            String channel = "";
            ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null) {
                Bundle b = ai.metaData;
                if(b != null) {
                    // Bundle.getString returns null for a missing key, and the string
                    // concatenation below then writes the text "null" as the channel.
                    channel = b.getString("UMENG_CHANNEL");
                }
            }
            String version = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_RECEIVERS).versionName;
            String os = Build.VERSION.RELEASE;
            // The field is assigned only after both package lookups succeed, so a lookup failure
            // leaves its previous value (empty on first use).
            serverTongjiString = channel + "|" + version + "|" + os;
            // Encoding is done before the "/" is added, so the trailing slash stays a literal path
            // separator while the "|" separators are percent-encoded.
            serverTongjiString = URLEncoder.encode(serverTongjiString) + "/";
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "ServerTongjiString = " + serverTongjiString);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the encoded segment with its trailing slash, or the empty string if initByActivity
     * has not yet succeeded.
     */
    public String getserverTongjiString() {
        return serverTongjiString;
    }

    /**
     * Picks the API root from the URL_SITE_ROOT manifest meta-data entry.
     */
    public void setSiteRootUrl(Activity act) {
        // The reset comes first so that a second call without a usable meta-data entry falls back
        // to the default rather than keeping an earlier override.
        URL_SITE_ROOT = INIT_URL_SITE_ROOT;
        try {
            ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null) {
                Bundle b = ai.metaData;
                if(b != null) {
                    String url = b.getString("URL_SITE_ROOT");
                    if(!Tools.isEmpty(url) && url.startsWith("http://")) {
                        URL_SITE_ROOT = url;
                    }
                }
            }
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsigned URL: root + "/appconfig/android/1/" + segment + "?appname=QuavitiaHuoche", with the
     * segment empty before initByActivity.
     */
    public String getAppConfigUrl() {
        return URL_SITE_ROOT + URL_APP_CONFIG + serverTongjiString + "?appname=" + APPNAME;
    }
    /**
     * Creates a new client with the shared timeouts for every call and decodes the body as UTF-8.
     * The status code is not inspected, so whatever body the server sends is returned.
     */
    public String httpGet(String url) throws IllegalStateException, IOException {
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = new DefaultHttpClient(httpParames).execute(httpGet);
        return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    }

    /**
     * Asks for gzip and leaves decoding of the entity to SclHttpUtil.httpEntityToString. Every
     * query method in this class goes through here, and like httpGet it does not look at the
     * status code.
     */
    public String httpGetForGzip(String url) throws IllegalStateException, IOException {
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        HttpResponse httpResponse = new DefaultHttpClient(httpParames).execute(httpGet);
        return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
    }

    /**
     * Requests an auth result using only the app name and device id, with no authToken. Both
     * values are appended without URL encoding.
     */
    public AuthResult auth(String appname) throws ClientProtocolException, IOException {
        String imei = Tools.getDeviceId(mApplication);

        StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT + URL_AUTH + serverTongjiString);
        sb_url.append("?appname=").append(appname);
        sb_url.append("&deviceId=").append(imei);

        String str_url = sb_url.toString();
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "Auth url : " + str_url);
        String result = httpGetForGzip(str_url);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "Auth result : " + result);
        // An empty body maps to null, so callers must handle a null result as well as the declared
        // exceptions.
        return (!Tools.isEmpty(result)) ? new AuthResult(result) : null;
    }
    /**
     * param is dereferenced without a null check, so callers must pass a non-null object.
     */
    public QueryAdListInfoResult queryADListInfo(QueryADListInfoParam param) throws IllegalStateException, IOException {
        String imei = Tools.getDeviceId(mApplication);
        String authKey = Sp.getAuthenKey();
        StringBuffer sb_params = new StringBuffer();
        // The token is computed over this exact string, so reordering these appends or changing
        // their encoding changes the token sent for the same values.
        if(!Tools.isEmpty(param.getAppname())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppname()));
        if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));

        if(sb_params.length() > 0) {
            // Drops the leading "&": "&appname=A&deviceId=X" becomes "appname=A&deviceId=X", which
            // is both the signed text and the query string.
            String paramKey = sb_params.substring(1);
            // The token depends on the auth key held in Sp, so a missing or changed key changes
            // every signature built after it.
            String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage paramKey : " + paramKey);
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage authKey : " + authKey);
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage authToken : " + authToken);

            // The query string is exactly the signed paramKey followed by "&authToken=", so the
            // token always comes last.
            String str_url = URL_SITE_ROOT + URL_QUERY_ADINFO + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAdListInfoResult url : " + str_url);
            String result = httpGetForGzip(str_url);
            if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAdListInfoResult result : " + result);
            return (!Tools.isEmpty(result)) ? new QueryAdListInfoResult(result) : null;
        }

        // Reached when neither app name nor device id was present, so no request is made.
        return null;
    }

    /**
     * Returns null without network access when param is null or carries neither an app name nor a
     * device id.
     */
    public AuthCodeImageResult getAuthCodeImage(AuthCodeImageQueryParam param) throws ClientProtocolException, IOException {
        AuthCodeImageResult result = null;
        if(param != null) {
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            // Uses the device id held in the parameter object rather than Tools.getDeviceId, so
            // the caller decides which id is signed.
            if(!Tools.isEmpty(param.mDeviceId)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(param.mDeviceId));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_AUTHCODEIMAGE + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAuthCodeImage result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new AuthCodeImageResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Keys are appended in alphabetical order, from appname through withtrs; new parameters must
     * go in the right place to keep that order.
     */
    public QueryZhanzhanResult queryZhanzhan(ZhanzhanQueryParam param) throws ClientProtocolException, IOException {
        QueryZhanzhanResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mArrive)) sb_params.append("&").append("arrive").append("=").append(URLEncoder.encode(param.mArrive));
            if(!Tools.isEmpty(param.mArrivetime)) sb_params.append("&").append("arrivetime").append("=").append(URLEncoder.encode(param.mArrivetime));
            // Numeric fields are appended without URL encoding. date and length are sent only when
            // positive, while offset is sent when zero or positive, so offset 0 with length 20
            // yields "...&length=20&offset=0...".
            if(param.mDate > 0) sb_params.append("&").append("date").append("=").append(param.mDate);
            if(!Tools.isEmpty(param.mDepart)) sb_params.append("&").append("depart").append("=").append(URLEncoder.encode(param.mDepart));
            if(!Tools.isEmpty(param.mDeparttime)) sb_params.append("&").append("departtime").append("=").append(URLEncoder.encode(param.mDeparttime));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(param.mLength > 0) sb_params.append("&").append("length").append("=").append(param.mLength);
            if(param.mOffset >= 0) sb_params.append("&").append("offset").append("=").append(param.mOffset);
            if(!Tools.isEmpty(param.mOrder)) sb_params.append("&").append("order").append("=").append(URLEncoder.encode(param.mOrder));
            if(!Tools.isEmpty(param.mSeat)) sb_params.append("&").append("seat").append("=").append(URLEncoder.encode(param.mSeat));
            if(!Tools.isEmpty(param.mType)) sb_params.append("&").append("type").append("=").append(URLEncoder.encode(param.mType));
            // Always appended, so sb_params is never empty and the length check below always
            // passes for this query.
            sb_params.append("&").append("withtrs=1");

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhan paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhan authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhan authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_ZHANZHAN + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhan url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhan result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryZhanzhanResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Signs appname, arrive, depart, deviceId and number in alphabetical order, and returns null
     * when param is null or nothing was appended.
     */
    public QueryZhanzhanDetailResult_2 queryZhanzhanDetail(ZhanzhanDetailQueryParam param) throws ClientProtocolException, IOException {
        QueryZhanzhanDetailResult_2 result_ = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.arrive)) sb_params.append("&").append("arrive").append("=").append(URLEncoder.encode(param.arrive));
            if(!Tools.isEmpty(param.depart)) sb_params.append("&").append("depart").append("=").append(URLEncoder.encode(param.depart));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(!Tools.isEmpty(param.mNumber)) sb_params.append("&").append("number").append("=").append(URLEncoder.encode(param.mNumber));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhanDetail paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhanDetail authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhanDetail authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_ZHANZHAN_DETAIL + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhanDetail url : " + str_url);
                String result = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryZhanzhanDetail result : " + result);
                // The train number from the request is passed to the result along with the body,
                // since the result is built from both.
                result_ = (!Tools.isEmpty(result)) ? new QueryZhanzhanDetailResult_2(param.mNumber, result) : null;
            }
        }
        return result_;
    }

    /**
     * Signs appname, deviceId and number; the requested number is passed into the result
     * constructor together with the body.
     */
    public QueryCheciDetailResult queryCheciDetail(CheciQueryParam param) throws ClientProtocolException, IOException {
        QueryCheciDetailResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(!Tools.isEmpty(param.mNumber)) sb_params.append("&").append("number").append("=").append(URLEncoder.encode(param.mNumber));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCheciDetail paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCheciDetail authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCheciDetail authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_CHECI_DETAIL + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCheciDetail url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCheciDetail result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryCheciDetailResult(param.mNumber, result1) : null;
            }
        }
        return result;
    }

    /**
     * Station-based query with alphabetically ordered keys. As in queryZhanzhan, date and length
     * need positive values and offset needs a non-negative one, but no fixed flag is added, so the
     * request is skipped when every field is empty.
     */
    public QueryChezhanResult queryChezhan(ChezhanQueryParam param) throws ClientProtocolException, IOException {
        QueryChezhanResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mArrivetime)) sb_params.append("&").append("arrivetime").append("=").append(URLEncoder.encode(param.mArrivetime));
            if(param.mDate > 0) sb_params.append("&").append("date").append("=").append(param.mDate);
            if(!Tools.isEmpty(param.mDeparttime)) sb_params.append("&").append("departtime").append("=").append(URLEncoder.encode(param.mDeparttime));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(param.mLength > 0) sb_params.append("&").append("length").append("=").append(param.mLength);
            if(param.mOffset >= 0) sb_params.append("&").append("offset").append("=").append(param.mOffset);
            if(!Tools.isEmpty(param.mOrder)) sb_params.append("&").append("order").append("=").append(URLEncoder.encode(param.mOrder));
            if(!Tools.isEmpty(param.mSeat)) sb_params.append("&").append("seat").append("=").append(URLEncoder.encode(param.mSeat));
            if(!Tools.isEmpty(param.mStation)) sb_params.append("&").append("station").append("=").append(URLEncoder.encode(param.mStation));
            if(!Tools.isEmpty(param.mStop)) sb_params.append("&").append("stop").append("=").append(URLEncoder.encode(param.mStop));
            if(!Tools.isEmpty(param.mType)) sb_params.append("&").append("type").append("=").append(URLEncoder.encode(param.mType));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryChezhan paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryChezhan authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryChezhan authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_CHEZHAN + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryChezhan url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryChezhan result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryChezhanResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Signs appname, arrive, depart, deviceId and number; null param or no usable fields gives
     * null without a request.
     */
    public QueryYupiaoDetailResult queryYupiaoDetail(YupiaoQueryParam param) throws ClientProtocolException, IOException {
        QueryYupiaoDetailResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mArrive)) sb_params.append("&").append("arrive").append("=").append(URLEncoder.encode(param.mArrive));
            if(!Tools.isEmpty(param.mDepart)) sb_params.append("&").append("depart").append("=").append(URLEncoder.encode(param.mDepart));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(!Tools.isEmpty(param.mNumber)) sb_params.append("&").append("number").append("=").append(URLEncoder.encode(param.mNumber));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoDetail paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoDetail authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoDetail authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_YUPIAO_DETAIL + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoDetail url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoDetail result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryYupiaoDetailResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Location-based lookup. la and lo are sent only when greater than zero, so a zero or negative
     * coordinate is left out of both the query and the signature.
     */
    public QueryDaishoudianDetailResult queryDaishoudianForLocationDetail(DaishoudianForLocationQueryParam param) throws ParseException, IOException {
        QueryDaishoudianDetailResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mCity)) sb_params.append("&").append("city").append("=").append(URLEncoder.encode(param.mCity));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            // Coordinates are appended in their plain string form without URL encoding, and that
            // text is what gets hashed.
            if(param.mLa > 0) sb_params.append("&").append("la").append("=").append(param.mLa);
            if(param.mLength > 0) sb_params.append("&").append("length").append("=").append(param.mLength);
            if(param.mLo > 0) sb_params.append("&").append("lo").append("=").append(param.mLo);
            if(param.mOffset >= 0) sb_params.append("&").append("offset").append("=").append(param.mOffset);
            if(!Tools.isEmpty(param.mSend)) sb_params.append("&").append("send").append("=").append(URLEncoder.encode(param.mSend));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForLocation paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForLocation authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForLocation authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_DAISHOUDIAN_DETAIL_LOCATION + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForLocation url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForLocation result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryDaishoudianDetailResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * The same flow as the location query without the coordinates: appname, city, deviceId,
     * length, offset and send, in that order.
     */
    public QueryDaishoudianDetailResult queryDaishoudianForCityDetail(DaishoudianForCityQueryParam param) throws ParseException, IOException {
        QueryDaishoudianDetailResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mCity)) sb_params.append("&").append("city").append("=").append(URLEncoder.encode(param.mCity));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(param.mLength > 0) sb_params.append("&").append("length").append("=").append(param.mLength);
            if(param.mOffset >= 0) sb_params.append("&").append("offset").append("=").append(param.mOffset);
            if(!Tools.isEmpty(param.mSend)) sb_params.append("&").append("send").append("=").append(URLEncoder.encode(param.mSend));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForCity paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForCity authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForCity authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_DAISHOUDIAN_DETAIL_CITY + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForCity url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryDaishoudianDetailForCity result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryDaishoudianDetailResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Here the date is a string tested with Tools.isEmpty and appended unencoded, while the
     * security code is URL-encoded before signing.
     */
    public QueryYupiaoZhanzhanResult queryYupiaoZhanzhan(YupiaoZhanzhanQueryParam param) throws ClientProtocolException, IOException {
        QueryYupiaoZhanzhanResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mArrive)) sb_params.append("&").append("arrive").append("=").append(URLEncoder.encode(param.mArrive));
            if(!Tools.isEmpty(param.mDate)) sb_params.append("&").append("date").append("=").append(param.mDate);
            if(!Tools.isEmpty(param.mDepart)) sb_params.append("&").append("depart").append("=").append(URLEncoder.encode(param.mDepart));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            if(!Tools.isEmpty(param.mSecurityCode)) sb_params.append("&").append("securitycode").append("=").append(URLEncoder.encode(param.mSecurityCode));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoZhanzhan paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoZhanzhan authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoZhanzhan authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_NEWYUPIAO_ZHANZHAN + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoZhanzhan url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYupiaoZhanzhan result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryYupiaoZhanzhanResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * Signs appname, city and deviceId only; null param gives null without a request.
     */
    public QueryWeatherResult queryWeatherResult(WeatherQueryParam param) throws ClientProtocolException, IOException {
        QueryWeatherResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(param.mCity)) sb_params.append("&").append("city").append("=").append(URLEncoder.encode(param.mCity));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryWeatherResult paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryWeatherResult authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryWeatherResult authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_WEATHER + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryWeatherResult url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryWeatherResult result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryWeatherResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * 此方法为获取预售期的方法
     */
    public QueryYuShouQDayResult queryYuShouQiResult() throws ClientProtocolException, IOException {
        // There is no parameter object and no emptiness guard: with an empty device id sb_params
        // stays empty and substring(1) throws StringIndexOutOfBoundsException.
        String imei = Tools.getDeviceId(mApplication);
        String authKey = Sp.getAuthenKey();
        StringBuffer sb_params = new StringBuffer();
        if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
        String paramKey = sb_params.substring(1);
        String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult paramKey : " + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult authKey : " + authKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult authToken : " + authToken);
        // The endpoint constant here is RUL_YUSHOUQI; the URL layout matches the other signed
        // queries.
        String str_url = URL_SITE_ROOT + RUL_YUSHOUQI + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult url : " + str_url);

        String result = httpGetForGzip(str_url);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult result : " + result);
        return (!Tools.isEmpty(result)) ? new QueryYuShouQDayResult(result) : null;
    }

    /**
     * 火车票城市列表
     */
    public QueryCityUpdateResult queryCityListUpdateResult(CityLitUpdateQueryParam params) throws ClientProtocolException, IOException {
        // params must be non-null. The order is deviceId, v, type, which is not alphabetical, and
        // the signature covers that order. If all three are empty, substring(1) throws.
        String imei = Tools.getDeviceId(mApplication);
        String authKey = Sp.getAuthenKey();
        StringBuffer sb_params = new StringBuffer();
        if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
        if(!Tools.isEmpty(params.v)) sb_params.append("&").append("v").append("=").append(URLEncoder.encode(params.v));
        if(!Tools.isEmpty(params.type)) sb_params.append("&").append("type").append("=").append(URLEncoder.encode(params.type));
        String paramKey = sb_params.substring(1);
        String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityUpdateResult paramKey : " + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityUpdateResult authKey : " + authKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityUpdateResult authToken : " + authToken);
        String str_url = URL_SITE_ROOT + URL_QUERY_CITY_LIST_UPDATE + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityUpdateResult url : " + str_url);

        String result = httpGetForGzip(str_url);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityUpdateResult result : " + result);
        return (!Tools.isEmpty(result)) ? new QueryCityUpdateResult(result) : null;
    }

    /**
     * 离线包列表及下载链接
     */
    public QueryOffLineResult queryOffLineResult(OffLineQueryParam params) throws ClientProtocolException, IOException {
        // v is always appended, so sb_params is never empty and substring(1) cannot fail. Unlike
        // the other string values, params.version is appended without URL encoding.
        String imei = Tools.getDeviceId(mApplication);
        String authKey = Sp.getAuthenKey();
        StringBuffer sb_params = new StringBuffer();
        if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
        sb_params.append("&").append("v").append("=").append(params.version);
        String paramKey = sb_params.substring(1);
        String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult paramKey : " + paramKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult authKey : " + authKey);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYuShouQiResult authToken : " + authToken);
        String str_url = URL_SITE_ROOT + URL_QUERY_OFFLINE + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryOffLineResult url : " + str_url);

        String result = httpGetForGzip(str_url);
        if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryOffLineResult result : " + result);
        return (!Tools.isEmpty(result)) ? new QueryOffLineResult(result) : null;
    }

    /**
     * Signed like the other queries, but the URL starts from the absolute URL_QUERY_YIQIWANAD, so
     * only serverTongjiString and the query string depend on this instance.
     */
    public QueryYiQiWanAdResult queryYiQiWanAd(YiQiWanAdQueryParam param) throws ClientProtocolException, IOException {
        QueryYiQiWanAdResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYiQiWanAd paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYiQiWanAd authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYiQiWanAd authToken : " + authToken);

                String str_url = URL_QUERY_YIQIWANAD + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYiQiWanAd url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryYiQiWanAd result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryYiQiWanAdResult(result1) : null;
            }
        }
        return result;
    }

    /**
     * The device id is sent under the key "imei" rather than "deviceId". os, version and channel
     * are appended without URL encoding, and the keys are not in alphabetical order; the signature
     * covers exactly this string.
     */
    public QueryAppLogResult queryAppLog(AppLogQueryParam param) throws ClientProtocolException, IOException {
        QueryAppLogResult result = null;
        if(param != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();

            if(!Tools.isEmpty(param.getAppName())) sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(param.getAppName()));
            if(!Tools.isEmpty(imei)) sb_params.append("&").append("imei").append("=").append(URLEncoder.encode(imei));
            if(!Tools.isEmpty(param.getOs())) sb_params.append("&").append("os").append("=").append(param.getOs());
            if(!Tools.isEmpty(param.getVersion())) sb_params.append("&").append("version").append("=").append(param.getVersion());
            if(!Tools.isEmpty(param.getChannel())) sb_params.append("&").append("channel").append("=").append(param.getChannel());

            if(sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAppLog paramKey : " + paramKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAppLog authKey : " + authKey);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAppLog authToken : " + authToken);

                String str_url = URL_SITE_ROOT + URL_QUERY_TONGJI + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAppLog url : " + str_url);
                String result1 = httpGetForGzip(str_url);
                if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryAppLog result : " + result1);
                result = (!Tools.isEmpty(result1)) ? new QueryAppLogResult(result1) : null;
            }
        }
        return result;
    }


    /**
     * 提交日志
     */
    public boolean submitLog(List<TongJiMessage> message) {
        // The log endpoint still carries the serverTongjiString segment but no query string or
        // authToken.
        String path = URL_SITE_ROOT + URL_SUBMIT_POST_LOG + serverTongjiString;
        boolean resultFlag = false;
        List<HashMap<String, String>> paramsAll = new ArrayList<HashMap<String, String>>();
        // message must be non-null: this loop runs outside the try block, so a null list throws
        // instead of returning false.
        for(int i = 0; i < message.size(); i++) {
            HashMap<String, String> params = new HashMap<String, String>();

            TongJiMessage values = message.get(i);
            // Each event becomes a map with the keys evt, lid, aid, show and touch;
            // sendPOSTRequest turns each map into one JSON object.
            params.put("evt", values.getmEVT());
            params.put("lid", values.getmLid());
            params.put("aid", values.getmAid());
            params.put("show", values.getmShow());
            params.put("touch", values.getmTouch());
            paramsAll.add(params);
        }

        // Any failure while sending, including I/O and JSON errors, is caught here, so callers see
        // only false and never an exception.
        try {
            resultFlag = sendPOSTRequest(path, paramsAll, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resultFlag;
    }

    /**
     * Sends a form-encoded POST whose single field, content, holds the JSON array. It reports
     * success only when the server answers with status 200.
     */
    private boolean sendPOSTRequest(String path, List<HashMap<String, String>> params, String encoding) throws Exception {
        StringBuilder entity = new StringBuilder();
        entity.append("content=");

        JSONArray jsonArray = new JSONArray();
        if(params != null && !params.isEmpty() && params.size() > 0) {
            // HashMap iteration order is unspecified, so the key order inside each JSON object can
            // vary between runs.
            for(HashMap<String, String> hashItem : params) {
                JSONObject jsonItem = new JSONObject();
                Iterator<String> it = hashItem.keySet().iterator();
                while(it.hasNext()) {
                    String i = it.next();
                    // With org.json, putting a null value removes the key, so a message field that
                    // is null is left out of its object instead of being sent as null.
                    jsonItem.put(i, hashItem.get(i));
                }
                jsonArray.put(jsonItem);
            }

            // The JSON text goes in without URL encoding, and appname is appended only when there
            // is at least one message. An empty list sends the bare body "content=".
            entity.append(jsonArray.toString());
            // Example body:
            // content=[{"evt":"e","lid":"l","aid":"a","show":"1","touch":"0"}]&appname= followed
            // by the encoded app_name_auth resource.
            entity.append("&").append("appname").append("=").append(URLEncoder.encode(mApplication.getString(R.string.app_name_auth)));
        }
        // Converted with the platform default charset; Content-Length below is taken from this
        // byte array, so the two always agree.
        byte[] entitydata = entity.toString().getBytes();

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set here, independent of the TIMEOUT used by the GET
        // clients.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));

        OutputStream outStream = conn.getOutputStream();
        outStream.write(entitydata);

        // getResponseCode completes the exchange and reads the status line, so any other status,
        // redirects included, yields false.
        return conn.getResponseCode() == 200;
    }


}
