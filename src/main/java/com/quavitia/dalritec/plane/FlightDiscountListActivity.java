/*
 * Shows the discounted flights handed over in the intent, lets the user change their order through
 * FlightListSortActivity, and on a tap queries that day's flights for the route. The depart and
 * arrive names from the intent feed the header, the query and the analytics events. The tapped
 * item is kept in flightDiscount so onQueryEnd can rebuild its date. The query runs through the
 * base class: startQuery leads to onQueryStart, which shows a loading dialog, and then to
 * onQueryEnd or onQueryError. FlightListActivity opens only for a reply with api code "10000" and
 * a non-empty flight list; otherwise an alert is shown.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.FlightDiscountListAdapter;
import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.FlightListResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * @Description 特价机票列表页。
 * */
public class FlightDiscountListActivity extends RootNextAnimActivity {
	public static final String FLIGHT_DISCOUNT_LIST = "flight_discount_list";
	/**
	 * Request code for the sort screen, matched again in onActivityResult.
	 */
	public static final int SORT_RESULT = 20869;
	public static final String DEPART = "depart";
	public static final String ARRIVE = "arrive";
	
	//出发城市
	private String depart = "";
	//到达城市
	private String arrive = "";
	
	/**
	 * Year-month-day string of the last queried flight, set in queryFlightList and sent with
	 * failure events.
	 */
	private String date = "";
	
	//特价机票数据
	private ArrayList<FlightDiscount> items;
	private FlightDiscountListAdapter flightDiscountListAdapter;
	private ListView list;
	private LoadDialog loadDialog;
	/**
	 * Item last tapped; onQueryEnd takes its date, or the current time when it is null.
	 */
	private FlightDiscount flightDiscount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = getIntent().getParcelableArrayListExtra(FLIGHT_DISCOUNT_LIST);
		
		setContentView(R.layout.plane_flight_discount_list_activity);
		// These names are shown in the header and later turned into city codes for the query; they
		// are null if the caller left the extras out.
		depart = getIntent().getStringExtra(DEPART);
		arrive = getIntent().getStringExtra(ARRIVE);
		((TextView)findViewById(R.id.header_depart)).setText(depart);
		((TextView)findViewById(R.id.header_arrive)).setText(arrive);
		((Button) findViewById(R.id.back)).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
		
