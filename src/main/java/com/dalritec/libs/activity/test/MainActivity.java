/*
 * Test screen that fills a SclDragRefreshListView with a fixed adapter of 60 rows, each a TextView
 * showing its 1-based row number. It also logs the window's description.
 */
package com.dalritec.libs.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.view.SclDragRefreshListView;

public class MainActivity extends Activity {
	
	private SclDragRefreshListView mContentListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_about_quavitia_activity);
		
		mContentListView = (SclDragRefreshListView) findViewById(R.dimen.activity_horizontal_margin);
		mContentListView.setAdapter(new TestAdapter());
		Log.i("MainActivity", getWindow().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.color.huoche_main_color, menu);
		return true;
	}
	
	/**
	 * Each item and its id is simply its position. getView ignores convertView and builds a new
	 * TextView on every call. setHeight takes pixels, so each row is 80 px tall.
	 */
	class TestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 60;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(MainActivity.this);
			tv.setHeight(80);
			// Adds one so that rows read 1 to 60 instead of 0 to 59.
			tv.setText(String.valueOf(position + 1));
			return tv;
		}
	}
}
