/*
 * Lets the user type a free keyword or tap a landmark of a city, hands either one to the model's
 * select, and then finishes. onCreate asks the model to fetch landmarks only when the requested
 * city differs from the one it holds. Every model update copies the three lists into the
 * expandable adapter and expands all groups.
 */
package com.quavitia.hotel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelSelectKeywordActModel;
import com.quavitia.model.hotel.HotelSelectKeywordActModel.Landmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotel search form's keyword picker: a box for any keyword, and the city's districts, brands
 * and airports/stations to pick from ("HotelSelectKeywordActivity.SelectedCity",
 * "HotelSelectKeywordActivity.SelectedSuggestion"). The pick goes out through the model.
 */
public class HotelSelectKeywordActivity extends KxUMActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {
	public static final String SelectedCity = "HotelSelectKeywordActivity.SelectedCity";
	public static final String SelectedSuggestion = "HotelSelectKeywordActivity.SelectedSuggestion";
	/**
	 * Group titles in adapter order: index 0 shows districts, 1 brands and 2 traffics, matching
	 * LandmarkAdapter.group.
	 */
	private static final String[] GROUPS = { "区域商圈", "品牌", "机场车站" };

	private EditText input;
	private ExpandableListView landmarkList;
	private LandmarkAdapter adapter;

	@Override
	protected KxActModel onCreateActModel() {
		return new HotelSelectKeywordActModel(app);
	}

	@Override
	public void onUpdateViewsWithActModel(KxActModel model) {
		super.onUpdateViewsWithActModel(model);
		// The adapter takes the new lists before notifyDataSetChanged, so the view never reads
		// lists it was not told about.
		adapter.take((HotelSelectKeywordActModel) model);
		adapter.notifyDataSetChanged();
		// Groups are expanded again on each update so that new children show without a tap; with
		// no model the group count is zero.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			landmarkList.expandGroup(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_select_keyword);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setTitle("关键字");
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setLeftButtonOnClickListener(this);
		input = (EditText) findViewById(R.id.input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard's search key acts like the search button; other editor actions
					// fall through to the default handling.
					onClick(findViewById(R.id.search_button));
					return true;
				}
				return false;
			}
		});
		((Button) findViewById(R.id.search_button)).setOnClickListener(this);
		landmarkList = (ExpandableListView) findViewById(R.id.landmark_list);
		adapter = new LandmarkAdapter();
		landmarkList.setAdapter(adapter);
		landmarkList.setOnChildClickListener(this);

		super.onCreate(savedInstanceState);

		String suggestion = getIntent().getStringExtra(SelectedSuggestion);
		// A previous suggestion pre-fills the box so that it can be edited or searched again.
		if (suggestion != null)
			input.setText(suggestion);
		String city = getIntent().getStringExtra(SelectedCity);
		HotelSelectKeywordActModel model = (HotelSelectKeywordActModel) getActModel();
		// Skipped when the model already holds this city; a null city fetches nothing.
		if (city != null && !city.equals(model.getCity()))
			model.httpLandmarks(city);
	}

	@Override
	public void onClick(View v) {
		// The trimmed text goes as the keyword with no landmark, so an empty box is passed as an
		// empty string.
		if (v.getId() == R.id.search_button)
			((HotelSelectKeywordActModel) getActModel()).select(input.getText().toString().trim(), null);
		finish();
	}

	/**
	 * A tapped landmark goes as the second argument with a null keyword, the reverse of the search
	 * button.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		((HotelSelectKeywordActModel) getActModel()).select(null, adapter.getChild(groupPosition, childPosition));
		finish();
		return true;
	}

	private class LandmarkAdapter extends BaseExpandableListAdapter {
		// The lists shown are the ones the model had when it last told of a change: the model
		// replaces its lists first and tells after, and a layout between must see the old ones.
		private List<? extends Landmark> districts = new ArrayList<Landmark>(), brands = districts, traffics = districts;

		/**
		 * Holds whatever lists the model's getters return, and is called only from
		 * onUpdateViewsWithActModel.
		 */
		void take(HotelSelectKeywordActModel m) {
			districts = m.getDistricts();
			brands = m.getBrands();
			traffics = m.getTraffics();
		}

		private List<? extends Landmark> group(int g) {
			// Any index other than 0 or 1 falls to traffics.
			return g == 0 ? districts : g == 1 ? brands : traffics;
		}

		@Override
		public int getGroupCount() {
			// Without a model the list shows no groups, even though the empty starting lists
			// exist.
			return getActModel() == null ? 0 : GROUPS.length;
		}

		@Override
		public int getChildrenCount(int g) {
			return group(g).size();
		}

		@Override
		public Object getGroup(int g) {
			return GROUPS[g];
		}

		@Override
		public Landmark getChild(int g, int c) {
			return group(g).get(c);
		}

		@Override
		public long getGroupId(int g) {
			return g;
		}

		@Override
		public long getChildId(int g, int c) {
			// Child ids are positions within the group, so they repeat across groups; hasStableIds
			// returning false keeps the list from relying on them.
			return c;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
			TextView t = (TextView) (convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
			t.setText(GROUPS[g]);
			t.setTextColor(0xFF6D2F81);
			return t;
		}

		@Override
		public View getChildView(int g, int c, boolean last, View convertView, ViewGroup parent) {
			TextView t = (TextView) (convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
			t.setText(getChild(g, c).title);
			t.setTextColor(0xFF2D2D2D);
			return t;
		}

		@Override
		public boolean isChildSelectable(int g, int c) {
			return true;
		}
	}
}
