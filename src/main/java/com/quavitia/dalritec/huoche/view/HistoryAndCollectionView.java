/*
 * Shows two switchable lists under tab labels: recent station-to-station searches read with
 * Sp.getHistoryZhanzhan, and collected trains read with Sp.getCollection. Tapping a history row
 * passes its KeyValue to the registered OnHistoryItemClickListener. Tapping a collected train
 * takes one of two paths. Online, it queries train detail and then the route's station-to-station
 * prices. Offline, it reads detail from the offline database on a worker thread. Either path ends
 * by starting CheciDetailActivity. mCurrent records the visible tab, and mQueryCheciDetailResult
 * and isFinish are shared between the query callbacks, the loading dialog and goCheCiDetails.
 */
package com.quavitia.dalritec.huoche.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.activity.tab.CheciDetailActivity;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.KeyValue;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci.Ticket;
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

public class HistoryAndCollectionView extends RelativeLayout {
	private Context mContext;
	private Handler mHandler;
	private View mContentView;
	private LinearLayout mLinearLayout;
	private TextView mTvHistory;
	private TextView mTvCollection;

	private LinearLayout mLinearLayoutHistory;
	private LinearLayout mLinearLayoutCollection;

	/**
	 * 0 while the history list is in the container and 1 while the collection list is. The tab
	 * click listener sets it, and updateHistory and updateCollection read it.
	 */
	private int mCurrent = 0;
	private int mPos = -1;

	private Activity mActivity;

	private LoadingDialog mLoadingDialog;

	private HuoCheQueryModel mQueryModel;
	private HuocheTheApplication mTheApplication;
	/**
	 * The latest train-detail result, set by the online query's onQueryEnd or by the offline
	 * worker thread, and read by goCheCiDetails for the "checidetails" extra.
	 */
	private QueryCheciDetailResult mQueryCheciDetailResult;

	/**
	 * Created by initHandlerOffline on the thread running init, so the offline worker's message is
	 * handled there rather than on the worker.
	 */
	private Handler mHandlerOffline;

	private OnHistoryItemClickListener mOnHistoryItemClickListener;

	public static interface OnHistoryItemClickListener {

		public void onHistoryItemClick(KeyValue kv);
	}

	/**
	 * The tapped tab gets the white underline and the lighter grey text. Its list replaces
	 * whatever the container held, and mCurrent records the choice.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_collection:
				mContentView.findViewById(R.id.TextView_history_line)
						.setBackgroundColor(Color.TRANSPARENT);
				mContentView.findViewById(R.id.TextView_collection_line)
						.setBackgroundColor(Color.WHITE);
				mTvHistory.setTextColor(0xff808080);
				mTvCollection.setTextColor(0xffd7d7d7);
				mLinearLayout.removeAllViews();
				mLinearLayout.addView(mLinearLayoutCollection);
				mCurrent = 1;
				break;
			case R.id.TextView_history:
				mContentView.findViewById(R.id.TextView_history_line)
						.setBackgroundColor(Color.WHITE);
				mContentView.findViewById(R.id.TextView_collection_line)
						.setBackgroundColor(Color.TRANSPARENT);
				mTvHistory.setTextColor(0xffd7d7d7);
				mTvCollection.setTextColor(0xff808080);
				mLinearLayout.removeAllViews();
				mLinearLayout.addView(mLinearLayoutHistory);
				mCurrent = 0;
				break;
			default:
				break;
			}
		}
	};

	public HistoryAndCollectionView(Context context) {
		super(context);
		init(context);
	}

	public HistoryAndCollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HistoryAndCollectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The context is cast to Activity, and its Application to HuocheTheApplication, so any other
	 * context throws ClassCastException. Both child lists are built before only the history one is
	 * added, which makes history the tab shown first, matching mCurrent's initial 0.
	 */
	private void init(Context context) {
		this.mContext = context;
		mActivity = (Activity) context;
		mHandler = new Handler();
		mTheApplication = (HuocheTheApplication) mActivity.getApplication();
		mQueryModel = mTheApplication.getQueryModelHuoChe();
		mContentView = View.inflate(mContext,
				R.layout.huoche_history_and_collection, null);

		mLinearLayout = (LinearLayout) mContentView
				.findViewById(R.id.LinearLayout_history_or_collection);
		mTvHistory = (TextView) mContentView.findViewById(R.id.TextView_history);
		mTvCollection = (TextView) mContentView
				.findViewById(R.id.TextView_collection);
		mTvHistory.setOnClickListener(onClickListener);
		mTvCollection.setOnClickListener(onClickListener);
		mLinearLayoutHistory = new LinearLayout(context);
		mLinearLayoutCollection = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLinearLayoutHistory.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutCollection.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutHistory.setLayoutParams(params);
		mLinearLayoutCollection.setLayoutParams(params);
		mLinearLayout.removeAllViews();
		addCollection();
		addHistory();
		mLinearLayout.addView(mLinearLayoutHistory);
		addView(mContentView);
		initHandlerOffline();
	}

