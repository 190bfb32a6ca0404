/*
 * Gives web pages in a WebView train-booking actions such as date, station and time-range pickers,
 * order navigation, vibration, ringtone and multi-select, each under the tag in its
 * @JsBridgeInterface annotation. Each handler takes the raw bridge string, pulls its "params"
 * value with HbnbUtils.parseParam, reads its fields, and hands the result to the ITrainJsObject
 * callback given to the constructor. The callback does the real UI work, so this class only
 * validates and reshapes input. Most handlers return without effect when the activity is null.
 * Fields that are missing or JSON null fall back to defaults.
 */
package com.meituan.android.hbnbridge.js;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;
import com.meituan.android.hbnbridge.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
@JsBridgeObject("train")
public class TrainJsObject {

    /**
     * Tag strings under which the bridge routes a page's call to the matching handler below;
     * changing one changes the name pages must call.
     */
    public static final String URL_TAG_MULTI_SELECT = "multi_select";
    public static final String URL_TAG_SELECT_TRAIN = "select_trains";
    public static final String URL_TAG_TRAIN_ORDER = "goto_order_detail";

    public static final String URL_TAG_TRAIN_RINGTONE = "ringtone";

    public static final String URL_TAG_TRAIN_VIBRATION = "vibrate";

    public static final String URL_TAG_TRAIN_GOTO_ORDERLIST = "goto_order_list";

    public static final String URL_TAG_TRAIN_SELECT_TIME_RANGE = "time_range";

    public static final String URL_TAG_TRAIN_SELECT_STATION = "select_station";

    public static final String URL_TAG_TRAIN_MODEL_TABLE = "time_table";

    public static final String URL_TAG_TRAIN_SELECT_DATE = "select_date";

    public static final String URL_TAG_TRAIN_SELECT_DATE_RUSH = "select_date_rush";

    public static final String URL_TAG_TRAIN_SELECT_DATE_STUDENT = "select_date_student";

    private Activity mActivity;

    private WebView mWebView;

    private ITrainJsObject mCallback;

    private static final Handler SHANDLER = new Handler(Looper.getMainLooper());

    /**
     * Number of selectable days the date pickers use when the page sends no "days" or sends it as
     * JSON null.
     */
    public static final int DEFAULT_PRESELL_DAYS = 60;

    /**
     * The callback is used without a null check in every handler, so it must be non-null; the
     * activity may be null, and handlers test it before acting.
     */
    public TrainJsObject(Activity activity, WebView webview, ITrainJsObject callback) {
        mActivity = activity;
        mWebView = webview;
        mCallback = callback;
    }

