/*
 * Rebuilds the adapter's groups in showCities each time the search text changes. All cities come
 * from Sp's stored list, or from the database when that list is empty. An empty key shows the
 * location, hot and all-city groups, while a non-empty key shows one group of matches. Group
 * headers can't be collapsed, every group is expanded after each rebuild, and a child click
 * returns the city name through setResult and finishes.
 */
package com.quavitia.dalritec.hotel.searchcity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.adapter.InputListAdapter;
import com.quavitia.dalritec.hotel.bean.City;
import com.quavitia.dalritec.hotel.model.DatabaseModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search screen's city chooser: the located city, the hot cities and all cities (the lists
 * the search screen keeps from the server, else the asset database's), and a box that finds
 * cities by name, pinyin or initials. A chosen city goes back as CITY_SELECTED with RESULT_CITY.
 */
public class SearchCityActivity extends BaseActivity {

	public static final String LOCATION_CITY = "location_city";
	public static final String CITY_SELECTED = "city_selected";
	/** The result code QueryHotelActivity waits for. */
	public static final int RESULT_CITY = 10001;

	/**
	 * The only child type this screen creates.
	 */
	private static final String TYPE_CITY = "city";

	private InputListAdapter mAdapter;
	private ExpandableListView mListView;
	private DatabaseModel mDatabaseModel;
	private String mLocationCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_search_city_activity);
		mLocationCity = getIntent().getStringExtra(LOCATION_CITY);

		((TextView) findViewById(R.id.text_title)).setText("选择城市");
		findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDatabaseModel = new DatabaseModel((TheApplication) getApplication());
		// Runs before showCities, which may read from mDatabaseModel.
		mDatabaseModel.checkDb(this);

		mAdapter = new InputListAdapter(this);
		mListView = (ExpandableListView) findViewById(R.id.city_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups never collapse.
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Only the child's name is returned, not a City object.
				choose(mAdapter.getChild(groupPosition, childPosition).name);
				return true;
			}
		});
		EditText search = (EditText) findViewById(R.id.city_search_edit);
		search.setHint("城市名、拼音或首字母");
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds the whole list. Trimming makes a box of spaces count as an
				// empty key.
				showCities(s.toString().trim());
			}
		});
		// Initial fill with the grouped lists.
		showCities("");
	}

	private void choose(String city) {
		Intent data = new Intent();
		data.putExtra(CITY_SELECTED, city);
		// Finishing any other way (the return button, back) sets no result and no data.
		setResult(RESULT_CITY, data);
		finish();
	}

	/** The grouped lists for an empty key, else the cities the key finds. */
	void showCities(String key) {
		// Cleared first because every call builds all groups anew.
		mAdapter.clear();
		// Sp returns an empty list, never null, when nothing is stored or the stored JSON doesn't
		// parse.
		List<City> all = Sp.getCityListData();
		if (all.isEmpty()) {
			all = mDatabaseModel.getCityList();
		}
		if (Tools.isEmpty(key)) {
			// Tools.isEmpty also treats the text "null" as empty, so no location group appears for
			// it.
			if (!Tools.isEmpty(mLocationCity)) {
				addGroup("当前定位城市", singleton(mLocationCity));
			}
			addGroup("热门城市", Sp.getCityHotList());
			addGroup("全部城市", all);
		} else {
			List<City> found = new ArrayList<City>();
			// Lower-cased once with Locale.US, so Latin letters compare the same way whatever the
			// device's locale; Chinese characters are unaffected by case.
			String lower = key.toLowerCase(Locale.US);
			// A city matches when the key appears anywhere in its name, pinyin or short cut,
			// ignoring case.
			for (City city : all) {
				if (matches(city.getName(), lower) || matches(city.getPinyin(), lower)
						|| matches(city.getShortCut(), lower)) {
					found.add(city);
				}
			}
			// The database search gets the key as typed, not lower-cased. Its hits are appended
			// after the local matches, skipping names already found, so local matches always come
			// first.
			List<City> fromDb = mDatabaseModel.getCitySearch(key);
			if (fromDb != null) {
				for (City city : fromDb) {
					if (!containsName(found, city.getName())) {
						found.add(city);
					}
				}
			}
			addGroup("搜索结果", found);
			mAdapter.changeColorByInputString(key);
		}
		mAdapter.notifyDataSetChanged();
		// Expanded after notifyDataSetChanged, so the loop uses the new group count.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * A null field never matches.
	 */
	private static boolean matches(String text, String lowerKey) {
		return text != null && text.toLowerCase(Locale.US).contains(lowerKey);
	}

	private static boolean containsName(List<City> cities, String name) {
		for (City city : cities) {
			if (city.getName() != null && city.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static List<City> singleton(String name) {
		List<City> list = new ArrayList<City>();
		// The located city is known only by name, so it is wrapped in a City for addGroup.
		list.add(new City(name, "", false));
		return list;
	}

	private void addGroup(String title, List<City> cities) {
		// A null or empty list adds no group, so no header appears without rows.
		if (cities == null || cities.isEmpty()) {
			return;
		}
		InputListAdapter.GroupItem group = new InputListAdapter.GroupItem();
		group.title = title;
		ArrayList<InputListAdapter.ChildItem> children = new ArrayList<InputListAdapter.ChildItem>();
		for (City city : cities) {
			// Blank names are skipped. A list whose names are all blank still adds its header with
			// no rows.
			if (Tools.isEmpty(city.getName())) {
				continue;
			}
			InputListAdapter.ChildItem child = new InputListAdapter.ChildItem();
			child.type = TYPE_CITY;
			child.name = city.getName();
			children.add(child);
		}
		mAdapter.add(group, children);
	}

	@Override
	public void swipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
	}
}
