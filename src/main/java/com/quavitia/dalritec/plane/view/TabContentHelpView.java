/*
 * Shows the help tab for one selected airport. Each help section is shown only when the help-info
 * database has rows for that airport, and each button opens a detail screen keyed by the airport's
 * code. On construction the view loads the airport list, defaults to code "PEK" and starts a
 * location request. When a fix arrives, the city is cleaned into findCity and the host-supplied
 * queryAirportWithCity runnable runs, which may call setFindAirport. The canUseFindAirport flag
 * lets a location-derived airport replace the current one only until the user opens the picker in
 * selectJichang. mAirport is shared by every handler and must be set before updateJichangName or
 * updateViewItem runs.
 */
package com.quavitia.dalritec.plane.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.HelpBusListActivity;
import com.quavitia.dalritec.plane.HelpCarriedgateActivity;
import com.quavitia.dalritec.plane.HelpCityWeatherActivity;
import com.quavitia.dalritec.plane.HelpPhoneListActivity;
import com.quavitia.dalritec.plane.HelpYidaoCallActivity;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.bean.Airport;
import com.quavitia.dalritec.plane.bean.Bus;
import com.quavitia.dalritec.plane.bean.Phone;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.model.AirportsDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class TabContentHelpView extends RelativeLayout implements BDLocationListener {

	/**
	 * Used for the database helpers, the picker dialog and launching screens; a MainActivity host
	 * gets its own launch route.
	 */
	private Context context;
	/**
	 * City name from the last location fix with "市" removed, or "北京" when the fix has no city; it
	 * is null until the first fix arrives.
	 */
	private String findCity;
	
	/**
	 * Every airport from AirportsDatabaseHelper, reloaded in init and selectJichang; a dialog item
	 * position is an index into this list.
	 */
	private List<Airport> mAirports = new ArrayList<Airport>();
	/**
	 * Last value passed to setFindAirport, stored even when it is not applied, so getFindAirport
	 * can differ from getSelectedAirport.
	 */
	private Airport mFindAirport = new Airport();
	/**
	 * Airport whose help info is displayed; button handlers read its name, city and code at click
	 * time.
	 */
	private Airport mAirport = new Airport();
	
	/**
	 * Starts true and is set to false in selectJichang; after that, setFindAirport no longer
	 * changes mAirport.
	 */
	private boolean canUseFindAirport = true;

	private LocationClient locationClient;
	/**
	 * Runs after findCity is assigned in onReceiveLocation, so getFindCity already returns the new
	 * city when it runs.
	 */
	private Runnable queryAirportWithCity;
	
	/**
	 * Runs after a dialog pick, once the name and section visibility already reflect the new
	 * airport.
	 */
	private Runnable queryAirportHelpInfo;
	
	private Button mBJichangNameBg;
	private Button mBJichangPhoneBg;
	private Button mBAirlinePhoneBg;
	private Button mBJichangTBg;
	private Button mBJichangBusBg;
	private Button mBJichangFastTrackBg;
	private Button mBJichangWeatherBg;
	private Button mByongcheBg;
	
	public TabContentHelpView(Context context) {
		super(context);
		init(context);
	}
	
	public TabContentHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TabContentHelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);	
	}

	/**
	 * A MainActivity host launches through its own startNextActivity; any other Context launches
	 * the intent directly.
	 */
	private void startNextActivity(Intent intent) {
    	if (context instanceof MainActivity) {
    		((MainActivity)context).startNextActivity(intent);
    	} else {
    		context.startActivity(intent);
    	}
    }
	
	/**
	 * The layout is inflated before any findViewById call, and mAirport is chosen before
	 * updateJichangName and updateViewItem run, because both of those methods dereference the
	 * buttons and mAirport.
	 */
	private void init(Context context) {
		this.context = context;
		
		locationClient = new LocationClient(this.context.getApplicationContext());
		// This view is the listener, so the fix is delivered to onReceiveLocation below.
		locationClient.registerLocationListener(this);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setAddrType("all");//返回的定位结果包含地址信息
		locationOption.disableCache(true);// 禁止启用缓存定位
		locationClient.setLocOption(locationOption);
		locationClient.requestLocation();
		locationClient.start();
		
		// Inflated without a parent and then added as this layout's child, so the findViewById
		// calls below search inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.plane_view_main_tab_help, null);
		addView(view);

		mBJichangNameBg = (Button) findViewById(R.id.ButtonJichangNameBg);
		mBJichangBusBg = (Button) findViewById(R.id.ButtonJichangBusBg);
		mBJichangFastTrackBg = (Button) findViewById(R.id.ButtonJichangFastTrackBg);
		mBJichangWeatherBg = (Button) findViewById(R.id.ButtonJichangWeatherBg);
		mBJichangTBg = (Button) findViewById(R.id.ButtonJichangTBg);
		mBJichangPhoneBg = (Button) findViewById(R.id.ButtonJichangPhoneBg);
		mBAirlinePhoneBg = (Button) findViewById(R.id.ButtonAirlinePhoneBg);
		mByongcheBg = (Button) findViewById(R.id.ButtonYongCheBg);

		mBJichangNameBg.setOnClickListener(clickListener);
		mBJichangBusBg.setOnClickListener(clickListener);
		mBJichangFastTrackBg.setOnClickListener(clickListener);
		mBJichangWeatherBg.setOnClickListener(clickListener);
		mBJichangTBg.setOnClickListener(clickListener);
		mBJichangPhoneBg.setOnClickListener(clickListener);
		mBAirlinePhoneBg.setOnClickListener(clickListener);
		mByongcheBg.setOnClickListener(clickListener);
		
		canUseFindAirport = true;
		mAirports.clear();
		AirportsDatabaseHelper airportsDbHelper = AirportsDatabaseHelper.getInstance(this.context);
		airportsDbHelper.open();
		mAirports.addAll(airportsDbHelper.getAllAirports());
		// If airports exist, the code "PEK" is looked up. If the table is empty, a placeholder
		// with that same code is filled in, so updateViewItem still has a code to query.
		if (mAirports.size() > 0) {
			mAirport =airportsDbHelper.getAirportByCode("PEK");
		} else {
			mAirport.setCity("北京");
			mAirport.setCode("PEK");
			mAirport.setName("北京首都机场");
		}
		airportsDbHelper.close();
		
		updateJichangName();
		
		updateViewItem();
	}
	
	/**
	 * A null airport still overwrites mFindAirport but never changes the display. A non-null one
	 * is applied only while the user has not yet used the picker.
	 */
	public void setFindAirport(Airport airport) {
		mFindAirport = airport;
		if (canUseFindAirport && airport != null) {
			mAirport = airport;
			updateJichangName();
			updateViewItem();
		}
	}
	
	public Airport getFindAirport(){
		return mFindAirport;
	}
	
	/**
	 * Refreshes section visibility only when code is non-empty and equals the displayed airport's
	 * code; calls for any other code do nothing.
	 */
	public void updateViewsByAirport(String code) {
		if (!Tools.isEmpty(code) 
				&& code.equals(mAirport.getCode())) {
			updateViewItem();
		}
	}
	
	public Airport getSelectedAirport() {
		return mAirport;
	}
	
	public String getFindCity() {
		return findCity;
	}
	
	public void setQueryAirportWithCity(Runnable query) {
		queryAirportWithCity = query;
	}
	
	public void setQueryAirportHelpInfo(Runnable query) {
		queryAirportHelpInfo = query;
	}
	
	private void updateJichangName() {
		mBJichangNameBg.setText(mAirport.getName());
	}
	
	/**
	 * Runs five queries for the current code and shows each section only if its list is non-empty,
	 * so an airport with no help rows hides all five. The database is opened and closed within
	 * this call.
	 */
	private void updateViewItem() {
		String code = mAirport.getCode();
		
		AirportHelpInfoDatabaseHelper helpInfoDbHelper = AirportHelpInfoDatabaseHelper.getInstance(context);
		helpInfoDbHelper.open();
		
		ArrayList<Phone> phones = helpInfoDbHelper.getAirportHelpAirportPhoneWithCode(code);
		findViewById(R.id.airport_phone).setVisibility(phones.size() > 0 ? View.VISIBLE : View.GONE);
		
		phones = helpInfoDbHelper.getAirportHelpAirlinePhoneWithCode(code);
		findViewById(R.id.airline_phone).setVisibility(phones.size() > 0 ? View.VISIBLE : View.GONE);
		
		ArrayList<String> carriedgates = helpInfoDbHelper.getAirportHelpCarriedgateWithCode(code);
		findViewById(R.id.airport_gate).setVisibility(carriedgates.size() > 0 ? View.VISIBLE : View.GONE);
		
		// The boolean selects between two bus lists. false feeds the airport_bus section and true
		// feeds the airport_track section, matching the fast-track button that adds is_fast_track.
		ArrayList<ArrayList<Bus>> buses = helpInfoDbHelper.getAirportHelpBusesWithCode(code, false);
		findViewById(R.id.airport_bus).setVisibility(buses.size() > 0 ? View.VISIBLE : View.GONE);
		
		buses = helpInfoDbHelper.getAirportHelpBusesWithCode(code, true);
		findViewById(R.id.airport_track).setVisibility(buses.size() > 0 ? View.VISIBLE : View.GONE);
		
		helpInfoDbHelper.close();
	}
	
	/**
	 * One listener serves all eight buttons and dispatches on view id. Extras come from mAirport
	 * at click time, so an airport change affects only later clicks.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.ButtonJichangNameBg:
				selectJichang();
				break;
				
			// Only the weather screen receives the city rather than the airport code.
			case R.id.ButtonJichangWeatherBg:
				intent = new Intent(context, HelpCityWeatherActivity.class);
				intent.putExtra("title", mAirport.getName());
				intent.putExtra("city", mAirport.getCity());
				startNextActivity(intent);
				break;
			
			case R.id.ButtonJichangPhoneBg:
				intent = new Intent(context, HelpPhoneListActivity.class);
				intent.putExtra("title", mAirport.getName());
				intent.putExtra("airport_code", mAirport.getCode());
				startNextActivity(intent);
				break;
				
			// Opens the same phone-list screen as the airport-phone button, but with a fixed title
			// and the is_airline extra.
			case R.id.ButtonAirlinePhoneBg:
				intent = new Intent(context, HelpPhoneListActivity.class);
				intent.putExtra("title", "航空公司服务电话");
				intent.putExtra("is_airline", true);
				intent.putExtra("airport_code", mAirport.getCode());
				startNextActivity(intent);
				break;
				
			case R.id.ButtonJichangTBg:
				intent = new Intent(context, HelpCarriedgateActivity.class);
				intent.putExtra("airport_code", mAirport.getCode());
				startNextActivity(intent);
				break;
				
			case R.id.ButtonJichangBusBg:
				intent = new Intent(context, HelpBusListActivity.class);
				intent.putExtra("airport_code", mAirport.getCode());
				startNextActivity(intent);
				break;
				
			case R.id.ButtonJichangFastTrackBg:
				intent = new Intent(context, HelpBusListActivity.class);
				intent.putExtra("airport_code", mAirport.getCode());
				intent.putExtra("is_fast_track", true);
				startNextActivity(intent);
				break;
				
			case R.id.ButtonYongCheBg:
				intent = new Intent(context, HelpYidaoCallActivity.class);
				intent.putExtra("airport_code", mAirport.getCode());
				startNextActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Disables location-driven updates first, so a later fix cannot replace the airport. The flag
	 * stays false even if the dialog is dismissed without a choice. The airport list is then
	 * reloaded for the picker.
	 */
	private void selectJichang() {
		canUseFindAirport = false;
		mAirports.clear();
		AirportsDatabaseHelper airportsDbHelper = AirportsDatabaseHelper.getInstance(context);
		airportsDbHelper.open();
		mAirports.addAll(airportsDbHelper.getAllAirports());
		airportsDbHelper.close();
		
		// Names are built in list order, so dialog position which indexes mAirports directly; an
		// empty table gives a dialog with no items.
		String[] jcNames = new String[mAirports.size()];
		for (int i = 0; i < jcNames.length; ++i) {
			Airport airport = mAirports.get(i);
			jcNames[i] = airport.getName();
		}
		AlertDialog dlg = new AlertDialog.Builder(context).setItems(jcNames, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAirport = mAirports.get(which);
						updateJichangName();
						updateViewItem();
						if (queryAirportHelpInfo != null) {
							queryAirportHelpInfo.run();
						}
					}
				}).create();
		dlg.setTitle("选择机场");
		dlg.show();
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		findCity = loc.getCity();
		findCity = Tools.isEmpty(findCity)?"北京":findCity;
		findCity = findCity.replaceAll("市", "");
		if (queryAirportWithCity != null) {
			queryAirportWithCity.run();
		}
		locationClient.stop();
	}
	
	/**
	 * Point-of-interest results are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation loc) {
		
	}
}
