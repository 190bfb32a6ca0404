/*
 * Lists the trains saved in the collection store and, when one is tapped, opens
 * CheciDetailActivity for it. With a network connection a tap runs two queries in turn through the
 * shared query model. The first is a train detail query, whose result goes into
 * mQueryCheciDetailResult. The second is a station-to-station price query that rebuilds the
 * train's ticket list before navigating. Without a connection, a background thread reads the
 * detail from the offline database into the same field and posts the train to mHandlerOffline,
 * which clears its tickets and navigates.
 */
package com.quavitia.dalritec.huoche.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.CheciListItemAdapter;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanDetailResult_2;
import com.quavitia.dalritec.huoche.dialog.LoadingDialog;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanDetailQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CollectionActivity extends Activity {


	/* static field */
	public final static int OFFLINECHECI = 4;

	private TextView mCount;
	private ListView mListView;
	private CheciListItemAdapter mCheciListItemAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set true by showLoadingDialog and by the offline handler; the detail query's onQueryEnd
	 * stops before the price query while it is false.
	 */
	private boolean isFinish = false;

	private Handler mHandler;
	private Handler mHandlerOffline;

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static CollectionActivity ME = null;

	private HuoCheQueryModel mQueryModel;
	private HuocheTheApplication mTheApplication;
	/**
	 * Filled by either the online detail query or the offline database lookup; goCheCiDetails
	 * passes it on as the checidetails extra, so it must be set before navigating.
	 */
	private QueryCheciDetailResult mQueryCheciDetailResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoche_collection_activity);
		ME = this;

		mTheApplication = (HuocheTheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModelHuoChe();
		// Created on the main thread here and handed to both query params.
		mHandler = new Handler();
		
		mCount = (TextView) findViewById(R.id.TextViewAllCount);
		mListView = (ListView) findViewById(R.id.ListViewResultList);
		mCheciListItemAdapter = new CheciListItemAdapter(mTheApplication);
		// The saved trains from Sp.getCollection() become the adapter's items, and its count
		// drives both the label and the empty view.
		mCheciListItemAdapter.setItems(Sp.getCollection());
		mCheciListItemAdapter.setOnItemListener(mOnClicItemkListener);
		mListView.setAdapter(mCheciListItemAdapter);
		// For example, three saved trains show "3条".
		mCount.setText(mCheciListItemAdapter.getCount() + "条");
		fanHui();
		initHandlerOffline();
		// With no saved trains, the list is hidden and the empty-collection text is shown in its
		// place.
		if (mCheciListItemAdapter.getCount() <= 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.TextView_no_collecton).setVisibility(View.VISIBLE);
		}

	}

	private void fanHui() {
		findViewById(R.id.TextView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CollectionActivity.this.finish();
					}

				});
	}

	private void showLoadingDialog() {
		// Marks the flow as active so the detail query goes on to the price query; any earlier
		// dialog is cancelled first so mLoadingDialog holds at most one.
		isFinish = true;
		cancelLoadingDialog();
		mLoadingDialog = new LoadingDialog(this, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Works when no dialog exists: the null check skips cancel, and the field is cleared either
	 * way.
	 */
	public void cancelLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
			mLoadingDialog.clearAnimnation();
		}
		mLoadingDialog = null;
		if (Tools.UMENG) {
			Log.i("test", "cancel cancel");
		}

	}

	View.OnClickListener mOnClicItemkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to be an Integer adapter position; any other tag
			// makes the cast throw.
			int pos = (Integer) v.getTag();
			// A true network state picks the online two-query path, and false picks the offline
			// database path.
			if (Tools.getNetStateType(mTheApplication)) {
				queryCheCiDetail(mCheciListItemAdapter.getItem(pos));
			} else {
				checiOffline(mCheciListItemAdapter.getItem(pos));
			}
		}
	};

	private void queryCheCiDetail(final YupiaoCheci checi) {
		CheciQueryParam param = new CheciQueryParam(this);
		param.mNumber = checi.mNumber;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
				showLoadingDialog();
			}

			@Override
			public void onQueryError(String message) {
				cancelLoadingDialog();
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				// Unless a result exists and requestIs10000 returns true, the flow ends here with
				// the dialog dismissed.
				if (result == null || !result.requestIs10000()) {
					cancelLoadingDialog();
					return;
				}

				// Stored before the isFinish check, because goCheCiDetails later reads it.
				mQueryCheciDetailResult = (QueryCheciDetailResult) result;

				if (checi == null || !isFinish) {
					return;
				}
				// A negative countAll means counts are unknown, so every existing ticket is set to
				// hide its count.
				if (checi.countAll < 0) {
					for (int i = 0; i < checi.mTickets.size(); i++) {
						checi.mTickets.get(i).isShowCount = false;
					}
				}
				queryZhanzhanPrice(checi);
			}

			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}
		};
		mQueryModel.queryCheci(param);
	}

	private void queryZhanzhanPrice(final YupiaoCheci checi) {
		ZhanzhanDetailQueryParam zhanzhanParam = new ZhanzhanDetailQueryParam(
				this);
		zhanzhanParam.depart = checi.mRoute.mDepart;
		zhanzhanParam.arrive = checi.mRoute.mArrive;
		zhanzhanParam.mNumber = checi.mNumber;
		zhanzhanParam.mHandler = mHandler;
		zhanzhanParam.mQueryListener = new QueryListener() {

			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				// A missing or failed price result still navigates, using the tickets the train
				// already had.
				if (result == null || !result.requestIs10000()) {
					goCheCiDetails(checi);
					return;
				}
				QueryZhanzhanDetailResult_2 zhanzhandetailresult = (QueryZhanzhanDetailResult_2) result;
				List<CheciDetail> checiList = zhanzhandetailresult
						.getZhanzhanDetail();
				// Picks the leg whose departure equals the train's arrival station. If none
				// matches, index stays 0 and the first leg's prices are used; for example, legs
				// departing A, B, C with arrival B give index 1.
				int index = 0;
				for (int i = 0; i < checiList.size(); i++) {
					if (checi.mRoute.mArrive
							.equals(checiList.get(i).mDepart)) {
						index = i;
						break;
					}
				}
				// 有站站价格信息
				if (checiList.size() > 0) {

					ArrayList<YupiaoCheci.Ticket> mTickets = new ArrayList<YupiaoCheci.Ticket>();
					
					// removeTpye runs before the key mapping and addType after it, so the two
					// calls bracket the loop.
					SeatType.removeTpye();

					// 遍历其价格
					for (String key : checiList.get(index).mPrices.keySet()) {

						// Keys that SeatType maps to an empty name are skipped, so the new ticket
						// list can be shorter than the price map.
						String str = SeatType.getNameByType(key);

						YupiaoCheci.Ticket t = new YupiaoCheci.Ticket();
						if (!Tools.isEmpty(str)) {
							t.isShowCount = false;
							t.mSeat = str;
							t.mPrice = checiList.get(index).mPrices.get(key);
							// A "-" price is shown as 暂无价格.
							if ("-".equals(t.mPrice))
								t.mPrice = "暂无价格";
							mTickets.add(t);
						}
					}
					SeatType.addType();
					// The list is replaced in place, so the train keeps the same mTickets object.
					checi.mTickets.clear();
					checi.mTickets.addAll(mTickets);

					goCheCiDetails(checi);

				}
			}

			@Override
			public void onQueryError(String message) {
				goCheCiDetails(checi);
			}

			@Override
			public void onQueryStart() {
			}

		};
		mQueryModel.queryZhanzhanDetail(zhanzhanParam);
	}

	private void goCheCiDetails(final YupiaoCheci checi) {

		// 将购票日期修改为明天的
		Calendar mNowCal = Calendar.getInstance();
		// The detail screen gets tomorrow's date; Calendar rolls over month and year ends, so 31
		// December becomes 1 January.
		mNowCal.add(Calendar.DATE, 1);

		String number = checi.mNumber;
		// An empty train number opens nothing.
		if (!Tools.isEmpty(number)) {
			Intent intent = new Intent(this, CheciDetailActivity.class);
			intent.putExtra("title", number);
			intent.putExtra("checicc", number);
			// This cast needs mTickets to be an ArrayList at runtime, otherwise it throws
			// ClassCastException.
			intent.putExtra("tickets", (ArrayList<YupiaoCheci.Ticket>) checi.mTickets);
			intent.putExtra("checidetails", mQueryCheciDetailResult.getCheciDetails());
			intent.putExtra("cdrf", new CheCiDetailResultInfo(checi));
			// The month is zero-based, hence the +1, and fields are not zero-padded: month 3 and
			// day 5 give "year-3-5".
			intent.putExtra("date", mNowCal.get(Calendar.YEAR) + "-"
					+ (mNowCal.get(Calendar.MONTH) + 1) + "-"
					+ mNowCal.get(Calendar.DATE));
			intent.putExtra("TimeInMillis", mNowCal.getTimeInMillis());
			intent.putExtra("arrivecity", checi.mRoute.mArrive);
			startActivity(intent);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(CollectionActivity.this, "LIST-Detail");
			}
		}
	}

	private void initHandlerOffline() {
		mHandlerOffline = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The handler was created on the main thread in onCreate, so navigation from the
				// worker's message happens there.
				int code = msg.what;
				switch (code) {
				case CollectionActivity.OFFLINECHECI: {
					isFinish = true;
					if (isFinish) {
						YupiaoCheci temp = (YupiaoCheci) msg.obj;
						if (temp != null && isFinish) {
							// The offline path clears the tickets, so the detail screen receives
							// an empty ticket list.
							temp.mTickets.clear();
							
							goCheCiDetails(temp);
						}
					}
					break;
				}
				}
			};
		};
	}

	/**
	 * 离线车次详情数据
	 * 
	 * @param checi
	 */
	private void checiOffline(final YupiaoCheci checi) {
		showLoadingDialog();
		// The database read runs off the main thread; the worker writes mQueryCheciDetailResult
		// and then hands the train back through the message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null train sends no message, so nothing navigates.
				if (checi != null) {
					HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(
							mTheApplication);
					mQueryCheciDetailResult = dbm.queryForCheci(checi.mNumber);
					Message message = new Message();
					message.what = CollectionActivity.OFFLINECHECI;
					message.obj = checi;
					mHandlerOffline.sendMessage(message);
				}
			}
		}).start();
	}
}
