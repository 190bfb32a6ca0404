/*
 * Shows a weather forecast list for one city. onCreate takes the city from the "arrive" extra,
 * else from the saved search city, else from the device's last known location turned into a place
 * name by Geocoder; a city found this way is shown and queried. Tapping the other-city text opens
 * TrainCityInputSearchActivity, and the city it returns replaces the current one, is saved with Sp
 * and is queried. query re-authenticates when the stored auth is stale, then sendWeatherQuery
 * hands a WeatherQueryParam to the shared query model. mQueryWeatherListener either fills the list
 * or shows a no-weather message naming the city, switching visibility between the list and the
 * message.
 */
package com.quavitia.dalritec.huoche.activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.MainRootActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.WeatherItemAdapter;
import com.quavitia.dalritec.huoche.bean.Weather;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryWeatherResult;
import com.quavitia.dalritec.huoche.dialog.LoadToast;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.WeatherQueryParam;
import com.quavitia.dalritec.huoche.inputsearch.TrainCityInputSearchActivity;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class QueryWeatherRusultActivity extends MainRootActivity {

    /**
     * Request code that onActivityResult matches to recognise the city picker's reply.
     */
    private static final int INPUT_LIST_RESULT = 0x0001A945;
    /**
     * Sent to the picker as "result_tag" and expected back unchanged, so only replies carrying
     * this tag update the city.
     */
    private static final String RESULT_CITY_TAG = "city";

    private TextView mTvOtherCity;
    private ListView mLvResult;
    private TextView mTvArrive;
    private TextView mTvNoWeather;
    private RelativeLayout mRelativeLayoutWeather;

    private HuocheTheApplication mApplication;
    private HuoCheQueryModel mQueryModel;
    private HuoCheAuthModel mAuthModel;
    private Handler mHandler;

    private LoadToast mLoadToast;

    private List<Weather> mList;
    private WeatherItemAdapter mWeatherItemAdapter;

    private LocationManager locationManager;
    private String city;

    private static final String DEBUG_TAG = "QueryWeatherRusultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoche_query_weather_result_activity);
        mLvResult = (ListView) findViewById(R.id.listView_weather_listview);
        mTvArrive = (TextView) findViewById(R.id.textView_depart_city);
        mTvOtherCity = (TextView) findViewById(R.id.textView_other_city);
        mTvNoWeather = (TextView) findViewById(R.id.textView_no_weather);
        mRelativeLayoutWeather = (RelativeLayout) findViewById(R.id.relativeLayout_weather);
        mTvOtherCity.setOnClickListener(mCityOnClickListener);

        mApplication = (HuocheTheApplication) getApplication();
        mHandler = new Handler();
        mQueryModel = mApplication.getQueryModelHuoChe();
        mAuthModel = mApplication.getAuthModel();
        mLoadToast = new LoadToast(this);

        mList = new ArrayList<Weather>();
        mWeatherItemAdapter = new WeatherItemAdapter(mApplication);
        String arriveCity = getIntent().getStringExtra("arrive");
        // A city from the intent wins over the saved one; location lookup runs only when both are
        // empty.
        if (!Tools.isEmpty(arriveCity)) {
            city = arriveCity;
        } else {
            city = Sp.getSearchCity();
        }

        if (Tools.isEmpty(city)) {
            String serviceName = Context.LOCATION_SERVICE;
            Criteria criteria = new Criteria();
            locationManager = (LocationManager) getSystemService(serviceName);
            // The second setAccuracy call replaces the first, so the criteria ask for coarse
            // accuracy.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // getBestProvider may return null when no provider is enabled, and
            // getLastKnownLocation then throws; the catch below lets onCreate finish with no city
            // shown and no query sent.
            try {
                String provider = locationManager.getBestProvider(criteria, true);
                Location location = locationManager.getLastKnownLocation(provider);
                // no last known location is handled by updateWithNewLocation
                if (location != null) {
                    Log.i("testhhhhh", "la = " + location.getLatitude() + "lo = " + location.getLongitude());
                }
                updateWithNewLocation(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mTvArrive.setText(city);
            query();
        }
    }

    /**
     * Asks Geocoder for up to 5 addresses and uses the locality of the first; if the lookup
     * throws, places stays null and nothing is shown, saved or queried.
     */
    private void updateWithNewLocation(Location location) {
        if (location != null) {
            Geocoder geoCoder = new Geocoder(this);
            List<Address> places = null;
            try {
                places = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (places != null && places.size() > 0) {
                city = places.get(0).getLocality();
                Log.i("test", "city  = " + places.get(0).getLocality());
                // When the locality contains 市 its last character is dropped, e.g. "上海市" becomes
                // "上海"; the result is then shown, saved as the search city and queried.
                if (city.indexOf("市") != -1) {
                    city = city.substring(0, city.length() - 1);
                } else {
                    city = places.get(0).getLocality();
                }
                mTvArrive.setText(city);
                Sp.putSearchCity(city);
                query();
            }
        } else {
            // Without a location only the label shows 北京; city stays empty and no query is sent.
            mTvArrive.setText("北京");
        }
    }

    View.OnClickListener mCityOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            inputListActivityCheZhan(RESULT_CITY_TAG);
        }
    };

    /**
     * input list activity
     * 
     * @param tag
     */
    private void inputListActivityCheZhan(String tag) {
        Intent intent = new Intent();
        intent.setClass(this, TrainCityInputSearchActivity.class);
        intent.putExtra("result_tag", tag);
        startActivityForResult(intent, INPUT_LIST_RESULT);
    }

    /**
     * where is the request code and which is the result code.
     */
    protected void onActivityResult(int where, int which, Intent data) {
        super.onActivityResult(where, which, data);
        switch (where) {

        case INPUT_LIST_RESULT: {
            // Only an OK result with data is used, so cancelling the picker keeps the current
            // city.
            if (Activity.RESULT_OK == which && data != null) {
                String tag = data.getStringExtra("result_tag");

                if (RESULT_CITY_TAG.equals(tag)) {
                    city = data.getStringExtra("result");
                    // The label is cleared before the new city is set.
                    mTvArrive.setText("");
                    mTvArrive.setText(city);
                    Sp.putSearchCity(city);
                    if(Tools.DEBUG) Log.i(DEBUG_TAG, "OnActivityResult city : " + city);
                    query();
                }
            }
            break;
        }

        }
    }

    private void query() {

        // With a stale auth the weather query is sent only after onAuthEnd; an auth error or
        // cancel only hides the loading toast.
        if (mAuthModel.isAuthLonglongage()) {
            mAuthModel.auth(mHandler, new HuoCheAuthModel.AuthListener() {

                @Override
                public void onAuthStart() {
                    mLoadToast.show();
                }

                @Override
                public void onAuthError() {
                    mLoadToast.cancel();
                }

                @Override
                public void onAuthEnd(AuthResult result) {
                    mLoadToast.cancel();
                    sendWeatherQuery();
                }

                @Override
                public void onAuthCanceled() {
                    mLoadToast.cancel();
                }
            });
        } else {
            sendWeatherQuery();
        }
    }

    private void sendWeatherQuery() {
        WeatherQueryParam param = new WeatherQueryParam(getApplication());
        // Uses whatever city is current, whether it came from the intent, the saved value,
        // location or the picker.
        param.mCity = city;
        param.mHandler = mHandler;
        param.mQueryListener = mQueryWeatherListener;
        mQueryModel.queryWeather(param);
    }

    private QueryListener mQueryWeatherListener = new QueryListener() {

        @Override
        public void onQueryStart() {
            mLoadToast.show();
        }

        @Override
        public void onQueryError(String code) {
            mLoadToast.cancel();
            // A null code changes nothing but the toast; any other code shows the same no-weather
            // message as a non-success result.
            if (code != null) {
                mRelativeLayoutWeather.setVisibility(View.VISIBLE);
                mTvArrive.setText(city);
                mTvNoWeather.setText("暂时不能提供" + city + "的天气预报信息，你可以尝试上一级地名进行查询。");
                mTvNoWeather.setVisibility(View.VISIBLE);
                mLvResult.setVisibility(View.GONE);
            }
        }

        @Override
        public void onQueryEnd(BaseQueryResult result) {
            mLoadToast.cancel();
            // Null results and results of another type are ignored after the toast is hidden.
            if (result == null || !(result instanceof QueryWeatherResult)) {
                return;
            }

            // Only api code "10000" is treated as success; any other code shows the no-weather
            // message for the city.
            if (result.getApiCode().equals("10000")) {
                QueryWeatherResult re = (QueryWeatherResult) result;
                // The stored list is replaced by the result's list, and the adapter is set on the
                // ListView again on every success.
                mList = re.getmList();

                mRelativeLayoutWeather.setVisibility(View.VISIBLE);
                mTvArrive.setText(city);
                mTvNoWeather.setVisibility(View.GONE);
                mLvResult.setVisibility(View.VISIBLE);
                mWeatherItemAdapter.setItems(mList);
                mLvResult.setAdapter(mWeatherItemAdapter);

            } else {
                mRelativeLayoutWeather.setVisibility(View.VISIBLE);
                mTvArrive.setText(city);
                mTvNoWeather.setText("暂时不能提供" + city + "的天气预报信息，你可以尝试上一级地名进行查询。");
                mTvNoWeather.setVisibility(View.VISIBLE);
                mLvResult.setVisibility(View.GONE);
            }
        }

        @Override
        public void onQueryCanceled() {
            mLoadToast.cancel();
        }

    };
}
