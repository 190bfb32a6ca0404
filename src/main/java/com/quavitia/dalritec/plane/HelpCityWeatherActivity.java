/*
 * Shows a weather list for the city passed in the launching intent. onCreate wires the header and
 * the back and refresh buttons, then starts the first query. The three query callbacks share the
 * refresh widgets and the dialog. onQueryStart hides the refresh button, spins the progress bar
 * and opens a LoadDialog. onQueryError and onQueryEnd restore the widgets and dismiss the dialog,
 * and only onQueryEnd refills the adapter from the parsed result.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.HelpCityWeatherListItemAdapter;
import com.quavitia.dalritec.plane.bean.Weather;
import com.quavitia.dalritec.plane.model.http.CityWeatherResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.util.ArrayList;

/**
 * 天气详情
 */
public class HelpCityWeatherActivity extends RootNextAnimActivity {

	/**
	 * Intent extra keys read in onCreate: CITY selects the city to query and TITLE fills the
	 * header text.
	 */
	public static final String CITY = "city";
	
	public static final String TITLE = "title";
	
	private Button refreshButton;
	private RelativeLayout refreshRoot;
	private SclProgressBar refreshProgressBar;

	private ListView lvList;
	private HelpCityWeatherListItemAdapter helpCityWeatherListItemAdapter;
	
	/**
	 * The default is overwritten in onCreate by the CITY extra, so it becomes null when the
	 * launching intent carries no such extra.
	 */
	private String city = "北京";

	/**
	 * Holds a dialog only while a weather query is pending; both finishing callbacks cancel it and
	 * reset the field to null.
	 */
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.plane_help_city_weather_list);

		((TextView)findViewById(R.id.headertitle)).setText(getIntent().getStringExtra(TITLE));
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		city = getIntent().getStringExtra(CITY);
		
		refreshButton = (Button) findViewById(R.id.ButtonRefreshStatus);
		refreshRoot = (RelativeLayout) findViewById(R.id.progress_bar_root);
		refreshProgressBar = (SclProgressBar) findViewById(R.id.progress_bar);
		
		lvList = (ListView) findViewById(R.id.ListViewResultList);
		helpCityWeatherListItemAdapter = new HelpCityWeatherListItemAdapter(this);
		lvList.setAdapter(helpCityWeatherListItemAdapter);
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryCityWeatherList();
			}
		});
		
		queryCityWeatherList();
	}

	
	private void queryCityWeatherList(){
		// An empty or missing city starts no query, so no callback runs and the progress widgets
		// stay as they are.
		if(!(Tools.isEmpty(city))){
			// The action name must match the string compared in the three callbacks below; the
			// single placeholder in "city=?" pairs with the one-element argument array.
			startQuery("getTrainWeather", "city=?", new String[]{city});
		}
	}
	
	@Override
	protected void onQueryStart(String queryAction) {
		if ("getTrainWeather".equals(queryAction)) {
			refreshButton.setVisibility(View.INVISIBLE);
			refreshRoot.setVisibility(View.VISIBLE);
			refreshProgressBar.start();
 
			// The runnable repeats the widget cleanup of the end callbacks and also cancels the
			// pending "getTrainWeather" action, so that LoadDialog can abort the query.
			loadDialog = new LoadDialog(this, "正在加载" + city + "的天气信息", new Runnable() {
				@Override
				public void run() {
					refreshButton.setVisibility(View.VISIBLE);
					refreshRoot.setVisibility(View.INVISIBLE);
					refreshProgressBar.stop();
					
					cancelQuery("getTrainWeather");
				} 
			});
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("getTrainWeather".equals(queryAction)) {
			// Scrolls back to the first row so the list starts at the top after a refresh.
			lvList.setSelection(0);
			refreshButton.setVisibility(View.VISIBLE);
			refreshRoot.setVisibility(View.INVISIBLE);
			refreshProgressBar.stop();
			
			if(loadDialog != null){
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("getTrainWeather".equals(queryAction)) {
			lvList.setSelection(0);
			refreshButton.setVisibility(View.VISIBLE);
			refreshRoot.setVisibility(View.INVISIBLE);
			refreshProgressBar.stop();
			
			// Clearing before parsing means a result that fails the check below leaves an empty
			// list rather than the previous entries.
			helpCityWeatherListItemAdapter.clear();
			CityWeatherResult cwresult = new CityWeatherResult(result);
			// The list is filled only when the parsed api code equals "10000" and at least one
			// weather entry is present.
			if ("10000".equals(cwresult.getApiCode()) && cwresult.getWeathers().size() > 0) {
				ArrayList<Weather> ws = cwresult.getWeathers();
				helpCityWeatherListItemAdapter.setItems(ws);
			}
			
			if(loadDialog != null){
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

}
