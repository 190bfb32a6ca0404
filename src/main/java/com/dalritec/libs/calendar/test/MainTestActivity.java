/*
 * Test screen for SclCalendarView. It turns on today's highlight and blocks selecting days before
 * today. The month and year of the shown month appear in a title TextView, a clicked date is shown
 * as a toast, and a button scrolls the calendar back to today. Listener callbacks post their UI
 * work to a Handler created in onCreate, so the work runs on the thread that created it.
 */
package com.dalritec.libs.calendar.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.calendar.SclCalendarView;

import java.util.ArrayList;

public class MainTestActivity extends Activity {
	private SclCalendarView mSclCalendarView;
	private Button mBMoveToToday;
	private TextView mTvTitle;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Handler is created before the listener is registered, so the callbacks can post to
		// it as soon as they fire.
		mHandler = new Handler();
		setContentView(R.layout.hotel_about_quavitia_activity);
		mTvTitle = (TextView) findViewById(R.id.pullUpFromBottom);
		mBMoveToToday = (Button) findViewById(R.id.both);
		mSclCalendarView = (SclCalendarView) findViewById(R.id.auto_focus);

		mSclCalendarView.setShowTodayBackgroundColor(true);
		mSclCalendarView.setCanSelectedBeforeToday(false);
		SclCalendarView.DayItem d = new SclCalendarView.DayItem();
		d.year = 2012;
		d.month = 9;
		d.day = 18;
		mSclCalendarView.setDateListener(new SclCalendarView.DateListener() {
			@Override
			public void onCurrentMonthChanged(final int year, final int month) {
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						// The month is shown plus one, so a callback month of 8 reads as 9.
						mTvTitle.setText(year + "/" + (month + 1));
					}});
			}
			@Override
			public void onSelectedDay(final ArrayList<SclCalendarView.DayItem> days) {
			}
			@Override
			public void onClickedDay(final SclCalendarView.DayItem day) {
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(MainTestActivity.this, day.year + "/" + (day.month + 1) + "/" + day.day, Toast.LENGTH_SHORT).show();
					}});
			}
		});
		
		mBMoveToToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSclCalendarView.moveToToday();
			}
		});
	}
}
