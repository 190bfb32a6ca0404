/*
 * Lists an airport's bus or fast-track routes on two swipeable pages, one for each direction.
 * onCreate looks up the airport from the code in the launching intent, builds one list adapter for
 * each direction, then builds the pager whose two ListViews bind those adapters, and finally loads
 * the routes from the help database into the adapters. Tapping a row opens HelpBusDetailActivity
 * with that Bus and a title that depends on isFastTrack. The two adapters and the two click
 * listeners are fields shared by the activity and its inner pager adapter.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.BusListItemAdapter;
import com.quavitia.dalritec.plane.bean.Airport;
import com.quavitia.dalritec.plane.bean.Bus;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.model.AirportsDatabaseHelper;

import java.util.ArrayList;

public class HelpBusListActivity extends RootNextAnimActivity implements ViewPager.OnPageChangeListener {

    /**
     * Keys for intent extras: the first two are read from the launching intent, and TITLE is
     * written into the intent sent to the detail screen.
     */
    public static final String AIRPORT_CODE = "airport_code";
    public static final String IS_FAST_TRACK = "is_fast_track";
    public static final String TITLE = "title";

    /**
     * Indexed by pager position, so the order must match the order of pages in
     * ContentPagerAdapter: index 0 is the city-to-airport list and index 1 the airport-to-city
     * list.
     */
    private String[] pagerTitles = new String[]{
            "市区-机场",
            "机场-市区",
    };

    private ListView lvS2JList;
    private ListView lvJ2SList;
    private ViewPager viewPager;
    private ContentPagerAdapter contentPagerAdapter;
    private BusListItemAdapter s2jListAdapter;
    private BusListItemAdapter j2sListAdapter;

    private Airport airport;
    private boolean isFastTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plane_help_bus_list);

        Button btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String code = getIntent().getStringExtra(AIRPORT_CODE);
        AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(this);
        adh.open();
        airport = adh.getAirportByCode(code);
        adh.close();

        // Defaults to false when the extra is absent. The flag is passed to the route query and
        // also picks the detail title.
        isFastTrack = getIntent().getBooleanExtra(IS_FAST_TRACK, false);

        TextView tvHeaderTitle = (TextView) findViewById(R.id.headertitle);
        tvHeaderTitle.setText(airport.getName());

        // The pager's list views bind these adapters, so they must exist first
        s2jListAdapter = new BusListItemAdapter(this);
        j2sListAdapter = new BusListItemAdapter(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        contentPagerAdapter = new ContentPagerAdapter();
        viewPager.setAdapter(contentPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
        ahdh.open();
        ArrayList<ArrayList<Bus>> buses = ahdh.getAirportHelpBusesWithCode(airport.getCode(), isFastTrack);
        ahdh.close();

        // The query result leaves out an empty direction, so each entry goes to the page of its
        // buses' path: "1" fills the city-to-airport page and "0" the airport-to-city page.
        for (ArrayList<Bus> list : buses) {
            (list.get(0).getPath().equals("1") ? s2jListAdapter : j2sListAdapter).setItems(list);
        }
    }

    /**
     * Handles taps on page 0. The ListView has no header rows, so pos indexes s2jListAdapter
     * directly.
     */
    private AdapterView.OnItemClickListener s2jListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            Bus bus = s2jListAdapter.getItem(pos);

            Intent intent = new Intent(HelpBusListActivity.this, HelpBusDetailActivity.class);
            intent.putExtra(TITLE, isFastTrack ? "快轨详情" : "大巴详情");
            // The Bus goes in under the key "bus", so Bus must be Serializable or Parcelable for
            // putExtra to accept it.
            intent.putExtra("bus", bus);
            startNextActivity(intent);
        }
    };

    /**
     * Mirrors the listener above for page 1, reading from j2sListAdapter.
     */
    private AdapterView.OnItemClickListener j2sListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            Bus bus = j2sListAdapter.getItem(pos);

            Intent intent = new Intent(HelpBusListActivity.this, HelpBusDetailActivity.class);
            intent.putExtra(TITLE, isFastTrack ? "快轨详情" : "大巴详情");
            intent.putExtra("bus", bus);
            startNextActivity(intent);

        }
    };

    /**
     * The query hooks are left empty because this screen reads all its data from the local
     * databases in onCreate.
     */
    @Override
    protected void onQueryStart(String queryAction) {

    }

    @Override
    protected void onQueryError(String queryAction) {

    }

    @Override
    protected void onQueryEnd(String queryAction, String result) {

    }

    /**
     * Builds both pages once, in its constructor, and keeps them for the pager's lifetime. Each
     * page view is also its own key object, which is why isViewFromObject compares by identity.
     */
    private class ContentPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages = new ArrayList<View>();

        /**
         * Reads s2jListAdapter, j2sListAdapter and both click listeners, so it may only be
         * constructed after onCreate has created the adapters. The listeners are field
         * initializers and already exist at that point.
         */
        public ContentPagerAdapter() {
            lvS2JList = new ListView(HelpBusListActivity.this);
            lvS2JList.setSelector(R.drawable.plane_list_selector);
            lvS2JList.setDivider(new ColorDrawable(Color.LTGRAY));
            lvS2JList.setDividerHeight(1);
            lvS2JList.setBackgroundColor(Color.TRANSPARENT);
            // A transparent cache color hint keeps the list from drawing a solid background while
            // it scrolls over the transparent background set above.
            lvS2JList.setCacheColorHint(Color.TRANSPARENT);
            lvS2JList.setAdapter(s2jListAdapter);
            lvS2JList.setOnItemClickListener(s2jListItemClickListener);
            pages.add(lvS2JList);

            lvJ2SList = new ListView(HelpBusListActivity.this);
            lvJ2SList.setSelector(R.drawable.plane_list_selector);
            lvJ2SList.setDivider(new ColorDrawable(Color.LTGRAY));
            lvJ2SList.setDividerHeight(1);
            lvJ2SList.setBackgroundColor(Color.TRANSPARENT);
            lvJ2SList.setCacheColorHint(Color.TRANSPARENT);
            lvJ2SList.setAdapter(j2sListAdapter);
            lvJ2SList.setOnItemClickListener(j2sListItemClickListener);
            pages.add(lvJ2SList);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pages, so this only detaches it, and instantiateItem later re-adds
            // the same instance with its scroll state.
            View page = pages.get(position);
            container.removeView(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The activity is registered as the page-change listener, but all three callbacks do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
