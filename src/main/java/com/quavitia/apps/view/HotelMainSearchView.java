/*
 * Hotel search form as a FrameLayout, with buttons for city, stay dates, keyword and price, plus
 * nearby-search and search buttons. init inflates the layout and routes every button to the single
 * onClick. onClick passes shake and search taps to a HotelMainSearchViewListener. The other taps
 * ask the listener for current values, open the matching selection activity with them as extras
 * and record a Umeng event. Selected values come back through the public setters, e.g.
 * setCheckDate, which also refreshes the nights label.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.hotel.HotelPriceSliderActivity;
import com.quavitia.hotel.HotelSelectCityActivity;
import com.quavitia.hotel.HotelSelectDateActivity;
import com.quavitia.hotel.HotelSelectKeywordActivity;
import com.quavitia.hotel.view.HotelCheckInoutButton;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class HotelMainSearchView extends FrameLayout implements View.OnClickListener{
	
	private HotelMainSearchViewListener hotelMainSearchViewListener;
	
	public void setHotelMainSearchViewListener(HotelMainSearchViewListener l) {
		hotelMainSearchViewListener = l;
	}
	
	/**
	 * Supplies the current selections that get passed on to the selection screens, and receives
	 * the shake and search taps.
	 */
	public interface HotelMainSearchViewListener {
		public String getFindCity();
		public String getKeyword();
		public int[] getSelectedDate();
		public int[] getSelectedPriceIndexs();
		public void onShakeClicked();
		public void onSearchClicked();
	}
	
	/**
	 * Each constructor ends in init, so the child views exist however the view is created.
	 */
	public HotelMainSearchView(Context context) {
		super(context);
		init(context);
	}

	public HotelMainSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HotelMainSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private View root;
	private KxTitleView titleView;
	private Button selectCityButton;
	private TextView selectDateLabel;
	private HotelCheckInoutButton selectDateButton;
	private Button selectKeywordButton;
	private Button selectPriceButton;
	private Button nearbySearch;
	private Button search;
	
	private void init(Context context) {
		// The layout is inflated without a parent and then added as the only child. findViewById
		// below searches that child's tree.
		root = LayoutInflater.from(context).inflate(R.layout.view_hotel_main_search, null);
		addView(root);
		
		titleView = (KxTitleView) findViewById(R.id.title_view);
		selectCityButton = (Button) findViewById(R.id.select_city_button);
		selectDateLabel = (TextView) findViewById(R.id.select_date_label);
		selectDateButton = (HotelCheckInoutButton) findViewById(R.id.select_date_button);
		selectKeywordButton = (Button) findViewById(R.id.select_keyword_button);
		selectPriceButton = (Button) findViewById(R.id.select_price_button);
		nearbySearch = (Button) findViewById(R.id.shake);
		search = (Button) findViewById(R.id.search_button);
		
		selectCityButton.setOnClickListener(this);
		selectDateButton.setOnClickListener(this);
		selectKeywordButton.setOnClickListener(this);
		selectPriceButton.setOnClickListener(this);
		nearbySearch.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	
	/**
	 * The title setters ignore the call if the layout has no title_view. The other setters
	 * dereference their buttons directly.
	 */
	public void setTitleBackgroundColor(int color) {
		if(titleView != null) {
			titleView.setBackgroundColor(color);
		}
	}
	
	public void setTitlesetBottomLineColor(int color) {
		if(titleView !=null) {
			titleView.setBottomLineColor(color);
		}
	}
	
	public void setTitleColor(int color) {
		if(titleView != null) {
			titleView.setTitleTextColor(color);
		}
	}
	
	public void setTitle(CharSequence title) {
		if(titleView != null) {
			titleView.setTitle(title);
		}
	}
	
	public void setSelectedCity(String city) {
		selectCityButton.setText(city);
	}
	
	public String getSelectedCity() {
		// Reads back whatever text the city button shows, which is also what is sent to the
		// keyword screen.
		return selectCityButton.getText().toString();
	}
	
	public void setCheckDate(Calendar in, Calendar out) {
		selectDateButton.setCheckDate(in, out);
		updateCheckDateViews();
	}
	
	public void setKeyword(String keyword) {
		selectKeywordButton.setText(keyword);
	}
	
	public void setPrice(String price) {
		selectPriceButton.setText(price);
	}
	
	
	/**
	 * Fills the label's format string with the day count from the check-in/out button, e.g. a
	 * two-night stay formats with 2.
	 */
	private void updateCheckDateViews() {
		selectDateLabel.setText(String.format(getContext().getString(R.string.main_select_date_label), 
				selectDateButton.getDaySub()));
	}

	@Override
	public void onClick(View v) {
		// Dispatch uses view ids, so the ids in init and these cases must stay the same.
		switch(v.getId()) {
			case R.id.shake:
				if(hotelMainSearchViewListener != null) {
					hotelMainSearchViewListener.onShakeClicked();
				}
				break;
			case R.id.search_button:
				if(hotelMainSearchViewListener != null) {
					hotelMainSearchViewListener.onSearchClicked();
				}
				break;
			case R.id.select_city_button:{
				// With no listener set, an empty city name is sent.
				String findCity = "";
				if(hotelMainSearchViewListener != null) {
					findCity = hotelMainSearchViewListener.getFindCity();
				}
				Intent intent = new Intent(getContext() , HotelSelectCityActivity.class);
		        intent.putExtra("HotelSelectCityActivity.FindCityName", findCity);
		        getContext().startActivity(intent);
		        MobclickAgent.onEvent(getContext(),"HOME-CITY");
			}
				break;
			case R.id.select_date_button:{
				// The default date is today as {year, month, day}; Calendar.MONTH is zero-based,
				// so January is 0. A listener replaces the whole array.
				Calendar now = Calendar.getInstance();
				int[] date = new int[3];
				date[0] = now.get(Calendar.YEAR);
				date[1] = now.get(Calendar.MONTH);
				date[2] = now.get(Calendar.DATE);
				if(hotelMainSearchViewListener != null) {
					date = hotelMainSearchViewListener.getSelectedDate();
				}
				Intent intent = new Intent(getContext(), HotelSelectDateActivity.class);
	            intent.putExtra("HotelSelectDateActivity.SelectedDate", date);
	            getContext().startActivity(intent);
	            MobclickAgent.onEvent(getContext(),"HOME-DATE");
			}
				break;
			case R.id.select_keyword_button:{
				// Keyword defaults to empty; the city button's current text goes along so the
				// keyword screen knows the city.
				String kwyword = "";
				if(hotelMainSearchViewListener != null) {
					kwyword = hotelMainSearchViewListener.getKeyword();
				}
				Intent intent = new Intent(getContext() , HotelSelectKeywordActivity.class);
		        intent.putExtra("HotelSelectKeywordActivity.SelectedCity", getSelectedCity());
		        intent.putExtra("HotelSelectKeywordActivity.SelectedSuggestion", kwyword);
		        getContext().startActivity(intent);
		        MobclickAgent.onEvent(getContext(),"HOME-SERACH");
			}
				break;
			case R.id.select_price_button:{
				// Default price range indices are 0 to 5 unless the listener supplies its own
				// pair.
				int[] indexs = { 0, 5 };
				if(hotelMainSearchViewListener != null) {
					indexs = hotelMainSearchViewListener.getSelectedPriceIndexs();
				}
				Intent intent = new Intent(getContext(), HotelPriceSliderActivity.class);
	            intent.putExtra("PriceSliderActivity.StartEndIndex", indexs);
	            getContext().startActivity(intent);
	            MobclickAgent.onEvent(getContext(),"HOME-PRICE");
			}
				break;
			
		}
		
	}
	
	

}
