/*
 * Holds the state of one train's detail screen: the chosen train, its departure date, its stop
 * timetable and its remaining tickets. leftDate and rightDate move the date by one day, and
 * checkLeftDate then refuses dates before today and tells the listener whether the date lies in
 * the future. httpHuocheTimetable and httpHuocheYupiao send GET requests tagged with action
 * strings, and onQueryCompleled parses each response on a new thread, replaces the timetable or
 * fills in huoche's seat counts, and then calls notifyDataSetChanged. huoche must be set before
 * httpHuocheYupiao and departCalendar before any date method, since both are used without a null
 * check there.
 */
package com.quavitia.model.huoche;

import android.annotation.SuppressLint;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheSeat;
import com.quavitia.model.huoche.bean.HuocheTicket;
import com.quavitia.model.huoche.bean.HuocheTimetable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuocheDetailActModel extends KxActModel {

	public static final String HttpHuocheTimetable_QueryAction = "HuocheDetailActModel.HttpHuocheTimetable_QueryAction";
	public static final String HttpHuocheYupiao_QueryAction = "HuocheDetailActModel.HttpHuocheYupiao_QueryAction";

	private Huoche huoche;

	/**
	 * Null until setDepartCalendar or setCheckInCalendar runs.
	 */
	private Calendar departCalendar;

	/**
	 * Index in timetables of the last stop whose name contains the train's depart station; stays 0
	 * if nothing matched or nothing has loaded.
	 */
	private int firstPos = 0;

	private ArrayList<HuocheTimetable> timetables = new ArrayList<HuocheTimetable>();

	private OnCheckDateListener onCheckDateListener;

	/**
	 * Keyed by HuocheTicket.getType(); cleared at the start of every new ticket request.
	 */
	private HashMap<String, HuocheTicket> ticketmap = new HashMap<String, HuocheTicket>();

	public HuocheDetailActModel(KxApplication app) {
		super(app);
	}

	public void setOnCheckDateListener(OnCheckDateListener listener) {
		onCheckDateListener = listener;
	}

	public Huoche getHuoche() {
		return huoche;
	}

	public ArrayList<HuocheSeat> getHuocheSeats() {

		// Returns a new empty list when no train is set, so callers can iterate without a null
		// check.
		return (huoche != null) ? huoche.getSeats() : new ArrayList<HuocheSeat>();
	}

	public void setHuoche(Huoche huoche) {
		this.huoche = huoche;
		notifyDataSetChanged();
	}

	public Calendar getDepartCalendar() {
		return departCalendar;
	}

	public void setDepartCalendar(Calendar departCalendar) {
		this.departCalendar = departCalendar;
		notifyDataSetChanged();
	}

	public void setCheckInCalendar(long time) {
		departCalendar = Calendar.getInstance();
		// time is epoch milliseconds, held in a new Calendar in the default time zone.
		departCalendar.setTimeInMillis(time);
		notifyDataSetChanged();
	}

	public void leftDate() {
		// May be undone by checkLeftDate if this steps before today.
		departCalendar.add(Calendar.DATE, -1);
		checkLeftDate();
	}

	public void rightDate() {
		departCalendar.add(Calendar.DATE, 1);
		checkLeftDate();
	}

	// Keeps the depart date from going before today
	public void checkLeftDate() {
		// Dates are compared as integers from getDateInteger. A date after today notifies and
		// reports true. A date equal to today notifies and reports false. An earlier date is moved
		// forward one day without notifying and reports false. For example, pressing left on today
		// gives yesterday, which is bumped back to today, so the listener gets false.
		Calendar now = Calendar.getInstance();
		if (getDateInteger(departCalendar) > getDateInteger(now)) {
			notifyDataSetChanged();
			if (onCheckDateListener != null) {
				onCheckDateListener.onDateChanged(true);
			}
		} else {
			if (getDateInteger(departCalendar) == getDateInteger(now)) {
				notifyDataSetChanged();
			} else {
				departCalendar.add(Calendar.DATE, 1);
			}
			if (onCheckDateListener != null) {
				onCheckDateListener.onDateChanged(false);
			}
		}
	}

	private long getDateInteger(Calendar cal) {
		long l = 0;
		if (cal != null) {
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DATE);
			// MONTH is zero-based, so 31 Jan 2024 gives 2024*10000 + 0*100 + 31 = 20240031. Order
			// is kept because month and day are below 100. A null calendar gives 0.
			l = y * 10000 + m * 100 + d;
		}
		return l;
	}

	public ArrayList<HuocheTimetable> getTimetables() {
		return timetables;
	}

	public int getFirstPos() {
		return firstPos;
	}

	@SuppressLint("SimpleDateFormat")
	public String getCheckInTimeString() {
		// Gives e.g. "3月5日", followed by a space and the weekday name.
		SimpleDateFormat df = new SimpleDateFormat("M月d日");
		String date = df.format(departCalendar.getTime());
		int we = departCalendar.get(Calendar.DAY_OF_WEEK);
		String weekString = "";
		// Calendar numbers DAY_OF_WEEK from 1 for Sunday to 7 for Saturday.
		switch (we) {
		case 1:
			weekString = "周日";
			break;
		case 2:
			weekString = "周一";
			break;
		case 3:
			weekString = "周二";
			break;
		case 4:
			weekString = "周三";
			break;
		case 5:
			weekString = "周四";
			break;
		case 6:
			weekString = "周五";
			break;
		case 7:
			weekString = "周六";
			break;
		}
		return date + " " + weekString;
	}

	@Override
	public void onDestroy() {
		timetables.clear();
		super.onDestroy();
	}

	public void httpHuocheTimetable() {
		// A loaded timetable is reused and only re-notified. A fetch happens only when the list is
		// empty, no such request is in flight and a train is set, so an empty response leads to a
		// new request on the next call.
		if (timetables.size() > 0) {
			notifyDataSetChanged();
		} else {
			if (!isQuerying(HttpHuocheTimetable_QueryAction)) {
				if (huoche != null) {
					GetMethod get = new GetMethod();
					get.setAction(HttpHuocheTimetable_QueryAction);
					get.setUrl(getFullUrl("getTrainDetail"));
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("appname", getAPPNAME());
					params.put("deviceid", getDEVICEID());
					params.put("number", huoche.getName());
					get.setParams(params);
					startQuery(get);
				}
			}
		}
	}

	public void cancelHttpHuocheTimetable() {
		if (isQuerying(HttpHuocheTimetable_QueryAction)) {
			cancelQuery(HttpHuocheTimetable_QueryAction);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void httpHuocheYupiao() {
		// If a request is already running, nothing happens, not even the clearing. Otherwise old
		// tickets and seat counts are wiped and the UI is notified before the request goes out.
		if (!isQuerying(HttpHuocheYupiao_QueryAction)) {
			ticketmap.clear();
			huoche.clearSeatTicket();
			notifyDataSetChanged();
			GetMethod get = new GetMethod();
			get.setAction(HttpHuocheYupiao_QueryAction);
			get.setUrl(getFullUrl("GetTrainYupiaoFromGHC"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			params.put("from", huoche.getDepart());
			params.put("to", huoche.getArrive());
			params.put("traincode", huoche.getName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The server date format is, e.g., "2024-03-05", taken from departCalendar.
			params.put("date", sdf.format(getDepartCalendar().getTime()));
			get.setParams(params);
			startQuery(get);
		}
	}

	public void cancelHttpHuocheYupiao() {
		if (isQuerying(HttpHuocheYupiao_QueryAction)) {
			cancelQuery(HttpHuocheYupiao_QueryAction);
		}
	}

	/**
	 * Parsing runs on a new thread, so the field writes and notifyDataSetChanged happen off the
	 * thread that delivered the result.
	 */
	@Override
	protected void onQueryCompleled(final QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (HttpHuocheTimetable_QueryAction.equals(queryResult.getQuery().getAction())) {
					String code = queryResult.getApiCode();
					// Only "10000" counts as success; any other code leaves state untouched and
					// sends no notification.
					if ("10000".equals(code)) {
						Object object = queryResult.getObjectWithJsonKey("data");
						if ((object != null) && (object instanceof JSONArray)) {
							ArrayList<HuocheTimetable> tmp = new ArrayList<HuocheTimetable>();
							JSONArray arr = (JSONArray) object;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								HuocheTimetable ht = new HuocheTimetable(obj);
								// type: 1 = depart station, 2 = arrive station, 0 = other
								if (ht.getDepart().contains(huoche.getDepart())) {
									// The depart match uses contains while the arrive match needs
									// equals, so a stop whose name merely includes the depart
									// station is also marked as type 1 and moves firstPos.
									firstPos = i;
									ht.setType(1);
								} else if (ht.getDepart().equals(huoche.getArrive())) {
									ht.setType(2);
								} else {
									ht.setType(0);
								}
								tmp.add(ht);
							}
							// The whole list is swapped rather than mutated, so a list obtained
							// earlier from getTimetables keeps its old contents.
							timetables = tmp;
						}
						notifyDataSetChanged();
					}
				} else if (HttpHuocheYupiao_QueryAction.equals(queryResult.getQuery().getAction())) {
					String code = queryResult.getApiCode();
					if ("10000".equals(code)) {
						Object object = queryResult.getObjectWithJsonKey("data");
						if ((object != null) && (object instanceof JSONArray)) {
							JSONArray arr = (JSONArray) object;
							if ((arr != null) && (arr.length() > 0)) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.optJSONObject(i);
									if (obj != null) {
										HuocheTicket t = new HuocheTicket(obj);
										// A later entry with the same type overwrites an earlier
										// one.
										ticketmap.put(t.getType(), t);
									}
								}
								// Only the entry whose type equals the train name is used, and its
								// counts are copied into huoche's seats by key. If none matches,
								// the seats stay cleared from the start of the request.
								HuocheTicket t = ticketmap.get(huoche.getName());
								if (t != null) {
									for (String key : t.getCounts().keySet()) {
										int count = t.getCounts().get(key);
										huoche.putSeatTicketCount(key, count);
									}
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		}).start();
	}

	public interface OnCheckDateListener {
		/**
		 * isFuture is true only when the new date is after today.
		 */
		void onDateChanged(boolean isFuture);
	}
}
