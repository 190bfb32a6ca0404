/*
 * Has no screen of its own: it starts the calendar at the given date, turns the chosen day into
 * year, month and day, broadcasts them, and finishes whether or not a day was chosen.
 */
package com.quavitia.huoche;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavitia.model.KxUMActivity;
import com.ralrazo.CalendarActivity;
import com.ralrazo.TrafficTimeUtils;

import java.util.Calendar;

/**
 * The train search's date picker: shows the app's calendar (com.ralrazo.CalendarActivity) from the
 * date given ("HuocheSelectDateActivity.SelectedDate", epoch ms) and broadcasts the day picked
 * (HuocheSelectDateActModel.SelectDateBroadcast, {year, zero-based month, day}) to the search form.
 */
public class HuocheSelectDateActivity extends KxUMActivity {
	public static final String SelectedDate = "HuocheSelectDateActivity.SelectedDate";
	public static final String SelectDateBroadcast = "HuocheSelectDateActModel.SelectDateBroadcast";
	public static final String SelectedDateExtra = "HuocheSelectDateActModel.SelectedDate";
	private static final int REQUEST_DATE = 0x4b03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(new android.widget.FrameLayout(this));
		super.onCreate(savedInstanceState);
		// After recreation the calendar has already been started, so it is not started twice.
		if (savedInstanceState == null) {
			// Without the extra, the calendar opens at the current time.
			long date = getIntent().getLongExtra(SelectedDate, System.currentTimeMillis());
			Intent calendar = new Intent(this, CalendarActivity.class);
			calendar.setData(Uri.parse("kxtrain://calendar?selectedDate=" + date));
			startActivityForResult(calendar, REQUEST_DATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result sends nothing; a result that is not a whole number makes
		// parseLong throw.
		if (requestCode == REQUEST_DATE && resultCode == RESULT_OK && data != null && data.getStringExtra("result") != null) {
			// the calendar answers midnight GMT+8 of the day tapped: read in its zone
			Calendar c = TrafficTimeUtils.getCalendar(Long.parseLong(data.getStringExtra("result")));
			Intent b = new Intent(SelectDateBroadcast);
			// MONTH is zero-based, so 1 March is sent as {year, 2, 1}.
			b.putExtra(SelectedDateExtra, new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) });
			sendBroadcast(b);
		}
		finish();
	}
}
