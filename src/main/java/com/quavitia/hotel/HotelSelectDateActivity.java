/*
 * Works as an invisible relay to SclCalendarActivity. It turns the incoming int array into a
 * HotelFilter of check-in and check-out seconds, waits for the calendar's result, and turns the
 * returned seconds back into six ints. Subclasses change only getBroadcastAction, so the same
 * round trip serves several receivers.
 */
package com.quavitia.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.calendar.SclCalendarActivity;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelMainActModel;

import java.util.Calendar;

/**
 * The hotel search form's date picker: shows the app's hotel calendar (check-in and check-out,
 * dalritec.hotel.calendar.SclCalendarActivity) from the dates given ("HotelSelectDateActivity.
 * SelectedDate": {year, 0-based month, day} of the check-in, optionally followed by the
 * check-out's) and broadcasts the two days picked as int[6] under getBroadcastAction().
 */
public class HotelSelectDateActivity extends KxUMActivity {
	public static final String SelectedDate = HotelMainActModel.SelectedDate;
	private static final int REQUEST_DATE = 0x4d01;

	/** The search form's model listens for this one; the list's and detail's pickers send others. */
	protected String getBroadcastAction() {
		return HotelMainActModel.SelectDateBroadcast;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(new FrameLayout(this));
		super.onCreate(savedInstanceState);
		// Only the first creation launches the calendar; after recreation the pending result is
		// awaited instead.
		if (savedInstanceState == null) {
			int[] d = getIntent().getIntArrayExtra(SelectedDate);
			Calendar in = Calendar.getInstance();
			in.set(Calendar.HOUR_OF_DAY, 0);
			if (d != null && d.length >= 3)
				in.set(d[0], d[1], d[2]);
			// The clock fields are cleared after the date is set, so the seconds value falls on
			// local midnight of the check-in day.
			in.set(Calendar.HOUR_OF_DAY, 0);
			in.set(Calendar.MINUTE, 0);
			in.set(Calendar.SECOND, 0);
			in.set(Calendar.MILLISECOND, 0);
			Calendar out = (Calendar) in.clone();
			// Without a full six-int array, check-out defaults to the day after check-in; month 0
			// day 31 gives month 1 day 1, because add rolls the month over.
			if (d != null && d.length >= 6)
				out.set(d[3], d[4], d[5]);
			else
				out.add(Calendar.DATE, 1);
			// the calendar takes and gives seconds at local midnight
			HotelFilter filter = new HotelFilter();
			filter.setCheckInTime(in.getTimeInMillis() / 1000);
			filter.setCheckOutTime(out.getTimeInMillis() / 1000);
			Intent calendar = new Intent(this, SclCalendarActivity.class);
			calendar.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, filter);
			startActivityForResult(calendar, REQUEST_DATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose RETURN_FLAG is true is passed on; anything else ends the relay
		// without a broadcast.
		if (requestCode == REQUEST_DATE && data != null && data.getBooleanExtra(SclCalendarActivity.RETURN_FLAG, false)) {
			HotelFilter filter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
			if (filter != null) {
				Calendar in = Calendar.getInstance();
				// Seconds are multiplied back to milliseconds and read in the default zone; MONTH
				// stays 0-based, as on input.
				in.setTimeInMillis(filter.getCheckInTime() * 1000);
				Calendar out = Calendar.getInstance();
				out.setTimeInMillis(filter.getCheckOutTime() * 1000);
				Intent b = new Intent(getBroadcastAction());
				b.putExtra(SelectedDate, new int[] { in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DATE),
						out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DATE) });
				sendBroadcast(b);
			}
		}
		finish();
	}
}
