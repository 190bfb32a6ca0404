/*
 * A bound Android service that turns named query actions into HTTP requests against a configurable
 * site root and reports the outcome with broadcasts. A binder call cancels any running engine for
 * the same action, builds a Query from the action's path, a shared suffix and signed parameters,
 * and appends it to a locked queue. It then tries to start a QueryEngine AsyncTask, with at most
 * four running or cancelled engines at once. Each engine stores its result in a static map keyed
 * by action and sends start, end or error intents. When an engine finishes or is cancelled it
 * removes itself and pulls the next queued query, and an idle countdown stops the service once no
 * queries arrive.
 */
package com.quavitia.dalritec.plane.model;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quavitia.dalritec.plane.model.http.FlightListResult;
import com.quavitia.dalritec.plane.util.SclHttpUtil;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryHelper extends Service {
    /**
     * Stored for an action when its engine starts, so getQueryResult returns an empty JSON object
     * instead of an older result while a query runs; it also replaces empty HTTP bodies.
     */
    public final static String EmptyResult = "{}";
    public final static String DEBUG_TAG = "QueryHelper";
    /**
     * Intent actions for the three broadcast phases: start and error are sent from doInBackground,
     * and end is sent from sendQueryData.
     */
    public final static String BROADCAST_QUERY_STATUS_START = "query_status_start";
    public final static String BROADCAST_QUERY_STATUS_END = "query_status_end";
    public final static String BROADCAST_QUERY_STATUS_ERROR = "query_status_error";
    /**
     * Extra keys: BROADCAST_QUERY_ACTION carries the action name on every broadcast, and
     * BROADCAST_QUERY_DATA carries the result text only when it fits under RESULT_MAX.
     */
    public final static String BROADCAST_QUERY_ACTION = "query_action";
    public final static String BROADCAST_QUERY_DATA = "query_data";
    /**
     * Action names double as the keys of QueryActionUrl; each value matches the path segment of
     * its URL constant, so adding an action needs both a constant here and a put in the static
     * block.
     */
    public final static String BROADCAST_QUERY_ACTION_FOLLOWED_FLIGHT_LIST = "getfollowflightlist";
    public final static String BROADCAST_QUERY_ACTION_FLIGHT_LIST = "getflightwiththreecode";
    public final static String BROADCAST_QUERY_ACTION_FLIGHT_STATUS_FN_LIST = "getflightstatuswithfn";
    public final static String BROADCAST_QUERY_ACTION_FLIGHT_STATUS_DA_LIST = "getflightstatuswithda";
    public final static String BROADCAST_QUERY_ACTION_FOLLOWED_FLIGHT_DETAIL = "getfollowflightdetail";
    public final static String BROADCAST_QUERY_ACTION_USER_LOGIN = "usercenterlogin";
    public final static String BROADCAST_QUERY_ACTION_USER_LOGOUT = "usercenterlogout";
    public final static String BROADCAST_QUERY_ACTION_USER_REGISTER = "usercenterregister";
    public final static String BROADCAST_QUERY_ACTION_CHANGE_PASSWORD = "usercenterchangepass";
    public final static String BROADCAST_QUERY_ACTION_VERIFICATION = "usercenterverification";
    public final static String BROADCAST_QUERY_ACTION_SET_PASSWORD = "usercentersetpass";
    public final static String BROADCAST_QUERY_ACTION_CHECK_FLIGHT_PRICE = "flightpricecheck";
    public final static String BROADCAST_QUERY_ACTION_CHECK_ORDER_PRICE = "orderpricecheck";
    public final static String BROADCAST_QUERY_ACTION_CHECK_PAY_PRICE = "paychannelpricecheck";
    public final static String BROADCAST_QUERY_ACTION_CHECK_FORCE_UPDATE = "appconfig";
    public final static String BROADCAST_QUERY_ACTION_CHECK_IS_RDDUCTION = "isReduction";
    public final static String BROADCAST_QUERY_ACTION_LDYS_BANK = "getBanklist";
    public final static String BROADCAST_QUERY_ACTION_FOLLOW_FLIGHT = "followflight";
    public final static String BROADCAST_QUERY_ACTION_UNFOLLOW_FLIGHT = "unfollowflight";

    public final static String BROADCAST_QUERY_ACTION_JIPIAO_PRICE_QUSHI = "getFlightWithQushi";

    public final static String BROADCAST_QUERY_ACTION_SYNC = "infosync";

    public final static String BROADCAST_QUERY_ACTION_START = "start";

    public final static String BROADCAST_QUERY_ACTION_MESSAGE_LIST = "getpushmessagelist";

    public final static String BROADCAST_QUERY_ACTION_UPDATE_CITIES_DATA = "getcitythreeactercode";
    public final static String BROADCAST_QUERY_ACTION_UPDATE_AIRLINES_DATA = "getairlineactercode";

    public final static String BROADCAST_QUERY_ACTION_UPDATE_AIRPORTS_DATA = "getairportthreeactercode";
    public final static String BROADCAST_QUERY_ACTION_AIRPORT_WITH_CITY = "getairportwithcity";
    public final static String BROADCAST_QUERY_ACTION_AIRPORT_HELP_INFO = "getAirplaneInfo";

    public final static String BROADCAST_QUERY_ACTION_GET_ORDER_STATUS = "getOrderStatus";
    public final static String BROADCAST_QUERY_ACTION_GET_ALIPAY_ACCOUNT_INFO = "getAlipayAccountInfo";

    public final static String BROADCAST_QUERY_ACTION_CHECK_PASSENGER_NAME = "namescheck";

    public final static String BROADCAST_QUERY_ACTION_POST_LOG = "pushLog";

    public final static String BROADCAST_QUERY_ACTION_CITY_WEATHER_LIST = "getTrainWeather";

    public final static String BROADCAST_QUERY_ACTION_FLIGHT_OTA_LIST = "getOTA";

    public final static String BROADCAST_QUERY_ACTION_FLIGHT_DISCOUNT_LIST = "getFlightWithTuijian";

    public final static String BROADCAST_QUERY_ACTION_FLIGHT_OTA_DETAIL = "getOTADetail";

    public final static String BROADCAST_QUERY_ACTION_ORDER_SUCCESSFUL_SMS = "ordersuccessfulsms";

    /**
     * Results longer than this many characters are written to the shared file rather than put in
     * the end broadcast's extras.
     */
    private final static int RESULT_MAX = 100000;

    /**
     * Hashed in front of each request's caller parameters to form the authToken in the Query
     * constructor.
     */
    private final static String QUAVITIA_KEY = "YOUR_API_KEY";

    private final static String INIT_URL_SITE_ROOT = "http://api.flights.example";

    /**
     * Appended to every path, so each endpoint reads "/<action>/android/3/" before SERVERTJSTRING
     * is added.
     */
    private final static String VERSION_V3 = "android/3/";

    private final static String URL_VERIFICATION = "/usercenterverification/" + VERSION_V3;
    private final static String URL_SET_PASSWORD = "/usercentersetpass/" + VERSION_V3;
    private final static String URL_CHANGE_PASSWORD = "/usercenterchangepass/" + VERSION_V3;
    private final static String URL_USER_REGISTER = "/usercenterregister/" + VERSION_V3;
    private final static String URL_USER_LOGIN = "/usercenterlogin/" + VERSION_V3;
    private final static String URL_USER_LOGOUT = "/usercenterlogout/" + VERSION_V3;
    private final static String URL_CHECK_FLIGHT_PRICE = "/flightpricecheck/" + VERSION_V3;
    private final static String URL_CHECK_ORDER_PRICE = "/orderpricecheck/" + VERSION_V3;
    private final static String URL_CHECK_PAY_PRICE = "/paychannelpricecheck/" + VERSION_V3;
    private final static String URL_CHECK_FORCE_UPDATE = "/appconfig/" + VERSION_V3;
    private final static String URL_CHECK_IS_RDDUCTION = "/isReduction/" + VERSION_V3;
    private final static String URL_LDYS_BANK = "/getBanklist/" + VERSION_V3;
    private final static String URL_FLIGHT_STATUS_LIST_FN = "/getflightstatuswithfn/" + VERSION_V3;
    private final static String URL_FLIGHT_STATUS_LIST_DA = "/getflightstatuswithda/" + VERSION_V3;
    private final static String URL_FOLLOWED_FLIGHT_LIST = "/getfollowflightlist/" + VERSION_V3;
    private final static String URL_QUERY_FLIGHT_LIST = "/getflightwiththreecode/" + VERSION_V3;
    private final static String URL_QUERY_FLIGHT_OTA_LIST = "/getOTA/" + VERSION_V3;
    private final static String URL_QUERY_FLIGHT_OTA_DETAIL = "/getOTADetail/" + VERSION_V3;
    private final static String URL_FOLLOWED_FLIGHT_DETAIL = "/getfollowflightdetail/" + VERSION_V3;

    private final static String URL_CHECK_PASSENGER_NAME = "/namescheck/" + VERSION_V3;

    private final static String URL_FOLLOW_FLIGHT = "/followflight/" + VERSION_V3;
    private final static String URL_UNFOLLOW_FLIGHT = "/unfollowflight/" + VERSION_V3;

    private final static String URL_QUERY_JIPIAO_PRICE_QUSHI = "/getFlightWithQushi/" + VERSION_V3;

    private final static String URL_SYNC = "/infosync/" + VERSION_V3;

    private final static String URL_GET_ORDER_STATUS = "/getOrderStatus/" + VERSION_V3;
    private final static String URL_GET_ALIPAY_ACCOUNT_INFO = "/getAlipayAccountInfo/" + VERSION_V3;

    private final static String URL_START = "/start/" + VERSION_V3;

    private final static String URL_MESSAGE_LIST = "/getpushmessagelist/" + VERSION_V3;

    private final static String URL_UPDATE_CITIES_DATA = "/getcitythreeactercode/" + VERSION_V3;

    private final static String URL_UPDATE_AIRLINES_DATA = "/getairlineactercode/" + VERSION_V3;

    private final static String URL_AIRPORT_WITH_CITY = "/getairportwithcity/" + VERSION_V3;

    private final static String URL_UPDATE_AIRPORTS_DATA = "/getairportthreeactercode/" + VERSION_V3;

    private final static String URL_AIRPORT_HELP_INFO = "/getAirplaneInfo/" + VERSION_V3;

    private final static String URL_POST_LOG = "/pushLog/" + VERSION_V3;

    private final static String URL_CITY_WEATHER_LIST = "/getTrainWeather/" + VERSION_V3;

    private final static String URL_FLIGHT_DISCOUNT_LIST = "/getFlightWithTuijian/" + VERSION_V3;

    private final static String URL_ORDER_SUCCESSFUL_SMS = "/ordersuccessfulsms/" + VERSION_V3;

    /**
     * Sent as the appname parameter of every request and as the APPNAME extra of the force-update
     * broadcast; init overrides it from APP_NAME metadata when that value is not empty.
     */
    private String APPNAME = "QuavitiaPlane";

    /**
     * Static so that the static nested Query class can read it when building URLs; init may
     * replace it once per service creation.
     */
    private static String SITEROOTURL = INIT_URL_SITE_ROOT;

    /**
     * Joined between the endpoint path and the parameters; until init sets it, it is "||", and
     * afterwards it is the URL-encoded "channel|version|release" plus "/?", so the parameters
     * become the query string.
     */
    private static String SERVERTJSTRING = "||";

    public final static String ACTION = "com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaHuoche";

    /**
     * Monitor object for the queries list; appendQuery, insertQueryAtFirst and pullFirstQuery all
     * lock on it.
     */
    private static byte[] sync = new byte[1];

    /**
     * Action-to-path table filled once by the static block; an action missing from it makes the
     * Query URL contain the text "null" in place of the path, because string concatenation turns a
     * null lookup into that text.
     */
    private static HashMap<String, String> QueryActionUrl = new HashMap<>();
    /**
     * Last result per action, written by engines on background threads and read through
     * getQueryResult; being static, it outlives a single service instance.
     */
    private static HashMap<String, String> QueryActionResult = new HashMap<>();

    /**
     * Upper bound on running plus cancelled engines, checked in checkStartQueryEngine.
     */
    private static final int ENGINES_COUNT = 4;

    /**
     * Created in onCreate on the main thread; engines are built through it so that
     * AsyncTask.execute in the QueryEngine constructor runs on that thread.
     */
    private Handler handler;

    /**
     * Thirty seconds, used as both connection and socket timeout and as the period of the idle
     * stop timer.
     */
    private final int TIMEOUT = 30000;

    private HttpParams httpParames = new BasicHttpParams();

    /**
     * Number of timer ticks without a new query before the service stops itself.
     */
    private final int STOP_COUNT = 10;
    private int stopCount = STOP_COUNT;
    private Timer stopTimer = null;

    /**
     * Resets the idle countdown on every new query and creates the repeating timer if none exists.
     * The first tick fires at once and each later tick is TIMEOUT apart, so a fresh timer stops
     * the service after the tenth tick, 270 seconds later. When the countdown is reset on an
     * existing timer, the stop comes between 270 and 300 seconds after the last query.
     */
    private void checkStopTimer() {
        stopCount = STOP_COUNT;

        if (null == stopTimer) {
            stopTimer = new Timer();
            stopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; reaching zero cancels and clears the timer
                    // so that a later checkStopTimer creates a new one.
                    stopCount--;
                    if (stopCount <= 0) {
                        stopTimer.cancel();
                        stopTimer = null;
                        stopSelf();
                    }
                }
            }, 0, TIMEOUT);
        }
    }

    /**
     * Remote interface handed out by onBind; query and post differ only in the post content, which
     * makes the Query a POST when it is not empty.
     */
    private IQueryHelper.Stub binder = new IQueryHelper.Stub() {

        @Override
        public boolean query(String queryAction, String keys, String[] vs) throws RemoteException {
            // Only an engine already running this action is cancelled; a query for the same action
            // still waiting in the queue stays there and will run later.
            removeQueryTask(queryAction);
            // keys is a parameter template with "?" placeholders and vs supplies their values in
            // order, for example "from=?&to=?" with {"PEK","SHA"}.
            addQueryTask(queryAction, makeGetParams(keys, vs), null);
            return true;
        }

        @Override
        public boolean post(String queryAction, String keys, String[] vs, String content) throws RemoteException {
            removeQueryTask(queryAction);
            addQueryTask(queryAction, makeGetParams(keys, vs), content);
            return true;
        }

        @Override
        public void cancelQuery(String queryAction) throws RemoteException {
            removeQueryTask(queryAction);
        }

        @Override
        public boolean isQueryRunning(String queryAction) throws RemoteException {
            return isQueryTaskRunning(queryAction);
        }

        @Override
        public String getQueryResult(String queryAction) throws RemoteException {
            // Returns null for an action that has never started, EmptyResult while it runs, and
            // the last sent result afterwards.
            return QueryActionResult.get(queryAction);
        }

        @Override
        public String getOrderStatusUrl() throws RemoteException {
            // Every "?" is removed from the joined text, so after init the suffix's trailing "/?"
            // becomes "/" and no query string is left; before init the "||" suffix has no "?" to
            // remove.
            return (SITEROOTURL + URL_GET_ORDER_STATUS + SERVERTJSTRING).replace("?", "");
        }

    };

    /**
     * Returns "" when the template is empty or vs is null, so such calls send only the appname,
     * deviceId and authToken parameters. Placeholders beyond the length of vs stay as a literal
     * "?", and extra values are ignored.
     */
    public String makeGetParams(String strUrl, String[] vs) {
        String res = "";
        if (!Tools.isEmpty(strUrl) && vs != null) {
            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "makeGetParams params : " + strUrl);
            }

            // each "?" placeholder is replaced by the next encoded value
            StringBuffer url = new StringBuffer(strUrl);
            int index = url.indexOf("?");
            // URLEncoder turns a "?" inside a value into %3F, so the next search can never land
            // inside a value already inserted.
            for (int i = 0; -1 != index && i >= 0 && i < vs.length; i++, index = url.indexOf("?")) {
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "makeGetParams index : " + index);
                }

                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into "+".
                url.replace(index, index + 1, URLEncoder.encode(vs[i]));
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "makeGetParams params : " + url.toString());
                }
            }

            res = url.toString();
        }

        return res;
    }

    /**
     * A new DefaultHttpClient is built per call over the shared timeout parameters, and the body
     * is decoded as UTF-8 whatever status the server returns.
     */
    public String httpGet(String url) throws IllegalStateException, IOException {
        HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient(httpParames);

        HttpResponse resp = client.execute(get);
        return EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
    }

    /**
     * Used by getWork and the flight-list polling; converting the response entity to text is left
     * to SclHttpUtil.httpEntityToString.
     */
    public String httpGetForGzip(String url) throws IllegalStateException, IOException {
        HttpGet get = new HttpGet(url);
        get.addHeader("Accept-Encoding", "gzip"); // 设置请求的报头，要求服务器返回gzip格式的压缩数据
        HttpClient client = new DefaultHttpClient(httpParames);

        HttpResponse resp = client.execute(get);
        return SclHttpUtil.httpEntityToString(resp.getEntity());

    }

    /**
     * The whole post content is sent as a single UTF-8 form field named "content", which the
     * server sees URL-encoded.
     */
    public String httpPost(String url, String content) throws IllegalStateException, IOException {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> kvps = new ArrayList<>();
        kvps.add(new BasicNameValuePair("content", content));

        post.setEntity(new UrlEncodedFormEntity(kvps, HTTP.UTF_8));

        HttpClient client = new DefaultHttpClient(httpParames);

        HttpResponse resp = client.execute(post);
        return SclHttpUtil.httpEntityToString(resp.getEntity());
    }


    /**
     * Deletes the file first so that createNewFile succeeds; if creation still returns false
     * nothing is written. The text is encoded with the default charset, and an IOException is only
     * printed, so the end broadcast still goes out without data.
     */
    public void writeStringToFile(String value) {
        if (value != null) {
            File file = new File("/sdcard/.query");
            if (file.exists()) {
                file.delete();
            }


            try {
                if (file.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(value.getBytes());
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads with a single read call into a 1 MiB zero-filled buffer and decodes the whole buffer.
     * trim then strips the trailing zero bytes, along with any leading or trailing whitespace of
     * the content. Anything past the first read or past 1 MiB is lost, and a missing file or read
     * error yields "".
     */
    public static String readStringFormFile() {
        File file = new File("/sdcard/.query");
        if (file.exists()) {
            try {
                byte[] buf = new byte[1024 * 1024];
                FileInputStream fis = new FileInputStream(file);
                fis.read(buf);
                return new String(buf).trim();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Called from onCreate before any query can be built: the timeouts must sit on httpParames
     * before the first client is created, and the metadata overrides must be in place before the
     * first Query reads APPNAME, SITEROOTURL and SERVERTJSTRING.
     */
    private void init() {
        Tools.init(this);
        Tools.createPath();

        HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    String value = bundle.getString("APP_NAME");
                    if (!Tools.isEmpty(value)) {
                        APPNAME = value;
                    }

                    value = bundle.getString("URL_SITE_ROOT");
                    if (!Tools.isEmpty(value) && (value.startsWith("http://") || value.startsWith("https://"))) {
                        SITEROOTURL = value;
                    }


                    // A missing UMENG_CHANNEL entry turns into the text "null" in the suffix
                    // through string concatenation.
                    value = bundle.getString("UMENG_CHANNEL");
                    String code = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).versionName;
                    String platform = Build.VERSION.RELEASE;
                    SERVERTJSTRING = value + "|" + code + "|" + platform;
                    // For channel "c", version "1.0" and release "9", the raw "c|1.0|9" is encoded
                    // to "c%7C1.0%7C9" and becomes "c%7C1.0%7C9/?".
                    SERVERTJSTRING = URLEncoder.encode(SERVERTJSTRING) + "/?";

                    if (Tools.DEBUG) {
                        Log.i(DEBUG_TAG, "APPNAME = " + APPNAME);
                        Log.i(DEBUG_TAG, "SITEROOTURL = " + SITEROOTURL);
                        Log.i(DEBUG_TAG, "SERVERTJSTRING = " + SERVERTJSTRING);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure any values already set stay, and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share one queue and one engine pool.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before the first query, because checkStartQueryEngine posts
        // engine creation through it.
        handler = new Handler();
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Tools.DEBUG) {
            Log.i(DEBUG_TAG, "QueryHelper : =================== OnStartCommand ==================");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Tools.DEBUG) {
            Log.i(DEBUG_TAG, "QueryHelper : =================== OnDestroy ==================");
        }
    }

    static {
        // Runs once when the class loads, before any Query can look up its path.
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_START, URL_START);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_SYNC, URL_SYNC);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_JIPIAO_PRICE_QUSHI, URL_QUERY_JIPIAO_PRICE_QUSHI);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_LIST, URL_QUERY_FLIGHT_LIST);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_OTA_LIST, URL_QUERY_FLIGHT_OTA_LIST);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_OTA_DETAIL, URL_QUERY_FLIGHT_OTA_DETAIL);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_PASSENGER_NAME, URL_CHECK_PASSENGER_NAME);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_STATUS_FN_LIST, URL_FLIGHT_STATUS_LIST_FN);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_STATUS_DA_LIST, URL_FLIGHT_STATUS_LIST_DA);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FOLLOWED_FLIGHT_LIST, URL_FOLLOWED_FLIGHT_LIST);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FOLLOWED_FLIGHT_DETAIL, URL_FOLLOWED_FLIGHT_DETAIL);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FOLLOW_FLIGHT, URL_FOLLOW_FLIGHT);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_UNFOLLOW_FLIGHT, URL_UNFOLLOW_FLIGHT);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_MESSAGE_LIST, URL_MESSAGE_LIST);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CITY_WEATHER_LIST, URL_CITY_WEATHER_LIST);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_FLIGHT_DISCOUNT_LIST, URL_FLIGHT_DISCOUNT_LIST);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_USER_LOGIN, URL_USER_LOGIN);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_USER_LOGOUT, URL_USER_LOGOUT);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_USER_REGISTER, URL_USER_REGISTER);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHANGE_PASSWORD, URL_CHANGE_PASSWORD);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_SET_PASSWORD, URL_SET_PASSWORD);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_VERIFICATION, URL_VERIFICATION);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_FLIGHT_PRICE, URL_CHECK_FLIGHT_PRICE);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_ORDER_PRICE, URL_CHECK_ORDER_PRICE);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_PAY_PRICE, URL_CHECK_PAY_PRICE);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_POST_LOG, URL_POST_LOG);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_ORDER_SUCCESSFUL_SMS, URL_ORDER_SUCCESSFUL_SMS);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_UPDATE_CITIES_DATA, URL_UPDATE_CITIES_DATA);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_UPDATE_AIRLINES_DATA, URL_UPDATE_AIRLINES_DATA);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_UPDATE_AIRPORTS_DATA, URL_UPDATE_AIRPORTS_DATA);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_AIRPORT_WITH_CITY, URL_AIRPORT_WITH_CITY);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_AIRPORT_HELP_INFO, URL_AIRPORT_HELP_INFO);
        QueryActionUrl.put(BROADCAST_QUERY_ACTION_GET_ORDER_STATUS, URL_GET_ORDER_STATUS);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_GET_ALIPAY_ACCOUNT_INFO, URL_GET_ALIPAY_ACCOUNT_INFO);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_FORCE_UPDATE, URL_CHECK_FORCE_UPDATE);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_CHECK_IS_RDDUCTION, URL_CHECK_IS_RDDUCTION);

        QueryActionUrl.put(BROADCAST_QUERY_ACTION_LDYS_BANK, URL_LDYS_BANK);
    }

    /**
     * Package-private twin of the binder's post, used by flightListGetWork to queue log events;
     * since it calls removeQueryTask, a new log post cancels a log upload that is still running.
     */
    void post(String queryAction, String keys, String[] vs, String content) {
        removeQueryTask(queryAction);
        addQueryTask(queryAction, makeGetParams(keys, vs), content);
    }

    /**
     * The order matters: the query is queued before the idle countdown is reset and before an
     * engine start is attempted, so the engine finds it when it pulls from the queue.
     */
    private void addQueryTask(String queryAction, String routing, String content) {
        Query q = new Query(this, queryAction, routing, content);
        appendQuery(q);
        checkStopTimer();
        checkStartQueryEngine();
    }

    /**
     * Looks only at running engines; a query for the action that is still queued, or an engine
     * already cancelled, reports false.
     */
    private boolean isQueryTaskRunning(String queryAction) {
        boolean res = false;
        for (QueryEngine qe : runningEngines) {
            if (qe.isQueryActionRunning(queryAction)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Iterates over a copy because removing from runningEngines while looping over it would throw
     * ConcurrentModificationException. Cancelled engines move to canceledEngines so they still
     * count against ENGINES_COUNT until onCancelled removes them.
     */
    private void removeQueryTask(String queryAction) {
        ArrayList<QueryEngine> tmpEngines = new ArrayList<>();
        tmpEngines.addAll(runningEngines);
        for (QueryEngine qe : tmpEngines) {
            if (qe.isQueryActionRunning(queryAction)) {
                qe.caneclQuery();
                runningEngines.remove(qe);
                canceledEngines.add(qe);
            }
        }
    }

    /**
     * Runs one Query per instance and starts itself from its constructor, so it must be built on
     * the main thread. doInBackground chooses the work by action and sends broadcasts.
     * onPostExecute or onCancelled then hands the slot back through
     * removeQueryEngineFromArrayList, which starts the next queued query.
     */
    public static class QueryEngine extends AsyncTask<String, String, String> {

        private Query currQuery = null;
        /**
         * Checked before every broadcast and between polling rounds, because cancel(true) only
         * interrupts and an HTTP call in progress may still return its body.
         */
        private boolean canceled = false;
        private QueryHelper service;

        public QueryEngine(QueryHelper service, Query q) {
            this.service = service;
            currQuery = q;
            this.execute();
        }

        public boolean isQueryActionRunning(String queryAction) {
            return currQuery != null && currQuery.getQueryAction().equals(queryAction);
        }

        /**
         * Sets the flags before cancel(true), so a background step that finishes afterwards sees
         * canceled and sends nothing; it always returns true.
         */
        public boolean caneclQuery() {
            canceled = true;
            currQuery.setCanceled(canceled);
            this.cancel(true);
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "Canecl Query : [" + currQuery.getQueryAction() + "] canceled = " + canceled);
            return canceled;
        }

        public Query getCurrQuery() {
            return currQuery;
        }

        /**
         * Plain GET through httpGetForGzip on the prebuilt URL; exceptions propagate to
         * doInBackground, which turns them into an error broadcast.
         */
        private String getWork() throws IllegalStateException, IOException {
            String res;
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "getWork url : [" + currQuery.getQueryAction() + "] " + currQuery.getUrl());
            res = service.httpGetForGzip(currQuery.getUrl());
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "getWork result : [" + currQuery.getQueryAction() + "] " + res);
            // an empty response becomes an empty json object
            if (Tools.isEmpty(res)) {
                res = EmptyResult;
            }

            return res;
        }

        /**
         * POST of the query's content to the same URL the GET would use, so the signed parameters
         * still travel in the query string.
         */
        private String postWork() throws IllegalStateException, IOException {
            String res = null;
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "postWork url : [" + currQuery.getQueryAction() + "] " + currQuery.getUrl());
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "postWork content : [" + currQuery.getQueryAction() + "] " + currQuery.getPostContent());
            res = service.httpPost(currQuery.getUrl(), currQuery.getPostContent());
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "postWork result : [" + currQuery.getQueryAction() + "] " + res);
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "postWork result length : [" + currQuery.getQueryAction() + "] " + (res == null ? 0 : res.length()));
            // an empty response becomes an empty json object
            if (Tools.isEmpty(res)) {
                res = EmptyResult;
            }
            return res;
        }

        /**
         * Polls the flight list until the server clears "again". Each round resends the URL with
         * the queryid from the previous reply, which is empty on the first round. For example, a
         * reply with again=1 and queryid=abc makes the next request end in "&queryid=abc". Each
         * usable reply is merged into one FlightListResult, and the combined JSON is sent after
         * every round. The return value is always EmptyResult, because the data has already been
         * sent.
         */
        private String flightListGetWork() throws IllegalStateException, IOException {
            String queryUUID = UUID.randomUUID().toString();
            if (!canceled) {

                JSONObject jsonPostObject;
                JSONArray jsonPostArray = new JSONArray();
                try {
                    jsonPostObject = new JSONObject();
                    jsonPostObject.put("evt", "flight_list_start");
                    jsonPostObject.put("evt_id", queryUUID);
                    jsonPostObject.put("time", System.currentTimeMillis());
                    jsonPostArray = jsonPostArray.put(jsonPostObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The start event is queued as its own POST_LOG query, so it is sent by another
                // engine and not inline with this work.
                service.post(BROADCAST_QUERY_ACTION_POST_LOG, null, null, jsonPostArray.toString());
            }


            int queryCount = 0;
            String queryId = "";
            boolean again = true;
            FlightListResult result = null;
            String res = "";
            do {
                // The Query URL always already carries appname and the other parameters, so
                // appending with "&" keeps the query string well formed.
                String url = currQuery.getUrl() + "&queryid=" + queryId;
                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "flightListGetWork url : " + url);

                String resTmp = service.httpGetForGzip(url);
                queryCount++;

                if (!canceled) {
                    // A reply that is empty or not JSON leaves again and queryId as they were, so
                    // the next round repeats the previous request.
                    if (!Tools.isEmpty(resTmp) && Tools.isJsonString(resTmp)) {
                        try {
                            JSONObject jobj = new JSONObject(resTmp);
                            queryId = jobj.optString("queryid");
                            if (jobj.optInt("again") == 1) {
                                again = true;
                            } else {
                                again = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply ends the loop but is still merged and sent
                            // below.
                            again = false;
                        }

                        FlightListResult resFlight = new FlightListResult(resTmp);
                        if (null == result) {
                            result = resFlight;
                        } else {
                            result.addAllFromResult(resFlight);
                        }
                        res = result.getLastJSONString();
                        //回调每次查询结果，显示
                        sendQueryData(res);

                        // An end event is queued on every round that has flights so far, so a
                        // multi-round search can log several end events under one evt_id.
                        if (!canceled && result.getFlightList().size() > 0) {
                            JSONObject jsonPostObject = null;
                            JSONArray jsonPostArray = new JSONArray();
                            try {
                                jsonPostObject = new JSONObject();
                                jsonPostObject.put("evt", "flight_list_end");
                                jsonPostObject.put("evt_id", queryUUID);
                                jsonPostObject.put("time", System.currentTimeMillis());
                                jsonPostArray = jsonPostArray.put(jsonPostObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            service.post(BROADCAST_QUERY_ACTION_POST_LOG, null, null, jsonPostArray.toString());
                        }
                    }
                }

                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "flightListGetWork queryCount : " + queryCount);
                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "flightListGetWork again : " + again);
                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "flightListGetWork result : " + resTmp);

                // polling stops after 15 requests
            } while (!canceled && queryCount < 15 && again);

            // Reaching fifteen requests counts as a failure even when the fifteenth reply cleared
            // again, and doInBackground then sends an error broadcast after the partial results
            // already sent.
            if (queryCount >= 15) {


                throw new IOException();
            }
            return EmptyResult;
        }

        /**
         * Sends its result on its own intent action with APPNAME and RESULT extras instead of
         * through sendQueryData, so no end broadcast goes out and QueryActionResult stays
         * EmptyResult for this action.
         */
        private void checkForceUpdateWork() throws IllegalStateException, IOException {
            String appname = service.APPNAME;


            String res = getWork();


            Intent bi = new Intent("com.quavitia.app.services.NEED_FORCE_UPDATE");
            bi.putExtra("APPNAME", appname);
            bi.putExtra("RESULT", res);
            service.sendBroadcast(bi);
        }

        private void airportHelpInfpWork() throws IllegalStateException, IOException {
            String url = currQuery.getUrl();
            // The airport code is taken as the text after the last "=", which is the value of the
            // caller's last template parameter; for "...&code=PEK" it is "PEK".
            String[] s = url.split("=");
            if (null != s && s.length >= 2) {
                String code = s[s.length - 1];

                String json = getWork();
                String res = json;

                try {
                    JSONObject obj;

                    // A reply that is not JSON is dropped here with no end or error broadcast,
                    // because the JSONException is only printed.
                    obj = new JSONObject(json);
                    obj.put("airport", code);
                    res = obj.toString();
                    sendQueryData(res);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stores the result before broadcasting so that a receiver calling getQueryResult sees the
         * same text; nothing happens when the query was cancelled, the result is empty, or the
         * engine has already cleared currQuery.
         */
        private void sendQueryData(String result) {
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "Query SendQueryData (currQuery == null) : " + (currQuery == null) + " ..........");
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "Query SendQueryData (canceled) : " + (canceled) + " ..........");
            if (!canceled && !Tools.isEmpty(result) && currQuery != null) {
                String queryAction = currQuery.getQueryAction();

                QueryActionResult.put(queryAction, result);
                Intent bi = new Intent(BROADCAST_QUERY_STATUS_END);
                // The end intent is limited to this app's package, while the start and error
                // intents carry no package.
                bi.setPackage(service.getPackageName());
                bi.putExtra(BROADCAST_QUERY_ACTION, queryAction);
                // large results go to a file instead of the broadcast
                if (result.length() > RESULT_MAX) {
                    service.writeStringToFile(result);
                } else {
                    bi.putExtra(BROADCAST_QUERY_DATA, result);
                }

                service.sendBroadcast(bi);
                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "Query ProgressUpdate  [" + queryAction + "] ..........");
            }

        }

        @Override
        protected String doInBackground(String... queries) {
            String queryAction = null;
            if (!canceled && currQuery != null) {
                queryAction = currQuery.getQueryAction();
                QueryActionResult.put(queryAction, EmptyResult);
                Intent bi = new Intent(BROADCAST_QUERY_STATUS_START);
                bi.putExtra(BROADCAST_QUERY_ACTION, queryAction);
                service.sendBroadcast(bi);

                if (Tools.DEBUG)
                    Log.i(DEBUG_TAG, "Query Start  [" + queryAction + "] ..........");
                try {
                    if (BROADCAST_QUERY_ACTION_CHECK_FORCE_UPDATE.equals(queryAction)) {
                        checkForceUpdateWork();
                    } else if (BROADCAST_QUERY_ACTION_AIRPORT_HELP_INFO.equals(queryAction)) {
                        airportHelpInfpWork();
                    } else if (BROADCAST_QUERY_ACTION_FLIGHT_LIST.equals(queryAction)) {

                        flightListGetWork();
                    } else if (currQuery.isPost()) {
                        String res = postWork();
                        sendQueryData(res);
                    } else {

                        String res = getWork();
                        sendQueryData(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // onPostExecute calls this again later; removing an engine that is no longer
                    // in the lists changes nothing, but each call also tries to start one queued
                    // query.
                    service.removeQueryEngineFromArrayList(this);
                    if (!canceled) {
                        Intent b = new Intent(BROADCAST_QUERY_STATUS_ERROR);
                        b.putExtra(BROADCAST_QUERY_ACTION, queryAction);
                        service.sendBroadcast(b);


                    }
                    if (Tools.DEBUG)
                        Log.i(DEBUG_TAG, "Query Error  [" + queryAction + "] ..........");
                }
            }

            return "END";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            service.removeQueryEngineFromArrayList(this);
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "QueryEngine : [" + currQuery.getQueryAction() + "] Stoped ***********************");
            currQuery = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            service.removeQueryEngineFromArrayList(this);
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "QueryEngine : [" + currQuery.getQueryAction() + "] Canceled");
            currQuery = null;
        }

    }

    /**
     * Pending queries in first-in order, guarded by sync; running and cancelled engines are
     * tracked separately, and their combined size is the count limited by ENGINES_COUNT.
     */
    private ArrayList<Query> queries = new ArrayList<>();
    private ArrayList<QueryEngine> runningEngines = new ArrayList<>();
    private ArrayList<QueryEngine> canceledEngines = new ArrayList<>();

    /**
     * One request: its action, the final URL and whether it is a POST are all fixed in the
     * constructor, and only canceled changes afterwards.
     */
    public static class Query {
        private boolean canceled = false;
        private boolean isPost;
        private String url = "";
        private String queryAction = "";
        private String params;
        private String postContent;

        /**
         * The authToken is the lowercase MD5 of the key, an empty authKey and the caller's
         * parameters, before the fixed prefix is added. For caller parameters "from=PEK" the token
         * is MD5(key + "from=PEK"). The final parameters are then
         * "appname=A&deviceId=D&authToken=T&from=PEK", and they follow the site root, the action
         * path and SERVERTJSTRING in the URL.
         */
        public Query(QueryHelper service, String queryAction, String keyAndValues, String postContent) {
            this.queryAction = queryAction;
            this.params = keyAndValues;
            this.postContent = postContent;
            this.isPost = !Tools.isEmpty(postContent);

            String deviceid = Tools.getDeviceId(service);
            String authKey = "";
            String authToken = Tools.MD5(QUAVITIA_KEY + authKey + this.params).toLowerCase();

            this.params = "appname=" + service.APPNAME + "&" + "deviceId=" + deviceid + "&authToken=" + authToken + (Tools.isEmpty(this.params) ? "" : "&" + this.params);
            url = SITEROOTURL + QueryActionUrl.get(this.queryAction) + SERVERTJSTRING + this.params;
        }

        @Override
        public boolean equals(Object o) {
            boolean res = false;
            if (null != o && o instanceof Query) {
                Query q = (Query) o;
                res = q.params.equals(this.params)
                        && q.postContent.equals(this.postContent)
                        && q.queryAction.equals(this.queryAction)
                        && q.url.equals(this.url)
                        && q.isPost == this.isPost;
            }
            return res;
        }

        @Override
        public int hashCode() {
            // 37 plus 17 times the hash of each string field, plus 17 more for a POST.
            int res = 37;
            res += 17 * params.hashCode();
            res += 17 * postContent.hashCode();
            res += 17 * queryAction.hashCode();
            res += 17 * url.hashCode();
            res += isPost ? 17 : 0;
            return res;
        }

        public String getParams() {
            return params;
        }

        public String getPostContent() {
            return postContent;
        }

        public boolean isPost() {
            return isPost;
        }

        public String getQueryAction() {
            return queryAction;
        }

        public String getUrl() {
            return url;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

    }

    /**
     * Null queries are ignored; the lock keeps binder threads and engine callbacks from changing
     * the list at the same time.
     */
    public void appendQuery(Query q) {
        synchronized (sync) {
            if (q != null) {
                queries.add(q);
            }
        }
    }

    /**
     * Puts a query that could not start back at the head, so it keeps its turn ahead of later
     * arrivals.
     */
    private void insertQueryAtFirst(Query q) {
        synchronized (sync) {
            if (q != null) {
                queries.add(0, q);
            }
        }
    }

    /**
     * Removes and returns the head under the lock, or null when the queue is empty.
     */
    private Query pullFirstQuery() {
        synchronized (sync) {
            Query q = null;
            if (queries.size() > 0) {
                q = queries.get(0);
                queries.remove(0);
            }
            return q;
        }
    }

    /**
     * Starts at most one engine per call and returns true only when it did. The slot check happens
     * now, but the engine is created later when the handler runs its Runnable on the main thread.
     * When no slot is free, a query that is already marked cancelled is dropped instead of
     * requeued.
     */
    public boolean checkStartQueryEngine() {
        boolean res = false;

        final Query q = pullFirstQuery();
        if (q != null) {
            // Cancelled engines still count toward the limit, so four cancelled engines waiting
            // for onCancelled block new starts until they clear.
            if (runningEngines.size() + canceledEngines.size() < ENGINES_COUNT) {
                res = true;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runningEngines.add(new QueryEngine(QueryHelper.this, q));
                        if (Tools.DEBUG)
                            Log.i(DEBUG_TAG, "Current QueryEngine ArrayList Size : [ " + (runningEngines.size() + canceledEngines.size()) + " ]");
                    }
                });
            } else {
                // no free engine: put the query back at the head of the queue
                if (!q.isCanceled()) {
                    insertQueryAtFirst(q);
                }
            }
        }
        return res;
    }

    /**
     * Called from onPostExecute, onCancelled and the exception path in doInBackground. Each call
     * removes the engine from both lists and then tries to start one queued query, so finished
     * engines drain the queue one at a time.
     */
    public void removeQueryEngineFromArrayList(QueryEngine q) {
        if (q != null) {
            runningEngines.remove(q);
            canceledEngines.remove(q);
            checkStartQueryEngine();
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "Current QueryEngine ArrayList Size : [ " + (runningEngines.size() + canceledEngines.size()) + " ]");
        }
    }
}
