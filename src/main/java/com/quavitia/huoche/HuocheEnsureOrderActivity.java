/*
 * Shows a confirmation screen for a train ticket order and submits it to the server. It then hands
 * the returned payment info either to the Alipay wallet service or to a web payment page. onCreate
 * reads the train, seat, date, passengers, insurance choice and contact from intent extras, and
 * initView renders them with computed prices. The submit listener serializes passengers and
 * contact for actModel.sendPayOrder, and the reply arrives in onQueryCompleled, which stores
 * orderId and calls payAliPay. Wallet payment runs on a worker thread that waits for the service
 * binding; its result comes back to alipayQianbaoPayCallback on the main thread, which opens the
 * order details on the success status.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.alipay.android.sdk.BaseHelper;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.adapter.HuocheEnsureOrderAdapter;
import com.quavitia.huoche.view.CustomListView;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuochePayOrderActModel;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheContacts;
import com.quavitia.model.huoche.bean.HuocheInsurance;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.model.huoche.bean.HuocheSeat;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Sp;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuocheEnsureOrderActivity extends KxUMActivity {

	private TextView mArrDepTV;
	private TextView mCheciTV;
	private TextView mConName;
	private TextView mConPhone;
	private TextView mTicketPrice;
	private TextView mInsurPrice;
	private LinearLayout mInsurLayout;
	private TextView mAllPrice;
	private Button mSumbit;
	private CustomListView mPasMessList;
	private TextView mAllPriceHead;
	private HuocheInsurance insurance;
	private TextView mTimeCheci;

	private HuocheEnsureOrderAdapter adapter;
	private List<HuochePassenger> mList;

	private HuochePayOrderActModel actModel;
	private Huoche mHuoche;
	private HuocheSeat mHuocheSeat;

	private HuocheContacts mContacts;
	private String time;

	private KxTitleView titleView;

	/**
	 * Tags the Message carrying the wallet result; alipayQianbaoPayCallback ignores any other what
	 * value.
	 */
	private final int alipayQianbaoPayCallbackWhat = 111111;

	private View.OnClickListener sumbitOnclickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An order is sent only with at least one passenger, but the analytics events below
			// fire on every tap.
			if (mList != null && mList.size() > 0) {
				JSONArray array = new JSONArray();

				for (int i = 0; i < mList.size(); i++) {
					try {
						// Each passenger is serialized together with the insurance flag, so
						// insurance must be non-null whenever passengers exist.
						array.put(i, mList.get(i).getJSONObject(insurance.getInsurance()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// With no contact extra the order is sent with a null contact object.
				JSONObject object = null;
				if (mContacts != null) {
					object = mContacts.getJSONObject();
				}
				actModel.sendPayOrder(mHuoche, mHuocheSeat, object, array, time);
			}
			MobclickAgent.onEvent(HuocheEnsureOrderActivity.this, "orderpay_immediatelypay_button");
			FlurryAgent.onEvent("orderpay_immediatelypay_button");
			EasyTracker t = EasyTracker.getInstance(HuocheEnsureOrderActivity.this);
			if (t != null) {
				t.send(MapBuilder.createEvent("orderpay", "orderpay_immediatelypay_button", "", null).build());
			}
		}
	};

	/**
	 * Stays empty until a successful order reply; payWap and goOrderDetails do nothing while it is
	 * empty.
	 */
	private String orderId = "";

	@Override
	protected KxActModel onCreateActModel() {
		// onCreate casts getActModel() back to this type, so both must stay in step.
		return new HuochePayOrderActModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_ensure_order);

		// Adds this screen to the shared activity list from Tools when that list exists.
		List<Activity> list = Tools.getListActivity();
		if (list != null) {
			list.add(this);
		}

		// These extra keys must match the ones the previous screen put into the intent.
		mHuoche = getIntent().getParcelableExtra("HuocheOrderTicketActivity.huoche");
		mHuocheSeat = getIntent().getParcelableExtra("HuocheOrderTicketActivity.huocheseat");
		time = getIntent().getStringExtra("HuocheOrderTicketActivity.huochetime");

		mList = getIntent().getParcelableArrayListExtra("huoche_pass_list");
		insurance = getIntent().getParcelableExtra("huoche_insurance");
		mContacts = getIntent()
				.getParcelableExtra("HuocheOrderTicketActivity.huoche_contacts");

		actModel = (HuochePayOrderActModel) getActModel();

		titleView = (KxTitleView) findViewById(R.id.title_view);

		titleView.setBackgroundColor(0xff2aa274);
		titleView.setBottomLineColor(0xff2aa274);
		titleView.setTitleTextColor(0xffffffff);

		titleView.setTitle("确认支付");
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);

		findView();
		initView();

		adapter = new HuocheEnsureOrderAdapter(this);
		mPasMessList.setAdapter(adapter);
		// The adapter gets the same list and insurance flag used for the price summary, so rows
		// and totals agree.
		adapter.setList(mList, insurance);

		MobclickAgent.onEvent(this, "orderpay_enter");
		FlurryAgent.onEvent("orderpay_enter");
		// The screen name is set through "&cd" before the app view hit is sent, so that hit
		// carries it.
		EasyTracker t = EasyTracker.getInstance(this);
		if (t != null) {
			t.send(MapBuilder.createEvent("orderpay", "orderpay_enter", "", null).build());
			t.set("&cd", "orderpay");
			t.send(MapBuilder.createAppView().build());
		}
	}

	private void findView() {
		mSumbit = (Button) findViewById(R.id.ensure_sumbit_order);
		mArrDepTV = (TextView) findViewById(R.id.arrive_depart);
		mCheciTV = (TextView) findViewById(R.id.checi_message);
		mPasMessList = (CustomListView) findViewById(R.id.passenger_list_mess);
		mConName = (TextView) findViewById(R.id.name_message);
		mConPhone = (TextView) findViewById(R.id.phone_message);
		mTicketPrice = (TextView) findViewById(R.id.ticket_price);
		mInsurPrice = (TextView) findViewById(R.id.insurance_price);
		mInsurLayout = (LinearLayout) findViewById(R.id.insurance_price_layout);
		mAllPrice = (TextView) findViewById(R.id.all_price);
		mSumbit.setOnClickListener(sumbitOnclickListenr);
		mAllPriceHead = (TextView) findViewById(R.id.all_price_head);
		mTimeCheci = (TextView) findViewById(R.id.checi_time);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		if (mHuoche != null) {
			mArrDepTV.setText(mHuoche.getDepart() + mHuoche.getDeparttime()
					+ "--" + mHuoche.getArrive() + mHuoche.getArrivetime());
		}
		mCheciTV.setText(mHuoche.getName() + "     " + mHuocheSeat.getName());

		// The date is parsed as yyyy-MM-dd; if parsing fails mDate stays null, getWeek returns ""
		// and only the raw string is shown.
		if (!Tools.isEmpty(time)) {
			SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
			Date mDate = null;
			try {
				mDate = mSdf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String week = getWeek(mDate);
			mTimeCheci.setText(time + "   " + week);
		}
		if (mContacts != null) {
			mConName.setText("姓名：" + mContacts.getName());
			mConPhone.setText("联系电话：" + mContacts.getPhoneNum());
		}
		// Prices need both passengers and a seat; otherwise the price views keep their layout
		// text.
		if (mList != null && mList.size() > 0 && mHuocheSeat != null) {
			mTicketPrice.setText("车票价格：￥" + mHuocheSeat.getPrice() + "x"
					+ mList.size());

			if (insurance != null) {
				// A flag of 0 adds 20 per passenger; any other value shows a zero insurance total.
				if (insurance.getInsurance() == 0) {
					mInsurPrice.setText("保险总价：￥20x" + mList.size());
				} else {
					mInsurPrice.setText("保险总价：￥ 0");
				}
				// Example: seat price "100.5", two passengers, flag 0 gives 100.5*2 + 2*20 =
				// 241.0, shown as "￥241.0"; with another flag it is "￥201.0". A non-numeric price
				// string makes parseFloat throw.
				mAllPrice.setText(insurance.getInsurance() == 0 ? "￥"
						+ (Float.parseFloat(mHuocheSeat.getPrice())
								* mList.size() + mList.size() * 20) : "￥"
						+ Float.parseFloat(mHuocheSeat.getPrice())
								* mList.size());
				// Repeats the same total in the header.
				mAllPriceHead
						.setText(insurance.getInsurance() == 0 ? "￥"
								+ (Float.parseFloat(mHuocheSeat.getPrice())
										* mList.size() + mList.size() * 20)
								: "￥" + Float.parseFloat(mHuocheSeat.getPrice())
										* mList.size());
			}
		}
	}

	/**
	 * Returns the full weekday name in the default locale, or "" for a null date.
	 */
	private String getWeek(Date pTime) {

		String Week = "";
		if (pTime == null) {
			return Week;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		Week = sdf.format(pTime);
		return Week;
	}

	/**
	 * Shows the all_btn overlay and clears alipayPackage before each attempt. When the wallet
	 * check passes but appsign is empty, neither payment path runs.
	 */
	private void payAliPay(final JSONObject payObj) {
		findViewById(R.id.all_btn).setVisibility(View.VISIBLE);
		alipayPackage = false;
		if (Tools.isAlipayQianBao()) {
			final String payInfo = payObj.optString("appsign");
			if (!TextUtils.isEmpty(payInfo)) {
				alipayQianbaoPay(payInfo, alipayQianbaoPayCallback,
						alipayQianbaoPayCallbackWhat);
				// 1.5秒后钱包仍未连接则改用网页支付
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						// alipayPackage is set by the worker thread once the service is bound, so
						// the fallback runs only if binding has not completed within the delay.
						if (!alipayPackage) {
							payWap(payObj);
						}
					}
				}, 1500);
			}
		} else {
			payWap(payObj);
		}
	}

	/**
	 * Posted to the main handler because callers include the Timer thread and the wallet's binder
	 * callback thread.
	 */
	private void hideBg() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.all_btn).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Needs both webpayurl and orderId; the receiving activity must read the "pay_rul" and
	 * "order_id" keys.
	 */
	private void payWap(final JSONObject payObj) {
		final String payUrl = payObj.optString("webpayurl");
		if (!TextUtils.isEmpty(payUrl) && !TextUtils.isEmpty(orderId)) {
			Intent intent = new Intent(this, HuocheSubmitOrderActivity.class);
			intent.putExtra("pay_rul", payUrl);
			intent.putExtra("order_id", orderId);
			startActivity(intent);
			hideBg();
		}
	}

	/**
	 * Set by the service connection and cleared after each payment; a non-null value skips
	 * rebinding.
	 */
	private IAlixPay mAlixPay = null;
	/**
	 * Guards against starting a second wallet payment while one is running.
	 */
	private boolean mbPaying = false;
	/**
	 * Monitor shared by the connection callback and the worker thread for wait and notify.
	 */
	private Integer lock = 0;

	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				// Wakes the worker thread waiting in alipayQianbaoPay.
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * Returns false without doing anything while mbPaying is set. Otherwise it binds if needed and
	 * returns true at once, leaving the blocking Pay call to a background thread.
	 */
	private boolean alipayQianbaoPay(final String strOrderInfo,
			final Handler callback, final int myWhat) {
		if (mbPaying) {
			return false;
		}
		mbPaying = true;
		final Intent intent = new Intent("com.eg.android.AlipayGphone.IAlixPay");
		if (mAlixPay == null) {
			getApplicationContext().bindService(intent, mAlixPayConnection,
					Context.BIND_AUTO_CREATE);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (lock) {
						// The null check is made under the lock, so a notify that has already
						// happened is not waited for.
						if (mAlixPay == null) {
							lock.wait(); // 等待bindService执行完毕
						}
					}
					// Setting this before Pay stops the 1.5 second fallback from also opening the
					// web page.
					alipayPackage = true;
					mAlixPay.registerCallback(mCallback);
					// Pay blocks until the wallet returns its result string, which is then posted
					// with myWhat after the service is released.
					String strRet = mAlixPay.Pay(strOrderInfo);
					BaseHelper.log("CommitOrderDetailActivity", "After Pay: "
							+ strRet);
					mbPaying = false;
					mAlixPay.unregisterCallback(mCallback);
					getApplicationContext().unbindService(mAlixPayConnection);
					mAlixPay = null;
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = strRet;
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}
			}
		}).start();
		return true;
	}

	/**
	 * Lets the wallet ask this app to launch its component: a MAIN intent for the given package
	 * and class, carrying the calling pid in the bundle.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		@Override
		public void startActivity(String packageName, String className,
				int iCallingPid, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null) {
				bundle = new Bundle();
			}
			try {
				bundle.putInt("CallingPid", iCallingPid);
				intent.putExtras(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setClassName(packageName, className);
			HuocheEnsureOrderActivity.this.startActivity(intent);
			hideBg();
		}

		@Override
		public void payEnd(boolean arg0, String arg1) throws RemoteException {
			Log.i("CommitOrderDetailActivity",
					"alipayQianbaoPay payEnd : arg0 = " + arg0 + "; arg1 = "
							+ arg1 + "  ************************");
		}

		@Override
		public boolean isHideLoadingScreen() throws RemoteException {
			// Returning false keeps the wallet's loading screen shown.
			return false;
		}
	};
	/**
	 * Parses the status between "resultStatus=" and ";memo=". For "resultStatus={9000};memo=x",
	 * start is 0 + 13 = 13 and end is 19, giving "{9000}". Other statuses leave the screen
	 * unchanged, and substring errors are swallowed.
	 */
	protected Handler alipayQianbaoPayCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == alipayQianbaoPayCallbackWhat) {
				Log.i("CommitOrderDetailActivity",
						"alipayQianbaoPayCallback payEnd : what = " + msg.what
								+ "; obj = " + msg.obj
								+ "  ************************");

				alipayResult = (String) msg.obj;
				int imemoStart = alipayResult.indexOf("resultStatus=");
				imemoStart += "resultStatus=".length();

				int imemoEnd = alipayResult.indexOf(";memo=");

				if (imemoStart >= 0 && imemoEnd < alipayResult.length()) {
					try {
						tradeStatus = alipayResult.substring(imemoStart,
								imemoEnd);

						if ("{9000}".equals(tradeStatus)) {
							// 支付成功
							orderStatusTimes = 0;
							goOrderDetails();
						}
					} catch (Exception e) {

					}
				}

			}
		}

	};

	private String alipayResult;
	private String tradeStatus = "resultStatus=";

	private int orderStatusTimes = 0;

	/**
	 * Opens the order details with the order id and a from-submit flag, then hides the overlay;
	 * nothing happens without an order id.
	 */
	private void goOrderDetails() {
		if (!TextUtils.isEmpty(orderId)) {
			Intent intetn = new Intent(this, HuocheOrderDetailActivity.class);
			intetn.putExtra("huoche_orderid", orderId);
			intetn.putExtra("huoche_is_from_submit", true);
			startActivity(intetn);
			hideBg();
		}
	}

	/**
	 * Written by the wallet worker thread and read by the fallback timer thread.
	 */
	private boolean alipayPackage = false;

	/**
	 * Handles only the pay-order action. Code "10000" saves the passenger if exactly one was
	 * booked (otherwise it stores null), saves the contact, then starts payment from data.payinfo.
	 * Codes "10006" and "10003" show the server's msg or a default failure toast; other codes only
	 * hide the loading dialog.
	 */
	@Override
	public void onQueryCompleled(QueryResult result) {
		super.onQueryCompleled(result);
		if (result != null
				&& "HttpHuochePayOrderActModel_QueryAction".equals(result
						.getQuery().getAction())) {
			hideLoadDialog();
			if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10000")) {
				if (mList != null) {
					if (mList.size() == 1) {
						HuochePassenger mPassenger = mList.get(0);
						if (mPassenger != null) {
							Sp.savePassenger(mPassenger, this);
						}
					} else {
						Sp.savePassenger(null, this);
					}
				}

				if (mContacts != null) {
					Sp.saveContacts(mContacts, this);
				}
				Object object = result.getObjectWithJsonKey("data");

				if (object != null && object instanceof JSONObject) {
					JSONObject mJSONObject = (JSONObject) object;
					if (mJSONObject != null) {
						// orderId must be stored before payAliPay, since both payment paths and
						// goOrderDetails depend on it.
						orderId = mJSONObject.optString("orderid");
						JSONObject mObj = new JSONObject();
						mObj = null;
						JSONObject objPay = mJSONObject.optJSONObject("payinfo");
						if (objPay != null) {
							payAliPay(objPay);
						}
					}
				}
			} else if (!Tools.isEmpty(result.getApiCode())
					&& (result.getApiCode().equals("10006") || result
							.getApiCode().equals("10003"))) {
				Object object = result.getObjectWithJsonKey("data");
				if (object != null && object instanceof JSONObject) {
					JSONObject mJSONObject = (JSONObject) object;
					if (mJSONObject != null) {
						String str = mJSONObject.optString("msg");
						if (!Tools.isEmpty(str)) {
							Toast.makeText(HuocheEnsureOrderActivity.this,
									str, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(HuocheEnsureOrderActivity.this,
									"订单提交失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	@Override
	public void onQueryStart(String query) {
		super.onQueryStart(query);

		try {
			JSONObject mJSONObject = new JSONObject(query);
			String action = mJSONObject.optString("action");
			if ("HttpHuochePayOrderActModel_QueryAction".equals(action)) {
				showLoadDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View onCreateLoadDialog() {
		HuocheLoadView view = new HuocheLoadView(this, "正在支付中,请稍候...");
		// Closing the loading view cancels the pending HTTP request and leaves this screen
		// entirely.
		view.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HuochePayOrderActModel model = (HuochePayOrderActModel) getActModel();
				model.cancelHttpHuocheOperation();
				hideLoadDialog();
				finish();
			}
		});
		return view;
	}

	private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
