/*
 * Lets the user pick a bank from a sectioned list and starts a payment through LDYSHttpUtil for
 * it, with a second tab that shows a payment page in a WebView. On create it reads the cached
 * bank-list data version from LdysBankDatabaseHelper and issues a "getBanklist" query through
 * startQuery. onQueryEnd then writes the reply into the database on a worker thread and refreshes
 * BankAdapter on the UI thread. Tapping a bank records its use, shows a progress dialog and calls
 * payLDYS, whose listener handles order, code and payment results. The single LoadDialog field
 * serves both the list load and the payment setup, and each path that ends either one cancels and
 * clears it.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.liandongyoushi.LDYSHttpUtil;
import com.quavitia.liandongyoushi.LDYSPayActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.LdysBankDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.LdysBankResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.TabSelectorView;

import java.util.ArrayList;

/**
 * Uses wv, handler, orderInfos, order, queryHelper, callbackResult, startQuery and
 * startNextActivity from CommitOrderWapPayActivity.
 */
public class SelectBankActivity extends CommitOrderWapPayActivity {
	/**
	 * Intent extra key for the check result string, which is later passed to
	 * LDYSHttpUtil.requestOrders and forwarded as the "ump" extra.
	 */
	public static final String CHECK_RESULT = "SelectBankActivity.CHECK_RESULT";

	/**
	 * -1 until a tab is chosen, 0 for the bank list, 1 for the web page; because it starts at -1,
	 * the first selectTab call runs for either index.
	 */
	private int tabIndex = -1;
	private String checkResult = "";

