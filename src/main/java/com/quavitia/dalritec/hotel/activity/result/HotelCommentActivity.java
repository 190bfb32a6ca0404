/*
 * Shows one hotel's reviews from two sources: a daodao summary with its comment list, and a paged
 * list of mine comments, plus call, back and home buttons. onCreate reads the hotel id and default
 * room from the Intent, builds the views, then calls query(false). The QueryModel held by the
 * application runs the request and reports back through mQueryCommentlListener, which shows or
 * dismisses the loading dialog and chooses between the scroll view and the no-comment layout. The
 * footer's more button calls query(true) to fetch another page, and onPause stops any running
 * comment query and closes the dialog.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.adapter.HotelDaodaoCommentAdapter;
import com.quavitia.dalritec.hotel.adapter.HotelMineCommentAdapter;
import com.quavitia.dalritec.hotel.bean.CommentContent;
import com.quavitia.dalritec.hotel.bean.DefaultRoom;
import com.quavitia.dalritec.hotel.bean.HotelComment;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelCommentResult;
import com.quavitia.dalritec.hotel.bean.query.HotelCommentQueryParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * One onClick method serves every button registered in initUI and picks its action by view id;
 * swipe is overridden to do nothing.
 */
public class HotelCommentActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * FLAG_MINE:社区评价 FLAG_DAODAO:到到网评价
	 */
	public static String FLAG_MINE = "flag_mine", FLAG_DAODAO = "flag_daodao";

	private ListView mDaodaoListView;// 到到网评价列表

	/**
	 * Created once in initData; setDaodaoAdapter refills it with each result's daodao list.
	 */
	private HotelDaodaoCommentAdapter mHotelDaodaoCommentAdapter;

	/**
	 * Lives across pages, so its getCount before setItems tells how many rows the previous page
	 * left on screen.
	 */
	private HotelMineCommentAdapter mHotelMineCommentAdapter;

	private ListView mMineCommentList;// 来自酷讯网友的评价列表

	private Button mCheckAllButton;// 显示所有到到评论

	private RatingBar mDaodaoRating;// 综合评分

	private TextView mScoreText;// 评分分数

	/**
	 * All three bars take getAllCount as their max, so each shows its share of the total; with 200
	 * comments and 150 good, the good bar is three quarters full.
	 */
	private ProgressBar mGoodBar, mModerateBar, mBadCommentBar;

	private TextView mGoodCommentAmount,
			mModerateAmount, mBadCommentAmount, mSumDaodaoComment, mQuavitiaCount;

	private RelativeLayout mDaodaoLayout, mDefaultLayout, mNOCommLayout;

	private LinearLayout mTelLayout;

	private TextView mPriceText;

	private QueryModel mQueryModel;

	private Button mTelButton;

	private TextView mHeadTitle;// 头部标题

	/**
	 * Inflated once in initUI, then added to or removed from mMineCommentList depending on whether
	 * more pages remain; it is hidden while a query runs.
	 */
	private View mVLmore;// 底部更多

	/**
	 * Created on the main thread and passed both to CallTelNumber and to every query param.
	 */
	private Handler mHandler;

	private LoadingDialog mLoadingDialog;

	private CallTelNumber callTelNumber;

	/**
	 * Read from the Intent; if it is empty, query sends nothing, so no dialog appears and the
	 * layout stays as inflated.
	 */
	private String mHotelId;

	private ScrollView mScrollView;

	private TheApplication mApplication;

	/**
	 * May be null when the extra is missing; the price row and callPhone check it before use.
	 */
	private DefaultRoom mDefaultRoom;

	private QueryHotelCommentResult mQueryHotelCommentResult;

	/**
	 * Kept after a result so the check-all click can read its more-comment URL; stays null until a
	 * result carrying it arrives.
	 */
	private HotelComment daodaoHotelComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initUI, which reads mApplication and mDefaultRoom, and query
		// runs last because its listener uses views and the dialog built in initUI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_commment_activity);
		initData();
		initUI();
		query(false);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		mHandler = new Handler();
		callTelNumber = new CallTelNumber(HotelCommentActivity.this, mHandler);
		mHotelDaodaoCommentAdapter = new HotelDaodaoCommentAdapter(mApplication);
		mHotelMineCommentAdapter = new HotelMineCommentAdapter(mApplication);
		// Both extras are keyed by QueryHotelDetailsActivity constants; a missing extra leaves the
		// field null.
		mHotelId = getIntent()
				.getStringExtra(QueryHotelDetailsActivity.HOTEL_ID);
		mDefaultRoom = (DefaultRoom) getIntent().getParcelableExtra(
				QueryHotelDetailsActivity.HOTEL_DEAULT_ROOM);
		// The activity is added to the application's list unless its class is QueryHotelActivity,
		// so the home button can close it through closeAllActivityExcept.
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initUI() {
		mTelButton = (Button) findViewById(R.id.left_button);
		Button mReHomeButton = (Button) findViewById(R.id.right_button), mReturnButton = (Button) findViewById(R.id.return_button);
		mHeadTitle = (TextView) findViewById(R.id.text_title);
		mDaodaoRating = (RatingBar) findViewById(R.id.daodao_star_grade);

		mScoreText = (TextView) findViewById(R.id.pingfen_score_text);

		mGoodBar = (ProgressBar) findViewById(R.id.good_comment_bar);
		mGoodCommentAmount = (TextView) findViewById(R.id.good_comment_amount);

		mModerateBar = (ProgressBar) findViewById(R.id.moderate_comment_bar);
		mModerateAmount = (TextView) findViewById(R.id.moderate_comment_amount);

		mBadCommentBar = (ProgressBar) findViewById(R.id.bad_comment_bar);
		mBadCommentAmount = (TextView) findViewById(R.id.bad_comment_amount);

		mSumDaodaoComment = (TextView) findViewById(R.id.sum_comment_text);

		mDaodaoListView = (ListView) findViewById(R.id.daodao_comment_listview);

		mCheckAllButton = (Button) findViewById(R.id.check_all_comment_daodao);
		mCheckAllButton.setOnClickListener(this);

		mQuavitiaCount = (TextView) findViewById(R.id.more_comment_text);

		mMineCommentList = (ListView) findViewById(R.id.mine_comment_listview);

		mDaodaoLayout = (RelativeLayout) findViewById(R.id.comment_daodao_layout);
		mDefaultLayout = (RelativeLayout) findViewById(R.id.default_room_layout);
		mTelLayout = (LinearLayout) findViewById(R.id.call_layout);
		mPriceText = (TextView) findViewById(R.id.price_text);
		TextView mSymbolRMB = (TextView) findViewById(R.id.symbol_rmb);
		View mLineView=findViewById(R.id.symbol_line);

		Button mNoComment = (Button) findViewById(R.id.comment_return_button);

		mNOCommLayout = (RelativeLayout) findViewById(R.id.no_comment_layout);

		mScrollView = (ScrollView) findViewById(R.id.allcomment_scrollview);

		// The same gestureListener goes on both lists and the scroll view, so a touch on any of
		// them reaches it.
		mMineCommentList.setOnTouchListener(gestureListener);
		mDaodaoListView.setOnTouchListener(gestureListener);
		mScrollView.setOnTouchListener(gestureListener);

		// Inflated with no parent; its ButtonListMore reaches the ButtonListMore case in onClick.
		mVLmore = LayoutInflater.from(mApplication).inflate(
				R.layout.hotel_list_more_view, null);
		Button mBListMore = (Button) mVLmore.findViewById(R.id.ButtonListMore);
		mBListMore.setOnClickListener(this);


		mTelButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_telphone));
		mReHomeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return_home));
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return));

		mTelButton.setOnClickListener(this);
		mReHomeButton.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);

		mNoComment.setOnClickListener(this);

		// 禁止手动改变综合评分大小
		mDaodaoRating.setOnTouchListener(forbiddenRatingChanged);

		mHeadTitle.setText("酒店评论");

		// The symbol, price text and separator line are shown or hidden together, and shown only
		// when the default room has a non-empty discounted price.
		if (mDefaultRoom != null
				&& !SclTools.isEmpty(mDefaultRoom
						.getmDefaultPriceNowDayWithDisCount())) {
			mSymbolRMB.setVisibility(View.VISIBLE);
			mPriceText.setVisibility(View.VISIBLE);
			mLineView.setVisibility(View.VISIBLE);
			mPriceText.setText(mDefaultRoom.getmDefaultPriceNowDayWithDisCount());
		} else {
			mSymbolRMB.setVisibility(View.GONE);
			mPriceText.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
		}
		// The Runnable given to LoadingDialog stops the comment query and closes this screen when
		// LoadingDialog runs it.
		mLoadingDialog = new LoadingDialog(HotelCommentActivity.this,
				getResources().getString(R.string.loading_data_waite), false,
				new Runnable() {
					public void run() {
						if (mQueryModel!=null)
							mQueryModel.stopQueryHotelComment();
						finish();
					};
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The COMMENT-IN event is sent only when Tools.UMENG is set, and again on every resume.
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "COMMENT-IN");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the shared model's comment query so it is not left running while this screen is
		// paused.
		mQueryModel.stopQueryHotelComment();
		cancelDialog();
	}

	/**
	 * 发起查询
	 * 
	 * @param append
	 *            是否翻页
	 */
	private void query(boolean append) {
		// Nothing is sent for an empty id; append true asks for the next page instead of the
		// first.
		if (!Tools.isEmpty(mHotelId)) {
			HotelCommentQueryParam param = new HotelCommentQueryParam(
					HotelCommentActivity.this);
			param.mAppend = append;
			param.mHotelid = mHotelId;
			param.mHandler=mHandler;
			param.mQueryListener = mQueryCommentlListener;
			mQueryModel.queryHotelComment(param);
		}
	}

	/**
	 * 当前页面没有评论数据
	 */
	private void showNoComment() {
		mNOCommLayout.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the scroll view's space in the layout.
		mScrollView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置到到网评论数据
	 */
	protected void setDaodaoUI(HotelComment daodaoHotelComment) {
		mDaodaoRating.setRating(daodaoHotelComment.getScore());
		mScoreText.setText(daodaoHotelComment.getScore() + "/5");

		// Each bar gets getAllCount as its max and its own count as progress; each label repeats
		// that count with its suffix.
		mGoodBar.setMax(daodaoHotelComment.getAllCount());
		mGoodBar.setProgress(daodaoHotelComment.getGoodCommenCount());
		mGoodCommentAmount.setText(daodaoHotelComment.getGoodCommenCount()
				+ "条点评");

		mModerateBar.setMax(daodaoHotelComment.getAllCount());
		mModerateBar.setProgress(daodaoHotelComment.getModerateCommentCount());
		mModerateAmount.setText(daodaoHotelComment.getModerateCommentCount()
				+ "条点评");

		mBadCommentBar.setMax(daodaoHotelComment.getAllCount());
		mBadCommentBar.setProgress(daodaoHotelComment.getBadCommentCount());
		mBadCommentAmount.setText(daodaoHotelComment.getBadCommentCount()
				+ "条点评");

		mSumDaodaoComment.setText("来自" + daodaoHotelComment.getAllCount()
				+ "条到到网旅行者的点评");
	}

	/**
	 * 设置到到网评论列表
	 */
	protected void setDaodaoAdapter(List<CommentContent> daodaoCommentList) {
		// The adapter is built in initData, so after onCreate this check always passes; setAdapter
		// runs on every result, not only the first.
		if (mHotelDaodaoCommentAdapter != null) {
			mHotelDaodaoCommentAdapter.setItems(daodaoCommentList);
			mDaodaoListView.setAdapter(mHotelDaodaoCommentAdapter);
		}
	}

	/**
	 * 查询监听
	 */
	private QueryListener mQueryCommentlListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			// Shown only when not already up, so a follow-up page request does not show it twice;
			// hiding the footer keeps more from being pressed while a page is loading.
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			mVLmore.setVisibility(View.GONE);
		}

		@Override
		public void onQueryError(String errCode) {
			cancelDialog();
			// Code 20000 only closes the dialog. 10001 and 10003 show the empty layout, 10002
			// shows a timeout toast and then the empty layout, 10006 shows a parameter toast and
			// leaves the screen as it is, and any other code only closes the dialog.
			if (!"20000".equals(errCode)) {
				if ("10001".equals(errCode) || "10003".equals(errCode)) {
					showNoComment();
				} else if ("10002".equals(errCode)) {
					CustomToast.show(
							HotelCommentActivity.this,
							getResources().getString(R.string.network_timeout));
					showNoComment();
				} else if ("10006".equals(errCode)) {
					CustomToast.show(
							HotelCommentActivity.this,
							getResources().getString(R.string.error_parameter));
				}
			}
		}

		@Override
		public void onQueryEnd(BaseQueryResult result) {
			cancelDialog();
			if (result != null) {
				mVLmore.setVisibility(View.VISIBLE);
				// The cast expects the model to deliver a QueryHotelCommentResult; any other
				// subtype throws ClassCastException here.
				mQueryHotelCommentResult = (QueryHotelCommentResult) result;
				if (mQueryHotelCommentResult != null
						&& mQueryHotelCommentResult.getApiCode().equals(
								"10000")) {
					// When both lists are null or empty the empty layout is shown; otherwise the
					// scroll view comes back and the empty layout is hidden, undoing an earlier
					// error.
					if ((mQueryHotelCommentResult.getDaodaoCommentList() == null || mQueryHotelCommentResult
							.getDaodaoCommentList().size() <= 0)
							&& (mQueryHotelCommentResult.getMineCommentList() == null || mQueryHotelCommentResult
									.getMineCommentList().size() <= 0)) {
						showNoComment();
					} else {
						mScrollView.setVisibility(View.VISIBLE);
						mNOCommLayout.setVisibility(View.GONE);
						daodaoHotelComment = mQueryHotelCommentResult
								.getDaodaoHotelComment();
						// The summary needs a non-empty daodao list and a summary object; without
						// both, the whole daodao section is hidden.
						if (mQueryHotelCommentResult.getDaodaoCommentList() != null
								&& mQueryHotelCommentResult
										.getDaodaoCommentList().size() > 0
								&& daodaoHotelComment != null) {
							setDaodaoUI(daodaoHotelComment);
						} else {
							mDaodaoLayout.setVisibility(View.GONE);
						}
						if (mQueryHotelCommentResult.getDaodaoCommentList() != null
								&& mQueryHotelCommentResult
										.getDaodaoCommentList().size() > 0) {
							setDaodaoAdapter(mQueryHotelCommentResult
									.getDaodaoCommentList());
						}
						if (mQueryHotelCommentResult.getMineCommentList() != null
								&& mQueryHotelCommentResult.getMineCommentList()
										.size() > 0) {
							// This is read before setItems below, so count is the number of items
							// shown before this page arrived. The scroll position depends on that
							// older value; the footer test uses the list that this page delivers.
							int count = mHotelMineCommentAdapter.getCount();
							// getMineHotelComment is used without a null check whenever the mine
							// list has items.
							int allCount = mQueryHotelCommentResult
									.getMineHotelComment().getAllCount();
							// A total of zero leaves the count text as it was.
							if (allCount != 0) {
								mQuavitiaCount.setText(allCount+ "条来自酷讯网友的评论");
							}
							// 一页15条，还有未加载的评论时显示“更多”
							if (mQueryHotelCommentResult.getMineCommentList().size() < allCount
									&& allCount > 15) {
								// The footer count check keeps mVLmore from being added twice;
								// with allCount 40, a list of 15 keeps the footer, and a list of
								// 40 fails the size test and removes it.
								if (mMineCommentList.getFooterViewsCount() <= 0) {
									mMineCommentList.addFooterView(mVLmore);
								}
							} else {
								if (mMineCommentList.getFooterViewsCount() > 0) {
									mMineCommentList.removeFooterView(mVLmore);
								}
							}

							// setItems swaps in this result's list, and setAdapter is called again
							// so the ListView rebinds to it.
							mHotelMineCommentAdapter
									.setItems(mQueryHotelCommentResult
											.getMineCommentList());
							mMineCommentList
									.setAdapter(mHotelMineCommentAdapter);
							// With 30 rows shown before this page, count - 15 selects row 15, the
							// first row of the page loaded just before.
							mMineCommentList.setSelection(count
									- 15);
						}
					}
				} else {
					// Any apiCode other than 10000, like a null result below, falls back to the
					// empty layout.
					showNoComment();
				}
			} else {
				showNoComment();
			}
		}

		@Override
		public void onQueryCanceled() {
			// A cancel only closes the dialog; the content already on screen stays.
			cancelDialog();
		}

	};

	/**
	 * 禁止手动改变评分
	 * */
	private View.OnTouchListener forbiddenRatingChanged = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch, so the RatingBar never gets one and only
			// setDaodaoUI sets the stars.
			return true;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:
			finish();
			break;
		case R.id.check_all_comment_daodao:
			// The screen opens only when a summary exists with a non-empty URL; FLAG_DAODAO tells
			// ShowOtaBookActivity the source, and the URL travels under the HOTEL_BOOKURL key.
			if (daodaoHotelComment
					!= null
					&& !SclTools.isEmpty(daodaoHotelComment
							.getMoreCommentUrl())) {
				Intent inent = new Intent(HotelCommentActivity.this,
						ShowOtaBookActivity.class);
				inent.putExtra(ShowOtaBookActivity.FLAG, FLAG_DAODAO);
				inent.putExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL,
						daodaoHotelComment.getMoreCommentUrl());
				this.startActivity(inent);
				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "COMMENT-DAODAO");
				}
			}
			break;
		case R.id.comment_return_button:
			finish();
			break;
		case R.id.left_button:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COMMENT-CALL");
			}
			callPhone();
			break;
		case R.id.right_button:
			// Finishes every activity in the application list except QueryHotelActivity, which
			// includes this one because initData added it.
			mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;
		case R.id.ButtonListMore:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COMMENT-MORE");
			}
			// Appends the next page; onQueryStart hides the footer until the result decides
			// whether it comes back.
			query(true);
			break;
		case R.id.call_layout:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COMMENT-BOTTOM-CALL");
			}
			callPhone();
			break;
		default:
			break;
		}

	}

	private void callPhone() {
		// The room's own phone number comes first, Sp.getDefaultTel is the fallback, and if both
		// are empty nothing happens.
		if (mDefaultRoom != null
				&& !SclTools.isEmpty(mDefaultRoom.getmDefaultOtatelphone())) {
			callTelNumber.callTel(mDefaultRoom.getmDefaultOtatelphone());
		} else if (!SclTools.isEmpty(Sp.getDefaultTel())) {
			callTelNumber.callTel(Sp.getDefaultTel());
		}
	}

	/**
	 * An empty override, so swipes passed from the gesture listener cause no action on this
	 * screen.
	 */
	@Override
	public void swipe(MotionEvent event1, MotionEvent event2) {
		return;
	}

	/**
	 * 取消dialog显示
	 * */
	private void cancelDialog() {
		// Runs only while the dialog is showing, so callers such as onPause and the listener
		// callbacks can call it at any time; dismiss is followed by cancel.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	};


}
