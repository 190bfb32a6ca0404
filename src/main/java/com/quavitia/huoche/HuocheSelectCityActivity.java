/*
 * Lets the user pick a city from a sectioned list or from a search list that filters on typed
 * text. The act model loads cities from the network and local storage and feeds both adapters
 * through onUpdateViewsWithActModel. A chosen city is stored as the departure or arrival city
 * depending on the screen title, and then the screen closes. Adapters and listeners are set up
 * before super.onCreate, and the act model is first used after it.
 */
package com.quavitia.huoche;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.adapter.HuocheInputSearchCityAdapter;
import com.quavitia.huoche.adapter.HuocheSelectCityAdapter;
import com.quavitia.huoche.view.HuocheCitiesTouchSelectView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuocheSelectCityActModel;
import com.quavitia.dalritec.huoche.R;

public class HuocheSelectCityActivity extends KxUMActivity implements
		HuocheSelectCityAdapter.SelectCityAdapterListener, AbsListView.OnScrollListener {

	private KxTitleView titleView;

	private ListView citiesList;

	private ListView searchList;

	private EditText searchInput;

	private HuocheCitiesTouchSelectView citiesTouchSelectView;

	private HuocheSelectCityAdapter selectCityAdapter;

	private HuocheInputSearchCityAdapter inputSearchCityAdapter;

	private InputMethodManager imm;

	// parma
	public static final String Title = "HuocheSelectCityActivity.Title";

	public static final String FindCityName = "HuocheSelectCityActivity.FindCityName";

	@Override
	protected KxActModel onCreateActModel() {
		// Supplies the act model; getActModel is used only after super.onCreate.
		return new HuocheSelectCityActModel(app);
	}

	@Override
	public void onUpdateViewsWithActModel(KxActModel actModel) {
		super.onUpdateViewsWithActModel(actModel);
		if (actModel instanceof HuocheSelectCityActModel) {
			HuocheSelectCityActModel scmodel = (HuocheSelectCityActModel) actModel;
			// Both lists take their data from the same model update.
			selectCityAdapter.update(scmodel);
			inputSearchCityAdapter.update(scmodel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(R.layout.activity_huoche_select_city);

		// Views
		titleView = (KxTitleView) findViewById(R.id.title_view);
		citiesList = (ListView) findViewById(R.id.result_list);
		searchInput = (EditText) findViewById(R.id.input);
		searchList = (ListView) findViewById(R.id.search_list);

		// Initialize Views
		String title = getIntent().getStringExtra(Title);
		// A missing or empty title falls back to the default; that default contains neither
		// keyword onSelectedCity looks for.
		if (title == null || title.length() <= 0)
			title = "选择城市";
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setBackgroundColor(0xff2aa274);
		titleView.setBottomLineColor(0xff2aa274);
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(title);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);

		// Adapters exist before super.onCreate, so any model update delivered during it finds them
		// set.
		selectCityAdapter = new HuocheSelectCityAdapter(this, this);
		citiesList.setAdapter(selectCityAdapter);
		inputSearchCityAdapter = new HuocheInputSearchCityAdapter(this, this);
		searchList.setAdapter(inputSearchCityAdapter);

		// Listeners
		citiesTouchSelectView = (HuocheCitiesTouchSelectView) findViewById(R.id.touch_select);
		citiesTouchSelectView.setTouchSelectListener(touchSelectListener);
		searchList.setOnScrollListener(this);
		searchInput.addTextChangedListener(searchInputTextWatcher);
		searchInput.setOnFocusChangeListener(inputFocusChangeListener);

		super.onCreate(savedInstanceState);

		// 初始化
		String findCityName = getIntent().getStringExtra(FindCityName);
		HuocheSelectCityActModel model = (HuocheSelectCityActModel) getActModel();
		// The city name to find is passed on only when it is non-empty, and it is set before
		// either load starts.
		if (findCityName != null && findCityName.length() > 0)
			model.setFindCityName(findCityName);
		model.httpCities();
		model.localCities();
	}

	private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private HuocheCitiesTouchSelectView.TouchSelectListener touchSelectListener = new HuocheCitiesTouchSelectView.TouchSelectListener() {
		public void onTouchSelected(String key) {
			// A key with no section gives an out-of-range position, which the check ignores
			// instead of scrolling.
			int pos = selectCityAdapter.getTitlePosition(key);
			if (pos >= 0 && pos < selectCityAdapter.getCount())
				citiesList.setSelection(pos);
		}
	};

	private View.OnFocusChangeListener inputFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean focus) {
			// While focused, the hint is hidden and text is left-aligned; otherwise the centered
			// "搜索" hint is shown.
			searchInput.setHint(focus ? "" : "搜索");
			searchInput.setGravity(focus ? Gravity.CENTER_VERTICAL
					| Gravity.LEFT : Gravity.CENTER);
		}
	};

	private TextWatcher searchInputTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Input is trimmed, so whitespace only counts as empty and hides the search list
			// without sending a key to the model.
			String input = s.toString().trim();
			if (input.length() > 0) {
				searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				searchList.setVisibility(View.VISIBLE);
				HuocheSelectCityActModel scmodel = (HuocheSelectCityActModel) getActModel();

				// The model gets each non-empty key; clearing the field only hides the list and
				// does not send an empty key.
				scmodel.setInputKey(input);

			} else {
				searchInput.setGravity(Gravity.CENTER | Gravity.CENTER);
				searchList.setVisibility(View.INVISIBLE);
			}
		}
	};

	public void onSelectedCity(String city) {
		HuocheSelectCityActModel scmodel = (HuocheSelectCityActModel) getActModel();
		String title = getIntent().getStringExtra(Title);
		if (title == null)
			title = "";
		// The choice depends on the title: one containing "出发" sets the departure city, one
		// containing "到达" sets the arrival city, and any other title, including the default,
		// stores nothing before closing.
		if (title.contains("出发"))
			scmodel.setDepartCity(city);
		else if (title.contains("到达"))
			scmodel.setArriveCity(city);
		finish();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Dragging a non-empty search list hides the keyboard so the results are not covered.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& inputSearchCityAdapter.getCount() > 0)
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