    /**
     * Student date picker: the parsed params must be a JSON object, because getAsJsonObject throws
     * on arrays or primitives.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_SELECT_DATE_STUDENT)
    public void handleDateSelectStudent(String data) {

        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String date = "";
        // Defaults: "" for date, tips and callback, 60 for days and null for range; for example
        // {"callback":"cb"} opens with date "", 60 days and no range.
        int days = DEFAULT_PRESELL_DAYS;
        List<HbnbBeans.RangeItem> range = null;
        String tips = "";
        String callback = "";
        if (jsonObject.has("date") && !jsonObject.get("date").isJsonNull()) {
            date = jsonObject.get("date").getAsString();
        }
        if (jsonObject.has("days") && !jsonObject.get("days").isJsonNull()) {
            days = jsonObject.get("days").getAsInt();
        }
        // The range array is turned into RangeItem beans by Gson; a value that does not fit that
        // shape makes fromJson throw.
        if (jsonObject.has("range") && !jsonObject.get("range").isJsonNull()) {
            Gson gson = new Gson();
            range = gson.fromJson(jsonObject.get("range"), new TypeToken<List<HbnbBeans.RangeItem>>() { }.getType());
        }
        if (jsonObject.has("tips") && !jsonObject.get("tips").isJsonNull()) {
            tips = jsonObject.get("tips").getAsString();
        }
        if (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) {
            callback = jsonObject.get("callback").getAsString();
        }

        // The picker opens only when a callback name was given and the activity exists; otherwise
        // the call is dropped silently.
        if (!(TextUtils.isEmpty(params) || TextUtils.isEmpty(callback)) && mActivity != null) {
            mCallback.openDateSelectStudentImpl(date, days, tips, callback, range);
        }

    }

    /**
     * Rush-ticket date picker: same parsing as the student picker, but it takes separate buyRange
     * and reserveRange lists, and each stays null when absent.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_SELECT_DATE_RUSH)
    public void handleDateSelectRush(String data) {

        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String date = "";
        String callback = "";
        int days = DEFAULT_PRESELL_DAYS;
        List<HbnbBeans.RangeItem> buyRange = null;
        List<HbnbBeans.RangeItem> reserveRange = null;
        if (jsonObject.has("date") && !jsonObject.get("date").isJsonNull()) {
            date = jsonObject.get("date").getAsString();
        }
        if (jsonObject.has("days") && !jsonObject.get("days").isJsonNull()) {
            days = jsonObject.get("days").getAsInt();
        }
        if (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) {
            callback = jsonObject.get("callback").getAsString();
        }
        if (jsonObject.has("buyRange") && !jsonObject.get("buyRange").isJsonNull()) {
            Gson gson = new Gson();
            buyRange = gson.fromJson(jsonObject.get("buyRange"), new TypeToken<List<HbnbBeans.RangeItem>>() { }.getType());
        }
        if (jsonObject.has("reserveRange") && !jsonObject.get("reserveRange").isJsonNull()) {
            Gson gson = new Gson();
            reserveRange = gson.fromJson(jsonObject.get("reserveRange"), new TypeToken<List<HbnbBeans.RangeItem>>() { }.getType());
        }

        // Without a non-empty callback name the page could not receive the chosen date, so nothing
        // opens.
        if (!(TextUtils.isEmpty(params) || TextUtils.isEmpty(callback))  && mActivity != null) {
            mCallback.openDateSelectRushImpl(date, days, callback, buyRange, reserveRange);
        }

    }

    /**
     * Plain date picker with date, days, tips and callback only; for example
     * {"date":"d","callback":"cb"} opens with 60 days and empty tips.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_SELECT_DATE)
    public void handleDateSelected(String data) {

        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String date = "";
        String callback = "";
        String tips = "";
        int days = DEFAULT_PRESELL_DAYS;
        if (jsonObject.has("date") && !jsonObject.get("date").isJsonNull()) {
            date = jsonObject.get("date").getAsString();
        }
        if (jsonObject.has("days") && !jsonObject.get("days").isJsonNull()) {
            days = jsonObject.get("days").getAsInt();
        }
        if (jsonObject.has("tips") && !jsonObject.get("tips").isJsonNull()) {
            tips = jsonObject.get("tips").getAsString();
        }
        if (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) {
            callback = jsonObject.get("callback").getAsString();
        }

        if (!(TextUtils.isEmpty(params) || TextUtils.isEmpty(callback)) && mActivity != null) {
            mCallback.openDateSelectNormalImpl(date, days, tips, callback);
        }

    }

    /**
     * Station picker; stationCode and stationType default to "" and are passed through unchecked.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_SELECT_STATION)
    public void handleStationSelected(String data) {
        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String stationCode = "";
        String stationType = "";
        String callback = "";
        if (jsonObject.has("stationCode") && !jsonObject.get("stationCode").isJsonNull()) {
            stationCode = jsonObject.get("stationCode").getAsString();
        }
        if (jsonObject.has("stationType") && !jsonObject.get("stationType").isJsonNull()) {
            stationType = jsonObject.get("stationType").getAsString();
        }
        if (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) {
            callback = jsonObject.get("callback").getAsString();
        }

        // Unlike the date pickers, this test uses only the callback name and the activity, not the
        // params string.
        if (!TextUtils.isEmpty(callback) && mActivity != null) {
            mCallback.openStationSelectImpl(stationCode, stationType, callback);
        }
    }

    /**
     * Shows a table of train models, but only when the activity is a FragmentActivity; otherwise
     * the call is ignored with no toast.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_MODEL_TABLE)
    public void handleTrainModelTable(String data) {
        if (mActivity != null && mActivity instanceof FragmentActivity) {
            String params = HbnbUtils.parseParam(data, "params");
            JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
            // All three keys must be present, or the user sees a data-load error toast.
            if (jsonObject.has("header") && jsonObject.has("title") && jsonObject.has("rows")) {
                String title = jsonObject.get("title").getAsString();
                // Gson returns null for a JSON null element, which is why header and rows are
                // checked for null below.
                ArrayList<String> header = new Gson().fromJson(jsonObject.get("header"), new TypeToken<ArrayList<String>>() { }.getType());
                List<HbnbBeans.TrainModelRow> modelRows = new Gson().fromJson(jsonObject.get("rows"), new TypeToken<List<HbnbBeans.TrainModelRow>>() { }.getType());
                if (modelRows != null && header != null) {
                    // Rows are handed over as a JSON string rebuilt from the parsed TrainModelRow
                    // list, not as the list itself.
                    mCallback.openTrainModelTableImpl(title, header, new Gson().toJson(modelRows));
                } else {
                    HbnbUtils.showToast(mActivity, mActivity.getString(R.string.hbnb_data_load_error));
                }
            } else {
                HbnbUtils.showToast(mActivity, mActivity.getString(R.string.hbnb_data_load_error));
            }
        }
    }

    /**
     * Opens an order's detail; unlike the other handlers it reads "url" and "orderListUrl" without
     * presence checks, so both keys are required.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_ORDER)
    public void handleGotoOrder(String data) {
        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String url = jsonObject.get("url").getAsString();
        String orderListUrl = jsonObject.get("orderListUrl").getAsString();

        mCallback.gotoOrderImpl(url, orderListUrl);
    }

    /**
     * Time-range picker, only for a FragmentActivity host.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_SELECT_TIME_RANGE)
    public void handleSelectTimeRange(String data) {
        if (mActivity != null && mActivity instanceof FragmentActivity) {
            String params = HbnbUtils.parseParam(data, "params");
            JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
            String callback = "";
            // Start and end default to 0, and the callback defaults to ""; here the callback is
            // forwarded even when empty, with no check.
            int start = 0;
            int end = 0;
            if (jsonObject.has("callback") && !jsonObject.get("callback").isJsonNull()) {
                callback = jsonObject.get("callback").getAsString();
            }
            if (jsonObject.has("start") && !jsonObject.get("start").isJsonNull()) {
                start = jsonObject.get("start").getAsInt();
            }
            if (jsonObject.has("end") && !jsonObject.get("end").isJsonNull()) {
                end = jsonObject.get("end").getAsInt();
            }

            mCallback.openSelectTimeRangeImpl(start, end, callback);
        }
    }

    /**
     * Vibrates the device for "duration" milliseconds through the system Vibrator service; the
     * duration defaults to 0.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_VIBRATION)
    public void handleVibration(String data) {
        if (mActivity != null) {
            String params = HbnbUtils.parseParam(data, "params");
            JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
            int duration = 0;
            if (jsonObject.has("duration") && !jsonObject.get("duration").isJsonNull()) {
                duration = jsonObject.get("duration").getAsInt();
            }
            Vibrator vibrator = (Vibrator) mActivity .getSystemService(Context.VIBRATOR_SERVICE);
            // The value is passed straight to Vibrator.vibrate(long), with no clamping of zero or
            // negative numbers.
            vibrator.vibrate(duration);
        }
    }

    /**
     * Ringtone playback; loop defaults to 0 and ringurl to "", and both reach the callback even
     * when absent, with no activity check.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_RINGTONE)
    public void handleRingtone(String data) {
        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        int loop = 0;
        String ringurl = "";
        if (jsonObject.has("loop") && !jsonObject.get("loop").isJsonNull()) {
            loop = jsonObject.get("loop").getAsInt();
        }
        if (jsonObject.has("ringurl") && !jsonObject.get("ringurl").isJsonNull()) {
            ringurl = jsonObject.get("ringurl").getAsString();
        }
        mCallback.playRingtoneImpl(loop, ringurl);
    }

    /**
     * Multi-select and train-select pass the raw params string on unparsed, so the callback does
     * its own JSON handling.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_MULTI_SELECT)
    public void handleMultiSelect(String data) {
        if (mActivity != null && mActivity instanceof FragmentActivity) {
            String params = HbnbUtils.parseParam(data, "params");
            mCallback.openMultiSelectImpl(params);
        }
    }

    /**
     * Needs only a non-null activity, not a FragmentActivity as multi-select does.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_SELECT_TRAIN)
    public void handleSelectTrain(String data) {
        if (mActivity != null) {
            String params = HbnbUtils.parseParam(data, "params");
            mCallback.openSelectTrainImpl(params);
        }
    }

    /**
     * Reuses gotoOrderImpl with a null detail url and the page's "url" as the list url, so
     * implementers of gotoOrderImpl must accept a null first argument.
     */
    @JsBridgeInterface(TrainJsObject.URL_TAG_TRAIN_GOTO_ORDERLIST)
    public void handleGotoOrderList(String data) {
        String params = HbnbUtils.parseParam(data, "params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        String orderListUrl = (jsonObject.has("url") && !jsonObject.get("url").isJsonNull()) ? jsonObject.get("url").getAsString() : "";
        mCallback.gotoOrderImpl(null, orderListUrl);
    }

    /**
     * Host-side actions for the handlers above; each method gets values already parsed and
     * defaulted.
     */
    public interface ITrainJsObject {

        void openDateSelectStudentImpl(String date, int days, String tips, String callback, List<HbnbBeans.RangeItem> range);

        void openDateSelectRushImpl(String date, int days, String callback, List<HbnbBeans.RangeItem> buyRange, List<HbnbBeans.RangeItem> reserveRange);

        void openDateSelectNormalImpl(String date, int days, String tips, String callback);

        void openStationSelectImpl(String stationCode, String stationType, String callback);

        void openTrainModelTableImpl(String title, ArrayList<String> header, String rows);

        void gotoOrderImpl(String url, String orderListUrl);

        void openSelectTimeRangeImpl(int start, int end, String callback);

        void playRingtoneImpl(int loop, String ringurl);

        void openMultiSelectImpl(String params);

        void openSelectTrainImpl(String params);
    }

}