	private TabSelectorView selectorView;
	private Button creditcard;
	private Button debitcard;
	private ListView creditcardListView;
	private BankAdapter creditcardAdapter;
	private LoadDialog ldysLoadDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_select_bank_activity);

		// Replaces the "" default with null when the extra is absent.
		checkResult = getIntent().getStringExtra(CHECK_RESULT);

		// The cached data version is sent as the "v" parameter of the bank-list query; the helper
		// is closed before the query starts.
		LdysBankDatabaseHelper dh = LdysBankDatabaseHelper
				.getLdysBankDatabaseHelper(this);
		dh.open();
		int oldVersion = dh.getDataVersion();
		dh.close();
		startQuery("getBanklist", "v=?", new String[] { String.valueOf(oldVersion) });

		((Button) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		wv = (WebView) findViewById(R.id.WebViewWapPay);

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		wv.setWebViewClient(new SclWebViewClient());
		wv.setWebChromeClient(new SclWebChromeClient());
		// 将java对象以Alipay名称暴露给页面中的javascript，回调转到ui线程执行。
		wv.addJavascriptInterface(new Object() {
			// Both strings are handed unchanged to callbackResult on the UI thread.
			public void callback(final String result, final String alipayResult) {
				SelectBankActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						callbackResult(result, alipayResult);
					}
				});
			}

			// Lets the page close this activity, again by posting to the UI thread.
			public void backtomerchant() {
				SelectBankActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, "Alipay");

		creditcard = (Button) findViewById(R.id.creditcard);
		debitcard = (Button) findViewById(R.id.debitcard);
		selectorView = (TabSelectorView) findViewById(R.id.tab_selector);
		creditcardListView = (ListView) findViewById(R.id.creditcard_list);

		creditcardListView
				.setOnItemClickListener(creditcardBankListItemClickListener);

		// The initial layout matches tab 0, but tabIndex stays -1, so the first tap on either tab
		// still runs the switch animations.
		creditcardListView.setVisibility(View.VISIBLE);
		wv.setVisibility(View.INVISIBLE);
		creditcard.setOnTouchListener(tabTouchListener);
		debitcard.setOnTouchListener(tabTouchListener);
		creditcardAdapter = new BankAdapter(this);
		creditcardListView.setAdapter(creditcardAdapter);
		// Reads the cached database synchronously; with no rows yet, for example on first use, the
		// dialog stays up until onQueryEnd or onQueryError cancels it.
		creditcardAdapter.updateItems();

		if (creditcardAdapter.getCount() <= 0) {
			ldysLoadDialog = new LoadDialog(SelectBankActivity.this,
					"正在更新银行列表...", null);
			ldysLoadDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On tab 1, back steps through web history and falls to the default handling when there is
		// none; on any other tab, including -1, it finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (tabIndex == 1) {
				if (wv.canGoBack()) {
					wv.goBack();
					return true;
				}
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing when index is already selected; indexes other than 0 and 1 leave tabIndex
	 * unchanged.
	 */
	private void selectTab(int index) {
		if (tabIndex != index) {
			switch (index) {
			case 0:
				tabIndex = index;
				creditcard.setTextColor(getResources().getColor(
						R.color.plane_tab_button_sele_color));
				debitcard.setTextColor(getResources().getColor(
						R.color.plane_tab_button_none_color));
				selectorView.showLeft();

				// Each do/while(false) block only scopes a local anim; here the list slides in
				// from one full width to the right (fromX 1.0 of its own width) to its place.
				do {
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(getResources().getInteger(
							android.R.integer.config_mediumAnimTime));
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							creditcardListView.setVisibility(View.VISIBLE);
						}
					});
					creditcardListView.startAnimation(anim);
				} while (false);

				// The web view moves one width to the left and is set invisible as soon as its
				// animation starts.
				do {
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(getResources().getInteger(
							android.R.integer.config_mediumAnimTime));
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							wv.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					wv.startAnimation(anim);
				} while (false);
				break;
			case 1:
				tabIndex = index;
				creditcard.setTextColor(getResources().getColor(
						R.color.plane_tab_button_none_color));
				debitcard.setTextColor(getResources().getColor(
						R.color.plane_tab_button_sele_color));
				selectorView.showRight();

				// The list moves one width to the right and is set invisible as its animation
				// starts.
				do {
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(getResources().getInteger(
							android.R.integer.config_mediumAnimTime));
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							creditcardListView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					creditcardListView.startAnimation(anim);
				} while (false);

				// The web view slides in from the left and becomes visible only when the animation
				// ends; orderInfos is loaded then whenever it is not empty, so each switch to this
				// tab reloads the page.
				do {
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(getResources().getInteger(
							android.R.integer.config_mediumAnimTime));
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							wv.setVisibility(View.VISIBLE);
							if (!Tools.isEmpty(orderInfos))
								wv.loadUrl(orderInfos);
						}
					});
					wv.startAnimation(anim);
				} while (false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returning false leaves the buttons' normal touch handling intact; the tab switches on
	 * ACTION_DOWN, before the finger lifts.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.creditcard:
					selectTab(0);
					break;
				case R.id.debitcard:
					selectTab(1);
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener creditcardBankListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int pos,
				long id) {
			// Section header rows are items too, so isEffectiveName filters them out, along with
			// empty names.
			final String name = creditcardAdapter.getItem(pos);
			if (creditcardAdapter.isEffectiveName(name)) {
				// The usage count is raised on a separate thread so the database write does not
				// run on the UI thread; this is what later feeds the frequently used section.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LdysBankDatabaseHelper dh = LdysBankDatabaseHelper
								.getLdysBankDatabaseHelper(SelectBankActivity.this);
						dh.open();
						dh.addCyBankNameCyCount(name);
						dh.close();
					}
				}).start();
				ldysLoadDialog = new LoadDialog(SelectBankActivity.this,
						"正在与银行创建安全支付环境，请稍候...", null);
				ldysLoadDialog.show();
				payLDYS(name);
			}
		}
	};

	/**
	 * Installs the result listener through the static setter first and only then issues
	 * requestOrders with checkResult.
	 */
	private void payLDYS(final String bankName) {
		LDYSHttpUtil.setOnLDYSuccessListener(new LDYSHttpUtil.OnLDYSuccessListener() {
			@Override
			public void onSuccess(LDYSHttpUtil.LDSYResult result) {
				if (result != null) {
					if ("联动优势下单".equals(result.type)) {
						// An order counts as placed only when both the signature and trade checks
						// pass; the dialog is then dismissed and LDYSPayActivity receives the
						// order data, bank name and ota name.
						if (result.checkSignSuccess && result.checkTradeSuccess) {
							if (ldysLoadDialog != null)
								ldysLoadDialog.cancel();
							ldysLoadDialog = null;
							if (Tools.DEBUG)
								Log.i("payLDYS", result.type + " message "
										+ result.message + " data "
										+ result.data);
							Intent intent = new Intent(SelectBankActivity.this,
									LDYSPayActivity.class);
							intent.putExtra("ump", checkResult);
							intent.putExtra("orderresult", result.data);
							// If the status URL lookup throws RemoteException, the stack trace is
							// printed and the activity starts without that extra.
							try {
								intent.putExtra("order_status_url", queryHelper
										.getOrderStatusUrl());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							intent.putExtra("bankname", bankName);
							intent.putExtra("ota", order.getOtaname());
							startNextActivity(intent);
							overridePendingTransition(
									R.anim.plane_next_activity_open_enter,
									R.anim.plane_next_activity_open_exit);
						} else {
							if (ldysLoadDialog != null)
								ldysLoadDialog.cancel();
							ldysLoadDialog = null;
							// On failure the alert's button only dismisses it, leaving the user on
							// the list to pick a bank again.
							AlertDialog dlg = new AlertDialog.Builder(SelectBankActivity.this)
									.create();
							dlg.setMessage("由于网络原因，未能成功联系银行，请重试");
							dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});
							dlg.show();
						}
					} else if ("联动优势获取验证码".equals(result.type)) {
						if (Tools.DEBUG)
							Log.i("payLDYS", result.type + " message "
									+ result.message + " data " + result.data);
					} else if ("联动优势支付".equals(result.type)) {
						if (Tools.DEBUG)
							Log.i("payLDYS", result.type + " message "
									+ result.message + " data " + result.data
									+ " status " + result.orderStatus);
						// Status 1 and 2 report success or failure through callbackResult on the
						// UI thread; 3 opens OrderPayResultActivity with the error flags, sets
						// RESULT_OK and finishes; other values are ignored.
						if (result.orderStatus == 1) {
							SelectBankActivity.this.handler.post(new Runnable() {
								@Override
								public void run() {
									callbackResult("success",
											"LDYS_PAY_success");
								}
							});
						} else if (result.orderStatus == 2) {
							SelectBankActivity.this.handler.post(new Runnable() {
								@Override
								public void run() {
									callbackResult("failed", "LDYS_PAY_failed");
								}
							});
						} else if (result.orderStatus == 3) {
							SelectBankActivity.this.handler.post(new Runnable() {
								@Override
								public void run() {
									Intent i = new Intent(SelectBankActivity.this,
											OrderPayResultActivity.class);
									i.putExtra("order_params", order);
									i.putExtra("pay_result_params", false);
									i.putExtra("pay_result_error", true);
									startNextActivity(i);
									setResult(RESULT_OK);
									finish();
									overridePendingTransition(
											R.anim.plane_next_activity_open_enter,
											R.anim.plane_next_activity_open_exit);

								}
							});
						}
					}
				}
			}
		});
		LDYSHttpUtil.requestOrders(checkResult);
	}

	@Override
	protected void onQueryStart(String url) {
		super.onQueryStart(url);
	}

	@Override
	protected void onQueryError(String url) {
		// Dismisses the dialog whichever query failed.
		super.onQueryError(url);
		if (ldysLoadDialog != null)
			ldysLoadDialog.cancel();
		ldysLoadDialog = null;
	}

	@Override
	protected void onQueryEnd(String url, final String result) {
		super.onQueryEnd(url, result);
		// Only the bank-list reply is handled; parsing and the database write run on a new thread,
		// and the adapter refresh is posted back because updateItems triggers
		// notifyDataSetChanged, which must run on the UI thread.
		if ("getBanklist".equals(url)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LdysBankResult br = new LdysBankResult(result);
							LdysBankDatabaseHelper dh = LdysBankDatabaseHelper
									.getLdysBankDatabaseHelper(SelectBankActivity.this);
							dh.open();
							dh.updateDataByLdysBankResult(br);
							dh.close();
							SelectBankActivity.this.handler.post(new Runnable() {
								@Override
								public void run() {
									creditcardAdapter.updateItems();
								}
							});
						}
					}).start();
				}
			});
			// The dialog is cancelled right away, before the background write finishes, so the
			// list can stay empty briefly after it closes.
			if (ldysLoadDialog != null)
				ldysLoadDialog.cancel();
			ldysLoadDialog = null;
		}
	}

	/**
	 * Holds one flat list of strings in which section headers and bank names are mixed, read from
	 * the database only when updateItems runs.
	 */
	private static class BankAdapter extends BaseAdapter {

		/**
		 * Header labels; a bank with one of these names would be treated as a header by
		 * isEffectiveName and getView.
		 */
		public static final String OFTEN_NAME = "经常使用";
		public static final String HOT_NAME = "热门银行";
		public static final String ORDER_NAME = "A-Z";

		private ArrayList<String> items = new ArrayList<String>();
		private Context context;

		public BankAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Builds up to three sections in order: frequently used, hot, then all banks. A section
		 * with no names is skipped along with its header. For example, 2 frequent, 0 hot and 10
		 * total names give 1+2+1+10 = 14 rows. A bank can appear in more than one section.
		 */
		public void updateItems() {
			LdysBankDatabaseHelper dh = LdysBankDatabaseHelper
					.getLdysBankDatabaseHelper(context);
			dh.open();
			// Clears before refilling, so repeated calls never pile up duplicate sections.
			items.clear();
			ArrayList<String> list;
			do {
				list = dh.getCyBankNames();
				if (list.size() > 0) {
					items.add(OFTEN_NAME);
					for (String s : list) {
						items.add(s);
					}
				}
			} while (false);
			do {
				list = dh.getHotBankNames();
				if (list.size() > 0) {
					items.add(HOT_NAME);
					for (String s : list) {
						items.add(s);
					}
				}
			} while (false);
			do {
				list = dh.getAllBankNames();
				if (list.size() > 0) {
					items.add(ORDER_NAME);
					for (String s : list) {
						items.add(s);
					}
				}
			} while (false);
			dh.close();
			notifyDataSetChanged();
		}

		/**
		 * True only for a non-empty string currently in items that is not a header label.
		 */
		public boolean isEffectiveName(String name) {
			if (Tools.isEmpty(name))
				return false;
			if (!items.contains(name))
				return false;
			if (OFTEN_NAME.equals(name))
				return false;
			if (HOT_NAME.equals(name))
				return false;
			if (ORDER_NAME.equals(name))
				return false;
			return true;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Positions double as ids, so ids change whenever updateItems reorders the list.
			return pos;
		}

		/**
		 * Recycled views move between header and bank rows, so every call resets size, height and
		 * background, for example 13sp text, 26dp high and grey for a header versus 17sp, 55dp and
		 * transparent for a bank.
		 */
		@Override
		public View getView(int pos, View conv, ViewGroup root) {
			if (conv == null) {
				// Created only when no view is recycled, with a left padding of 20dp converted to
				// pixels.
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
				tv.setPadding(Tools.dp2px(context, 20.0f), 0, 0, 0);
				conv = tv;
			}
			String name = items.get(pos);
			TextView tv = (TextView) conv;
			tv.setText(name);
			if (OFTEN_NAME.equals(name) || HOT_NAME.equals(name)
					|| ORDER_NAME.equals(name)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
				tv.setHeight(Tools.dp2px(context, 26.0f));
				tv.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
			} else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
				tv.setHeight(Tools.dp2px(context, 55.0f));
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
			return conv;
		}
	}
}