	/**
	 * Rebuilds every history row from scratch. The text is filled in a one-shot global-layout
	 * listener, because the TextView_history label only has a position after layout. Its left edge
	 * becomes the content block's left margin so the route lines up with that label, and the
	 * listener removes itself so this runs once per row.
	 */
	private void addHistory() {
		mLinearLayoutHistory.removeAllViews();
		ArrayList<KeyValue> list = Sp.getHistoryZhanzhan();
		for (int i = 0; i < list.size(); i++) {
			KeyValue kv = list.get(i);
			final String key = kv.key;
			final String value = kv.value;
			View v = View
					.inflate(mContext, R.layout.huoche_history_zhanzhan, null);
			final TextView tVHistory = (TextView) v
					.findViewById(R.id.TextView_history);
			final RelativeLayout rLContent = (RelativeLayout) v
					.findViewById(R.id.RelativeLayout_content);
			final TextView tVDepert = (TextView) v
					.findViewById(R.id.TextView_depert);
			final TextView tVArrive = (TextView) v
					.findViewById(R.id.TextView_arrive);
			final TextView tVZhi = (TextView) v.findViewById(R.id.TextView_mid);
			tVHistory
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									tVHistory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									int mid = tVHistory.getLeft();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.leftMargin = tVHistory.getLeft();
									rLContent.setLayoutParams(params);
									tVDepert.setText(key);
									tVArrive.setText(value);
									tVZhi.setText("至");
								}
							});
			// The row carries its KeyValue as a tag, and the click listener reads it back from the
			// clicked view.
			v.setTag(kv);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnHistoryItemClickListener != null) {

						mOnHistoryItemClickListener
								.onHistoryItemClick((KeyValue) v.getTag());
					}

				}
			});
			mLinearLayoutHistory.addView(v);
		}
	}

	/**
	 * The container is swapped only when history is the visible tab. Otherwise the rebuilt history
	 * list is shown on the next tab click.
	 */
	public void updateHistory() {
		addHistory();
		if (mCurrent == 0) {
			mLinearLayout.removeAllViews();
			mLinearLayout.addView(mLinearLayoutHistory);
		}
	}

	/**
	 * Builds collection rows with the same layout-time fill as addHistory. Each YupiaoCheci gets
	 * its list index as collectionPos, which is later passed on as "collection_pos".
	 */
	private void addCollection() {
		mLinearLayoutCollection.removeAllViews();
		final ArrayList<YupiaoCheci> list = Sp.getCollection();
		for (int i = 0; i < list.size(); i++) {
			YupiaoCheci yc = list.get(i);
			final YupiaoCheci ycc = yc;
			View v = View.inflate(mContext, R.layout.huoche_collection_item,
					null);
			TextView tVNumber = (TextView) v.findViewById(R.id.TextView_number);
			TextView tVDepert = (TextView) v.findViewById(R.id.TextView_depert);
			TextView tVArrive = (TextView) v.findViewById(R.id.TextView_arrive);
			TextView tVZhi = (TextView) v.findViewById(R.id.TextView_zhi);
			RelativeLayout delete = (RelativeLayout) v
					.findViewById(R.id.RelativeLayout_delete);
			final TextView deltteTu = (TextView) v
					.findViewById(R.id.TextView_delete_tu);
			final TextView tVHistory = (TextView) v
					.findViewById(R.id.TextView_history);
			final RelativeLayout rLContent = (RelativeLayout) v
					.findViewById(R.id.RelativeLayout_content);
			tVHistory
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									tVHistory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									int mid = tVHistory.getLeft();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.leftMargin = tVHistory.getLeft();
									rLContent.setLayoutParams(params);
									tVNumber.setText(ycc.mNumber);
									tVDepert.setText(ycc.mRoute.mDepart);
									tVArrive.setText(ycc.mRoute.mArrive);
									tVZhi.setText("至");
									RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									params1.addRule(RelativeLayout.CENTER_IN_PARENT);
									deltteTu.setLayoutParams(params1);
								}
							});
			yc.collectionPos = i;
			v.setTag(yc);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((YupiaoCheci) v.getTag()).mTickets.clear();
					if (Tools.getNetStateType(mContext)) {
						queryCheCiDetail((YupiaoCheci) v.getTag());
					} else {
						checiOffline((YupiaoCheci) v.getTag());
					}
				}
			});
			// The delete button is tagged with the row index. A tap removes that entry from the
			// list loaded when the rows were built, saves it with Sp.putColleection and rebuilds
			// all rows, so indices and collectionPos are reassigned. For example, deleting index 1
			// of three leaves two rows tagged 0 and 1, and the bounds check skips an index outside
			// the list.
			delete.setTag(i);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (pos >= 0 && pos < list.size()) {
						list.remove(pos);
						Sp.putColleection(list);
						addCollection();
					}
				}
			});
			mLinearLayoutCollection.addView(v);
		}
	}

	public void updateCollection() {
		addCollection();
		if (mCurrent == 1) {
			mLinearLayout.removeAllViews();
			mLinearLayout.addView(mLinearLayoutCollection);
		}
	}

	public void setOnHistoryItemClickListener(
			OnHistoryItemClickListener onHistoryItemClickListener) {
		this.mOnHistoryItemClickListener = onHistoryItemClickListener;
	}

	/**
	 * Set true whenever a loading dialog is shown and false when the current dialog is cancelled.
	 * onQueryEnd only goes on to the price query while it is true, so cancelling the dialog before
	 * the result arrives keeps the detail screen from opening.
	 */
	private boolean isFinish;

	private void showLoadingDialog() {
		isFinish = true;
		cancelLoadingDialog();
		final LoadingDialog loadingDialog = new LoadingDialog(mActivity, new Runnable() {

			@Override
			public void run() {
			}

		});
		mLoadingDialog = loadingDialog;
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel callback from a dialog other than the current one leaves isFinish
				// unchanged.
				if (mLoadingDialog != null && mLoadingDialog != loadingDialog)
					return;
				isFinish = false;
				if (Tools.DEBUG)
					Log.i("test", "finish == false");
			}
		});
	}

	/**
	 * Cancels and drops the current dialog. With none showing, it only clears the field and may
	 * log.
	 */
	public void cancelLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
			mLoadingDialog.clearAnimnation();
		}
		mLoadingDialog = null;
		if (Tools.UMENG)
			Log.i("test", "cancel cancel");
	}
	
	
	/********************************************************************************************
	 * offline and online
	 ********************************************************************************************/
	private void queryCheCiDetail(final YupiaoCheci checi) {

		// First step of the online path: queries train detail by number. On a result passing
		// requestIs10000, it stores it and, if isFinish still holds, chains queryZhanzhanPrice. An
		// error, a cancel or a failed result only cancels the dialog.
		CheciQueryParam param = new CheciQueryParam(mContext);
		param.mNumber = checi.mNumber;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {

			@Override
			public void onQueryStart() {
				showLoadingDialog();
			}

			@Override
			public void onQueryError(String error_info) {
				cancelLoadingDialog();
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (result != null && result.requestIs10000()) {
					mQueryCheciDetailResult = (QueryCheciDetailResult) result;
					if (checi != null && isFinish) {
						if (checi.countAll < 0) {
							for (int i = 0; i < checi.mTickets.size(); i++) {
								checi.mTickets.get(i).isShowCount = false;
							}
						}
						queryZhanzhanPrice(checi);
					}
				} else {
					cancelLoadingDialog();
				}
			}

			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}

		};
		mQueryModel.queryCheci(param);

	}

	/**
	 * Second step of the online path: fetches station-to-station detail for the collected route to
	 * build seat and price tickets. An error or a failed result still opens the detail screen with
	 * the tickets checi already holds, while a cancel only closes the dialog.
	 */
	private void queryZhanzhanPrice(final YupiaoCheci checi) {
		ZhanzhanDetailQueryParam param1 = new ZhanzhanDetailQueryParam(
				mActivity);
		param1.depart = checi.mRoute.mDepart;
		param1.arrive = checi.mRoute.mArrive;
		param1.mNumber = checi.mNumber;
		param1.mHandler = mHandler;
		param1.mQueryListener = new QueryListener() {

			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String error_info) {
				goCheCiDetails(checi);
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (result != null && result.requestIs10000()) {
					QueryZhanzhanDetailResult_2 zhanzhandetailresult = (QueryZhanzhanDetailResult_2) result;
					List<CheciDetail> checis_2 = zhanzhandetailresult
							.getZhanzhanDetail();
					// Picks the first segment whose departure equals the route's arrival, or keeps
					// 0 if none matches. For example, segments departing A, B and C with arrival B
					// give index 1.
					int index = 0;
					for (int i = 0; i < checis_2.size(); i++) {
						if (checi.mRoute.mArrive.equals(checis_2.get(i).mDepart)) {
							index = i;
							break;
						}
					}
					// An empty segment list ends here without opening the detail screen.
					if (checis_2.size() > 0) {
						ArrayList<Ticket> mTickets = new ArrayList<Ticket>();
						SeatType.removeTpye();
						// Each price key is turned into a seat name with SeatType.getNameByType,
						// and keys with an empty name are dropped. A "-" price is replaced by
						// placeholder text, and the loop runs between SeatType.removeTpye() and
						// SeatType.addType().
						for (String key : checis_2.get(index).mPrices.keySet()) {
							String str = SeatType.getNameByType(key);
							Ticket t = new Ticket();
							if (!Tools.isEmpty(str)) {
								t.isShowCount = false;
								t.mSeat = str;
								t.mPrice = checis_2.get(index).mPrices.get(key);
								if ("-".equals(t.mPrice)) {
									t.mPrice = "暂无价格";
								}
								mTickets.add(t);
							}
						}

						SeatType.addType();
						// Replaces the list's contents in place, so the checi passed on carries
						// the new tickets.
						checi.mTickets.clear();
						checi.mTickets.addAll(mTickets);
						goCheCiDetails(checi);
					}
				} else {
					goCheCiDetails(checi);
				}
			}

			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}
		};
		mQueryModel.queryZhanzhanDetail(param1);
	}

	/**
	 * Starts CheciDetailActivity only for a non-empty train number, using whichever result the
	 * online or offline path stored. The date is tomorrow as "year-month-day", with the zero-based
	 * Calendar.MONTH plus 1 and no zero padding. For example, month index 2 and day 5 end in
	 * "-3-5".
	 */
	private void goCheCiDetails(YupiaoCheci checi) {
		Calendar mNowCal = Calendar.getInstance();
		mNowCal.add(Calendar.DAY_OF_MONTH, 1);
		String number = checi.mNumber;
		if (!Tools.isEmpty(number)) {
			Intent intent = new Intent(mActivity, CheciDetailActivity.class);
			intent.putExtra("title", number);
			intent.putExtra("checicc", number);
			intent.putExtra("tickets", (ArrayList<Ticket>) checi.mTickets);
			intent.putExtra("checidetails",
					mQueryCheciDetailResult.getCheciDetails());
			intent.putExtra("cdrf", new CheCiDetailResultInfo(checi));
			intent.putExtra("date", mNowCal.get(Calendar.YEAR) + "-"
					+ (mNowCal.get(Calendar.MONTH) + 1) + "-"
					+ mNowCal.get(Calendar.DAY_OF_MONTH));
			intent.putExtra("TimeInMillis", mNowCal.getTimeInMillis());
			intent.putExtra("arrivecity", checi.mRoute.mArrive);
			intent.putExtra("collection_pos", checi.collectionPos);
			mActivity.startActivity(intent);
			if (Tools.UMENG)
				MobclickAgent.onEvent(mActivity, "LIST-Detail");
		}

	}

	/**
	 * Message code sent by checiOffline and handled by mHandlerOffline.
	 */
	public static final int OFFLINECHECI = 4;

	/**
	 * On OFFLINECHECI it sets isFinish, clears the train's tickets and opens the detail screen
	 * with the result the worker stored in mQueryCheciDetailResult. Other codes are ignored.
	 */
	private void initHandlerOffline() {
		mHandlerOffline = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
				switch (code) {
				case OFFLINECHECI:
					isFinish = true;
					final YupiaoCheci checi = (YupiaoCheci) msg.obj;
					if (checi != null && isFinish) {
						checi.mTickets.clear();
						goCheCiDetails(checi);

					}

					break;
				}
			}

		};
	}

	/**
	 * Shows the loading dialog, then reads detail for the train number from the offline database
	 * on a new thread. It posts OFFLINECHECI with the train as obj, and a null train sends no
	 * message.
	 */
	private void checiOffline(final YupiaoCheci checi) {
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (checi != null) {
					HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(
							mTheApplication);
					mQueryCheciDetailResult = dbm.queryForCheci(checi.mNumber);
					Message message = new Message();
					message.what = OFFLINECHECI;
					message.obj = checi;
					mHandlerOffline.sendMessage(message);
				}
			}
		}).start();

	}

}