		//特价
		items = getIntent().getParcelableArrayListExtra(FLIGHT_DISCOUNT_LIST);
		list = (ListView) findViewById(R.id.result_list);
		list.setOnItemClickListener(itemClickListener);
		flightDiscountListAdapter = new FlightDiscountListAdapter(this);
		list.setAdapter(flightDiscountListAdapter);
		// The list shows whatever the intent carried, in the adapter's current sort order.
		flightDiscountListAdapter.setItems(items);
		Button sort = (Button) findViewById(R.id.sort);
		sort.setOnClickListener(sortClickListener);
	}
	
	private View.OnClickListener sortClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FlightDiscountListActivity.this, FlightListSortActivity.class);
			// Sends the current sort type so the sort screen can mark the active choice.
			intent.putExtra(FlightListSortActivity.SORT_TYPE, flightDiscountListAdapter.getSortType());
			startInputActivityForResult(intent, SORT_RESULT);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SORT_RESULT:
			// A back press on the sort screen gives no OK result, so the list order stays as it
			// was.
			if (resultCode == RESULT_OK && data != null) {
				// A missing extra falls back to 0, the price order.
				flightDiscountListAdapter.sort(data.getIntExtra(FlightListSortActivity.SORT_TYPE, 0));
			}
			break;
			default:
				break;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			flightDiscount = flightDiscountListAdapter.getItem(pos);
			queryFlightList(flightDiscount);
		}
	};
	
	/**
	 * 选择特价机票后查询该日航班
	 * */
	private void queryFlightList(FlightDiscount flight) {
		if (flight != null) {
			// Marks the query as outbound; onQueryEnd reads this flag when updating the
			// price-trend entry.
			Tools.IS_BACK_FLIGHT = false;
			
			//获取起飞和落地的城市三字代码
			CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
			// The query needs city codes, not the display names held in depart and arrive.
			String departCode = cdh.getCodeByName(depart);
			String arriveCode = cdh.getCodeByName(arrive);
			
			//将航班日期格式化为 年-月-日
			Calendar east8Calendar = Tools.getEast8CalendarTimeIs0();
			east8Calendar.setTimeInMillis(flight.mDate);
			// Calendar months start at 0, hence the +1, and fields are not zero-padded, so month
			// index 2 with day 5 gives "...-3-5".
			date = east8Calendar.get(Calendar.YEAR) + "-" + (east8Calendar.get(Calendar.MONTH) + 1) + "-" + east8Calendar.get(Calendar.DAY_OF_MONTH);
			// The three values fill the placeholders in order; the reply comes back to the
			// callbacks below under the same action name.
			startQuery(
					"getflightwiththreecode", 
					"depart=?&arrive=?&date=?", 
					new String[]{departCode, arriveCode, date}
			);
		}
	}

	@Override
	protected void onQueryStart(String queryAction) {
		// While the activity is paused no dialog is shown, so later callbacks find loadDialog null
		// and do nothing visible.
		if ("getflightwiththreecode".equals(queryAction) && !inOnPause) {
			Tools.updateLastFlightListResult(queryHelper, queryAction);
            // Dismissing the loading dialog cancels the pending query.
            loadDialog = new LoadDialog(this, "正在加载航班信息", new Runnable() {
                public void run() {
                    cancelQuery("getflightwiththreecode");
                }
            });
            loadDialog.show();
		}
	}
	
	@Override
	protected void onQueryError(String queryAction) {
		// Requiring a live loadDialog means the error is shown only for a query this screen
		// started and has not yet handled.
		if ("getflightwiththreecode".equals(queryAction) && !inOnPause && loadDialog != null) {
             loadDialog.cancel();
             loadDialog = null;
             AlertDialog dlg = new AlertDialog.Builder(this).create();
             dlg.setMessage("没有搜索到符合您的搜索条件的航班");
             dlg.setButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 }
             });
             dlg.show();

             // Failure is reported with the route and the date string built in queryFlightList.
             if (Tools.UMENG) {
                 // 统计查询失败的航班信息
                 HashMap<String, String> params = new HashMap<String, String>();
                 params.put("depart", depart);
                 params.put("arrive", arrive);
                 params.put("date", date);
                 MobclickAgent.onEvent(this, "flight_view_fail", params);
             }
		}
	}
	
	
	/**
	 * 根据返回结果的api_code和航班列表判断是否跳转到航班列表页
	 */
	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("getflightwiththreecode".equals(queryAction) && !inOnPause) {
			Tools.updateLastFlightListResult(queryHelper, queryAction);
            // Reads the flag set to false in queryFlightList, so the price-trend entry is stored
            // as an outbound one.
            final boolean backFlight = Tools.IS_BACK_FLIGHT;
            final Calendar priceCalendar = Tools.getEast8CalendarTimeIs0();
            // Uses the tapped flight's day, or today when no item was tapped.
            priceCalendar.setTimeInMillis(flightDiscount == null ? System.currentTimeMillis() : flightDiscount.mDate);
            Tools.updateQushiPriceResultItem(backFlight, priceCalendar.get(Calendar.YEAR), priceCalendar.get(Calendar.MONTH) + 1, priceCalendar.get(Calendar.DAY_OF_MONTH));
            // A null dialog means the query was cancelled or started while paused, so neither
            // navigation nor an alert follows.
            if (loadDialog != null) {
                FlightListResult flResult = new FlightListResult(result);
                // Both the success code and at least one flight are needed; a success code with an
                // empty list still shows the alert.
                if ("10000".equals(flResult.getApiCode()) && flResult.getFlightList().size() > 0) {
                    // 获取数据成功
                    final String date;
                    final Calendar listCalendar = Tools.getEast8CalendarTimeIs0();
                    listCalendar.setTimeInMillis(flightDiscount == null ? System.currentTimeMillis() : flightDiscount.mDate);
                    date = listCalendar.get(Calendar.YEAR) + "-" + (listCalendar.get(Calendar.MONTH) + 1) + "-" + listCalendar.get(Calendar.DAY_OF_MONTH);
                    // Clears the stored list-query parameters before FlightListActivity opens.
                    Tools.clearSaveFlightListQueryParams(this);
                    Intent intent = new Intent(this, FlightListActivity.class);
                    intent.putExtra("depart", depart);
                    intent.putExtra("arrive", arrive);
                    intent.putExtra("date", date);
                    startNextActivity(intent);
                } else {
                    // 未搜索到航班
                    AlertDialog dlg = new AlertDialog.Builder(this).create();
                    dlg.setMessage("没有搜索到符合您的搜索条件的航班");
                    dlg.setButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dlg.show();

                    if (Tools.UMENG) {
                        // 统计查询失败的航班信息
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("depart", depart);
                        params.put("arrive", arrive);
                        // In this branch date is the field filled by queryFlightList.
                        params.put("date", date);
                        MobclickAgent.onEvent(this, "flight_view_fail", params);
                    }
                }
            }
            // The dialog is closed after either outcome and cleared, so a late error callback does
            // nothing.
            if (loadDialog != null) {
                loadDialog.cancel();
                loadDialog = null;
            }
		}
	}
	
}
