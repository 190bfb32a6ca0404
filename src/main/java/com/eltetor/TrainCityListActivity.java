/*
 * Hosts a station-list fragment under an action bar titled for city choice, with an up button. A
 * non-empty station_code query parameter from the launching URI is passed to the fragment as its
 * arguments.
 */
package com.eltetor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.quavitia.dalritec.huoche.R;

public class TrainCityListActivity extends AppCompatActivity {

    /**
     * Returns null when the intent carries no URI. Returns an empty Bundle when the URI has no
     * non-empty station_code.
     */
    private Bundle parseUriData() {
        Uri uri = getIntent().getData();
        Bundle data = null;
        if (uri != null) {
            data = new Bundle();
            String stationCode = uri.getQueryParameter("station_code");
            if (!TextUtils.isEmpty(stationCode)) {
                data.putString("station_code", stationCode);
            }
        }

        return data;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_train_activity_base_fragment);
        getSupportActionBar().setTitle("选择城市");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parseUriData();
        Fragment fragment = new TrainStationListFragment();

        Bundle uriData = parseUriData();
        if (uriData != null) {
            fragment.setArguments(uriData);
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier fragment, and the one built above is left unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content,fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The home/up button behaves like back, then the call still falls through to the
                // superclass.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
