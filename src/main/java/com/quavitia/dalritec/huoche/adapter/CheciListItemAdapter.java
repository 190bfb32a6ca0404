/*
 * Adapts a list of YupiaoCheci trains for a ListView, keeping two lists: mItemsAll holds every
 * train from the last setItems call, and mItems holds what is shown. shaiXuan rebuilds mItems from
 * mItemsAll through three filter stages, and the sort methods reorder mItems in place by first
 * writing a key into each item's mPaiXu and then calling Tools.checiListSortForInt. getView binds
 * each row, expanding one row at a time to show up to five fare and remaining-ticket columns sized
 * from the width given to setDisplayWidth. setItems must be called before filtering, and
 * setDisplayWidth before rows are expanded.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;

/**
 * 查询车次列表显示的适配器
 */
public class CheciListItemAdapter extends BaseAdapter {

	private final HuocheTheApplication mApplication;
	/**
	 * Usable row width in pixels for the ticket columns, set by setDisplayWidth; it stays 0 until
	 * that call, which makes every column of a three-or-more-ticket row zero wide.
	 */
	private int mDisplay;
	private LayoutInflater mLif;
	/**
	 * The list currently shown; after setItems it is the caller's own list object, so filtering
	 * and sorting rewrite that list in place.
	 */
	private ArrayList<YupiaoCheci> mItems;
	/**
	 * A separate copy of the full result set, refilled on every setItems call, which shaiXuan
	 * always filters from so earlier filters do not narrow later ones.
	 */
	public ArrayList<YupiaoCheci> mItemsAll;
	/**
	 * Index of the row last expanded or collapsed through showYuPiaoForSelect or
	 * closeYuPiaoForSelect.
	 */
	public int currentPos;

	public CheciListItemAdapter(HuocheTheApplication application) {
		mApplication = application;
		this.mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<YupiaoCheci>();
		mItemsAll = new ArrayList<YupiaoCheci>();
	}

	public void setDisplayWidth(int w) {
		// Subtracts a 40dp margin; with a 1080px screen and 40dp equal to 120px, the columns share
		// 960px.
		mDisplay = w - Tools.dp2px(mApplication, 40f);
	}

	/**
	 * A null argument is ignored and leaves both lists and the view unchanged.
	 */
	public void setItems(ArrayList<YupiaoCheci> checiItems) {
		if (checiItems != null) {
			if (mItems != checiItems) {
				mItems = checiItems;
			}
			if (mItemsAll != null) {
				mItemsAll.clear();
				mItemsAll.addAll(checiItems);
			}
			notifyDataSetChanged();
		}
	}

	/*
	 * 筛选
	 */
	public void shaiXuan(
			ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem> cheCiType,
			ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem> arriveTime,
			ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem> depertTime) {

		// Each stage reads only the previous stage's output, so a stage with no option selected
		// leaves every later list empty and the screen shows no trains.
		ArrayList<YupiaoCheci> tempCheCi = new ArrayList<YupiaoCheci>();
		ArrayList<YupiaoCheci> tempArrive = new ArrayList<YupiaoCheci>();
		ArrayList<YupiaoCheci> tempDepert = new ArrayList<YupiaoCheci>();

		if (Tools.DEBUG) {
			for (int i = 0; i < cheCiType.size(); i++) {
				if (Tools.DEBUG) {
					Log.i("test", "cheCiTypeList in i = " + i + " "
							+ cheCiType.get(i).isSelect);
				}
			}
			for (int i = 0; i < arriveTime.size(); i++) {
				if (Tools.DEBUG) {
					Log.i("test", "arriveTimeList in i = " + i + " "
							+ arriveTime.get(i).isSelect);
				}
			}
			for (int i = 0; i < depertTime.size(); i++) {
				if (Tools.DEBUG) {
					Log.i("test", "depertTimeList in i = " + i + " "
							+ depertTime.get(i).isSelect);
				}
			}
		}

		// 车型
		if (cheCiType != null && cheCiType.size() > 0
				&& cheCiType.get(0).isSelect) {
			tempCheCi.addAll(mItemsAll);
			if (Tools.DEBUG) {
				Log.i("test", "checi quan itemsize = " + mItemsAll.size()
						+ "mietmsallsize = " + mItemsAll.size());
			}
		}

		// Options 1 to 4 test the first character of the train number: G, D or C; T; K; or any
		// other first letter.
		if (cheCiType.get(1).isSelect) {
			for (int i = 0; i < mItemsAll.size(); i++) {
				if ("G".equals(mItemsAll
						.get(i).mNumber.subSequence(0, 1))
						|| "D".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1))
						|| "C".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1)))
					tempCheCi.add(mItemsAll.get(i));
			}
		}

		if (cheCiType.get(2).isSelect) {
			for (int i = 0; i < mItemsAll.size(); i++) {
				if ("T".equals(mItemsAll
						.get(i).mNumber.subSequence(0, 1))) {
					tempCheCi.add(mItemsAll.get(i));
				}
			}
		}

		if (cheCiType.get(3).isSelect) {
			for (int i = 0; i < mItemsAll.size(); i++) {
				if ("K".equals(mItemsAll
						.get(i).mNumber.subSequence(0, 1))) {
					tempCheCi.add(mItemsAll.get(i));
				}
			}
		}

		if (cheCiType.get(4).isSelect) {
			for (int i = 0; i < mItemsAll.size(); i++) {
				if (!"G".equals(mItemsAll
						.get(i).mNumber.subSequence(0, 1))
						&& !"D".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1))
						&& !"C".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1))
						&& !"T".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1))
						&& !"K".equals(mItemsAll
								.get(i).mNumber.subSequence(0, 1))) {
					tempCheCi.add(mItemsAll.get(i));
				}
			}
		}

		// 到达时间
		if (arriveTime != null && arriveTime.size() > 0
				&& arriveTime.get(0).isSelect) {
			tempArrive.addAll(tempCheCi);
			if (Tools.DEBUG) {
				Log.i("test", "arreve quan itemsize = " + mItemsAll.size()
						+ "mietmsallsize = " + mItemsAll.size());
			}
		}
		// The four arrival buckets are 0 to 600, 601 to 1200, 1201 to 1800 and 1801 to 2399; a
		// value of 1200 falls only into the second bucket.
		if (arriveTime.get(1).isSelect) {
			for (int i = 0; i < tempCheCi.size(); i++) {
				int arreveTime = Tools
						.getIntegerDate(tempCheCi
								.get(i).mRoute.mArrivetime
								.substring(0, 5));
				if (arreveTime >= 0 && arreveTime <= 600)
					tempArrive.add(tempCheCi.get(i));
			}
		}
		if (arriveTime.get(2).isSelect) {
			for (int i = 0; i < tempCheCi.size(); i++) {
				int arreveTime = Tools
						.getIntegerDate(tempCheCi
								.get(i).mRoute.mArrivetime
								.substring(0, 5));
				if (arreveTime > 600 && arreveTime <= 1200)
					tempArrive.add(tempCheCi.get(i));
			}
		}
		if (arriveTime.get(3).isSelect) {
			for (int i = 0; i < tempCheCi.size(); i++) {
				int arreveTime = Tools
						.getIntegerDate(tempCheCi
								.get(i).mRoute.mArrivetime
								.substring(0, 5));
				if (arreveTime > 1200 && arreveTime <= 1800)
					tempArrive.add(tempCheCi.get(i));
			}
		}
		if (arriveTime.get(4).isSelect) {
			for (int i = 0; i < tempCheCi.size(); i++) {
				int arreveTime = Tools
						.getIntegerDate(tempCheCi
								.get(i).mRoute.mArrivetime
								.substring(0, 5));
				if (arreveTime > 1800 && arreveTime < 2400)
					tempArrive.add(tempCheCi.get(i));
			}
		}

		// 发车时间
		if (depertTime != null && depertTime.size() > 0
				&& depertTime.get(0).isSelect) {
			tempDepert.addAll(tempArrive);
			if (Tools.DEBUG) {
				Log.i("test", "depert quan itemsize = " + mItemsAll.size()
						+ "mietmsallsize = " + mItemsAll.size());
			}
		}
		if (depertTime.get(1).isSelect) {
			for (int i = 0; i < tempArrive.size(); i++) {
				int departtime = Tools
						.getIntegerDate(tempArrive
								.get(i).mRoute.mDeparttime);
				if (departtime >= 0 && departtime <= 600)
					tempDepert.add(tempArrive.get(i));
			}
		}
		if (depertTime.get(2).isSelect) {
			for (int i = 0; i < tempArrive.size(); i++) {
				int departtime = Tools
						.getIntegerDate(tempArrive
								.get(i).mRoute.mDeparttime);
				if (departtime > 600 && departtime <= 1200)
					tempDepert.add(tempArrive.get(i));
			}
		}
		if (depertTime.get(3).isSelect) {
			for (int i = 0; i < tempArrive.size(); i++) {
				int departtime = Tools
						.getIntegerDate(tempArrive
								.get(i).mRoute.mDeparttime);
				if (departtime > 1200 && departtime <= 1800)
					tempDepert.add(tempArrive.get(i));
			}
		}
		if (depertTime.get(4).isSelect) {
			for (int i = 0; i < tempArrive.size(); i++) {
				int departtime = Tools
						.getIntegerDate(tempArrive
								.get(i).mRoute.mDeparttime);
				if (departtime > 1800 && departtime < 2400)
					tempDepert.add(tempArrive.get(i));
			}
		}

		// Clearing and refilling mItems in place keeps the same list object that getView and
		// getItem read.
		mItems.clear();
		mItems.addAll(tempDepert);

		notifyDataSetChanged();
	}

	/***************************************************************************
	 * 
	 * 车次列表排序的方法，按照发车时间，降序、升序为操作
	 */
	public void sortDepertTime(boolean isSortUp) {

		// A departure string exactly five characters long is used as is; otherwise the part before
		// the first "(" is used if it is five characters, and anything else sorts with key 0.
		for (int i = 0; i < mItems.size(); i++) {
			String string = mItems.get(i).mRoute.mDeparttime;
			if (string.length() == 5)
				mItems.get(i).mPaiXu = Tools.getIntegerDate(string);
			else if (string.split("\\(")[0].length() == 5) {
				string = string.split("\\(")[0];
				mItems.get(i).mPaiXu = Tools.getIntegerDate(string);
			} else
				mItems.get(i).mPaiXu = 0;
		}
		Tools.checiListSortForInt(mItems, isSortUp);

		notifyDataSetChanged();

	}

	/***************************************************************************
	 * 
	 * 车次列表排序的方法，按到达时间，降序、升序为操作
	 */
	public void sortArriveTime(boolean isSortUp) {
		for (int i = 0; i < mItems.size(); i++) {
			String string = mItems.get(i).mRoute.mArrivetime;
			// A string containing "当" counts as same-day arrival and is keyed by its first five
			// characters alone.
			if (string.contains("当")) {
				if (string.length() >= 5) {
					string = string.substring(0, 5);
					mItems.get(i).mPaiXu = Tools.getIntegerDate(string);
				}
			} else {
				// Other strings need at least ten characters: the first five give the time and
				// characters 5 to 9 hold a day label, searched for the digits 2, 3 and 4.
				if (string.length() >= 10) {

					string = string.substring(0, 5);
					String time = mItems.get(i).mRoute.mArrivetime.substring(5,
							10);
					int day = 0;
					// Each later day adds 2400 so it sorts after every time of the day before;
					// 10:30 on a label containing "2" gets the key of 10:30 plus 2400.
					if (time.contains("2")) {
						day = 2400;
					} else if (time.contains("3")) {
						day = 4800;
					} else if (time.contains("4")) {
						day = 7200;
					}

					// Strings that fit neither branch keep whatever mPaiXu held from an earlier
					// sort.
					mItems.get(i).mPaiXu = Tools.getIntegerDate(string) + day;

				}
			}
		}
		Tools.checiListSortForInt(mItems, isSortUp);

		notifyDataSetChanged();

	}

	/***************************************************************************
	 * 
	 * 车次列表排序的方法，按运行时间，降序、升序为操作
	 */
	public void sortRunTime(boolean isSortUp) {

		for (int i = 0; i < mItems.size(); i++) {
			// Run time sorts directly on the route's span in minutes, with no string parsing.
			mItems.get(i).mPaiXu = mItems.get(i).mRoute.mSpanminute;
		}

		Tools.checiListSortForInt(mItems, isSortUp);

		notifyDataSetChanged();
	}

	/**
	 * Expands only the given row and collapses every other one, so at most one row shows its
	 * ticket columns.
	 */
	public void showYuPiaoForSelect(int position) {
		// 显示选中余票的时候，关闭其他的车次
		for (int i = 0; i < mItems.size(); i++) {
			if (i == position) {
				currentPos = i;
				mItems.get(i).mShowYuPiao = true;
			} else {
				mItems.get(i).mShowYuPiao = false;
			}

		}
		notifyDataSetChanged();

	}

	/**
	 * Collapses the given row only, leaving other rows as they are; the position must be a valid
	 * index into mItems.
	 */
	public void closeYuPiaoForSelect(int position) {

		for (int i = 0; i < mItems.size(); i++) {
			currentPos = position;
			mItems.get(position).mShowYuPiao = false;
		}
		notifyDataSetChanged();
	}

	private View.OnClickListener onDetailsListener;// 详情的listener

	public void setOnDetailListener(View.OnClickListener onDetailsListener) {
		this.onDetailsListener = onDetailsListener;
	}

	private View.OnClickListener onBookingListener;// 预订的listener

	public void setOnBookListener(View.OnClickListener onBookingListener) {
		this.onBookingListener = onBookingListener;
	}

	private View.OnClickListener onItemListener;// item的listener

	public void setOnItemListener(View.OnClickListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	/**
	 * Size of the unfiltered set, so callers can tell an empty filter result from an empty search.
	 */
	public int getItemAllSize() {
		return mItemsAll.size();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public YupiaoCheci getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder cached in each row view's tag so a recycled row skips the findViewById lookups.
	 */
	public static class Views {
		public TextView number;// 车次号
		public TextView runTime;// 运营时间
		public TextView depertAndArriveStation;// 出发-到达站
		public TextView depertTime;// 出发时间
		public TextView arriveTime;// 到达时间
		public TextView price;// 价格
		public RelativeLayout mRelativeLayoutYuPiao;// 显示余票的布局
		public LinearLayout mLinearLayoutPrices;// 上面的价格是动态加上去了
		public LinearLayout mLinearLayoutYuPiao;// 下面的余票是动态加上去了
		public TextView mTvMidLine;// 显示余票的布局的中间线
		public Button mBtnDetail; // 详情
		public Button mBtnBooking;// 预订
		public Button mBtnItem;// item
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		// A null convertView means a new row must be inflated and its holder built; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.huoche_checi_list_item, null);
			views.number = (TextView) convertView
					.findViewById(R.id.TextView_number);
			views.runTime = (TextView) convertView
					.findViewById(R.id.TextView_run_time);
			views.depertAndArriveStation = (TextView) convertView
					.findViewById(R.id.TextView_station);
			views.depertTime = (TextView) convertView
					.findViewById(R.id.TextView_depert_time);
			views.arriveTime = (TextView) convertView
					.findViewById(R.id.TextView_arrive_time);
			views.price = (TextView) convertView.findViewById(R.id.TextView_price);
			views.mRelativeLayoutYuPiao = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_yupiao);
			views.mLinearLayoutPrices = (LinearLayout) convertView
					.findViewById(R.id.LinearLayoutPrices_yupiao);
			views.mLinearLayoutYuPiao = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout_yupiao);
			views.mTvMidLine = (TextView) convertView
					.findViewById(R.id.TextView_mid_line);

			views.mBtnDetail = (Button) convertView
					.findViewById(R.id.Button_details);
			views.mBtnBooking = (Button) convertView
					.findViewById(R.id.Button_book);
			views.mBtnItem = (Button) convertView
					.findViewById(R.id.TextView_on_item_click_listener);

			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		final YupiaoCheci cc = mItems.get(position);
		// 车次号码的赋值
		views.number.setText(cc.mNumber);
		// 运营时间的赋值
		views.runTime.setText(cc.mRoute.mTime);
		// 出发站到达站的赋值
		if (cc.mRoute.mDepart.contains("呼和浩特")
				&& cc.mRoute.mArrive.contains("乌鲁木齐")
				|| (cc.mRoute.mArrive.contains("呼和浩特") && cc.mRoute.mDepart
						.contains("乌鲁木齐"))) {
			views.depertAndArriveStation
					.setText(cc.mRoute.mDepart + "-" + cc.mRoute.mArrive);
		} else {

			views.depertAndArriveStation.setText(cc.mRoute.mDepart + "-"
					+ cc.mRoute.mArrive);
		}
		// 出发时间的赋值
		views.depertTime.setText(cc.mRoute.mDeparttime);
		// 到达时间的赋值
		if (cc.mRoute.mArrivetime.contains("当")) {
			if (cc.mRoute.mArrivetime.length() >= 5) {
				views.arriveTime.setText(cc.mRoute.mArrivetime.substring(0, 5));
				
				TextView whichDay = (TextView) convertView
						.findViewById(R.id.TextView_day);
				whichDay.setText("");
				if (Tools.DEBUG) {
					Log.i("test",
							cc.mNumber
									+ "cc.mRoute.mArrivetime.substring(0,5)"
									+ cc.mRoute.mArrivetime.substring(0, 5));
				}
			}
		} else {
			// For cross-day arrivals the first five characters go to the time view and characters
			// 5 to 9 to the day label; shorter strings are shown whole with an empty label.
			if (cc.mRoute.mArrivetime.length() >= 10) {
				views.arriveTime.setText(cc.mRoute.mArrivetime.substring(0, 5));
				
				TextView whichDay = (TextView) convertView
						.findViewById(R.id.TextView_day);
				whichDay.setText(cc.mRoute.mArrivetime.substring(5, 10));

				if (Tools.DEBUG) {
					Log.i("test",
							cc.mNumber
									+ "cc.mRoute.mArrivetime.substring(0,10)"
									+ cc.mRoute.mArrivetime.substring(5, 10));
				}
			} else {
				views.arriveTime.setText(cc.mRoute.mArrivetime);
				
				
				TextView whichDay = (TextView) convertView
						.findViewById(R.id.TextView_day);
				whichDay.setText("");
			}
		}

		// 价格：遍历整个价格组，取最小值显示
		setPricesView(views, cc);

		// 点击车次item的时候去展开或者缩小后面的余票数量列表
		if (cc.mShowYuPiao) {
			views.mRelativeLayoutYuPiao.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setBackgroundResource(R.drawable.huoche_arrow_checi_up);
		} else {
			views.mRelativeLayoutYuPiao.setVisibility(View.GONE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setBackgroundResource(R.drawable.huoche_arrow_checi_down);
		}

		// 显示余票的标签的显示
		if (cc.countAll == -1) {
			convertView.findViewById(R.id.TextView_isYuPiao).setVisibility(
					View.INVISIBLE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setVisibility(View.INVISIBLE);
		} else if (cc.countAll == 0) { // 无票
			convertView.findViewById(R.id.TextView_isYuPiao)
					.setBackgroundResource(R.drawable.huoche_wupiao);
			convertView.findViewById(R.id.TextView_isYuPiao).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setVisibility(View.INVISIBLE);
		} else if (cc.countAll > 0 && cc.countAll <= 100) { // 少量
			convertView.findViewById(R.id.TextView_isYuPiao)
					.setBackgroundResource(R.drawable.huoche_shaoliang);
			convertView.findViewById(R.id.TextView_isYuPiao).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setVisibility(View.VISIBLE);
		} else { // 不显示
			convertView.findViewById(R.id.TextView_isYuPiao).setVisibility(
					View.INVISIBLE);
			convertView.findViewById(R.id.ImageViewRightIcon_right)
					.setVisibility(View.VISIBLE);
		}

		// 详情的监听
		if (onDetailsListener != null) {
			// The row position is put in each button's tag so one shared listener can tell which
			// train was tapped.
			views.mBtnDetail.setTag(position);
			views.mBtnDetail.setOnClickListener(onDetailsListener);
		}
		// 预订的监听
		if (onBookingListener != null) {
			views.mBtnBooking.setTag(position);
			views.mBtnBooking.setOnClickListener(onBookingListener);
		}

		// item的监听
		if (onItemListener != null) {
			views.mBtnItem.setTag(position);
			views.mBtnItem.setOnClickListener(onItemListener);
		}

		// 响应点击车次item，显示票价和余票列表的方法
		setYuPiao(views, cc);

		return convertView;
	}

	// 响应点击车次item，显示票价和余票列表的方法
	private void setYuPiao(Views views, YupiaoCheci cc) {
		// 如果是显示余票的
		if (cc.mShowYuPiao) {
			// num counts tickets that either have a remaining count or have a price; these are the
			// same two tests the passes below use to add columns, so num is at least 1 whenever a
			// column is added.
			final int count = cc.mTickets.size();
			// 票的种类计数器
			int num = 0;
			for (YupiaoCheci.Ticket tc : cc.mTickets) {

				if (tc.mCount != 0) {
					num++;
				}
				if (tc.mCount == 0 && !Tools.isEmpty(tc.mPrice)) {
					num++;
				}
			}

			// Capped at five because at most five columns are added, and getPriceAndYuPiaoView
			// divides the width by this number.
			if (num > 5) {
				num = 5;
			}

			// 先清楚所有的视图
			views.mLinearLayoutPrices.removeAllViews();
			views.mLinearLayoutYuPiao.removeAllViews();

			// 中间线的布局参数，最多显示5种票
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					Tools.dp2px(mApplication, 1f));

			views.mTvMidLine.setBackgroundColor(0xffafd580);
			views.mTvMidLine.setLayoutParams(lp);

			// 票种循环存在两次的情况，有点费时间与资源

			// 先显示有票的种类，不足5种时再补充无票但有价格的种类
			int doCount = 0;
			// First pass adds tickets with a nonzero count; the second pass fills the remaining
			// slots with zero-count tickets that have a price, so available seats always come
			// first.
			for (int i = 0; i < count; i++) {

				final YupiaoCheci.Ticket tc = cc.mTickets.get(i);

				// 有票的种类
				if (tc.mCount != 0) {
					// Each ticket adds one view to the price row and a matching one to the
					// remaining-ticket row, keeping the two rows aligned column by column.
					views.mLinearLayoutPrices.addView(getPriceAndYuPiaoView(
							views, tc, num, true));
					views.mLinearLayoutYuPiao.addView(getPriceAndYuPiaoView(
							views, tc, num, false));
					doCount++;

				}

				if (doCount == 5) {
					break;

				}

			}

			if (doCount < 5) {

				for (int i = 0; i < count; i++) {

					final YupiaoCheci.Ticket tc = cc.mTickets.get(i);

					// 无票但有价格的种类
					if (tc.mCount == 0 && !Tools.isEmpty(tc.mPrice)) {
						views.mLinearLayoutPrices.addView(getPriceAndYuPiaoView(
								views, tc, num, true));
						views.mLinearLayoutYuPiao.addView(getPriceAndYuPiaoView(
								views, tc, num, false));
						doCount++;

					}

					if (doCount == 5) {
						break;

					}

				}

			}
		}
	}

	// 车次列表下面余票和票价列表的拷贝
	private View getPriceAndYuPiaoView(Views views, YupiaoCheci.Ticket tc,
			final int totalTickets, final boolean isPrice) {
		View rv = mLif.inflate(R.layout.huoche_price_item_in_detail, null);

		TextView tv = (TextView) rv.findViewById(R.id.TextView_distance);// 渡白用的textview

		int width;
		// One or two columns get a fixed 70dp each; three or more split mDisplay evenly, so 960px
		// over 4 tickets gives 240px per column.
		if (totalTickets == 2 || totalTickets == 1) {
			width = Tools.dp2px(mApplication, 70f);
		} else {
			width = (int) ((float) mDisplay / totalTickets);
		}
		// The width is applied to a one-pixel-high spacer that sets the column's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 1);
		tv.setLayoutParams(lp);

		// 订票的种类的显示
		((TextView) rv.findViewById(R.id.TextViewType)).setText(tc.mSeat);
		((TextView) rv.findViewById(R.id.TextViewType)).setTextSize(12);

		// 票价的显示，没有价格时隐藏
		TextView prices = (TextView) rv.findViewById(R.id.TextViewPrice);
		// With no price the text is set but the view is INVISIBLE, which keeps its space so the
		// column heights still match.
		if(Tools.isEmpty(tc.mPrice)){
			prices.setText("￥235");
			prices.setVisibility(View.INVISIBLE);
		} else {
			prices.setText("￥" + tc.mPrice);
			prices.setVisibility(View.VISIBLE);

		}
		prices.setTextSize(12);

		// The remaining-ticket copy hides the first layout and shows the second, where the bar
		// height and count label are set.
		if (!isPrice) {
			// 一维线去掉，换成其他的新的显示
			rv.findViewById(R.id.RelativeLayout_one).setVisibility(View.INVISIBLE);
			rv.findViewById(R.id.RelativeLayout_other).setVisibility(View.VISIBLE);

			/**
			 * yupiao_tu贴底显示，高度等于票的mCountTu；张数显示在yupiao_tu的上方
			 */
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, tc.mCountTu);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((TextView) rv.findViewById(R.id.TextView_yupiao_tu)).setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.ABOVE, R.id.TextView_yupiao_tu);
			lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((TextView) rv.findViewById(R.id.TextView_count)).setLayoutParams(lp3);
			((TextView) rv.findViewById(R.id.TextView_count)).setText(tc.mCount + "张");
			((TextView) rv.findViewById(R.id.TextView_count)).setTextColor(0xff232124);
			((TextView) rv.findViewById(R.id.TextView_count)).setTextSize(12);
		}

		return rv;
	}

	private void setPricesView(Views views, final YupiaoCheci cc) {
		// 价格(车次的最低价格)
		if (Tools.DEBUG) {
			Log.i("test", "setprice");
		}
		// Finds the lowest usable fare across the route's price map and shows it with "起"; an
		// empty map shows a no-price text instead.
		if (cc.mRoute.mPrices.keySet().size() > 0) {
			// Seeded from the first usable price rather than left at 0, which would otherwise stay
			// below every real fare in the minimum search.
			int temp = 0;
			for (String key : cc.mRoute.mPrices.keySet()) {
				final String price = cc.mRoute.mPrices.get(key);
				// Empty prices, "0" and strings containing "暂无" are skipped in both passes.
				if (Tools.isEmpty(price) || "0".equals(price)
						|| price.contains("暂无")) {
				} else {
					try {
						// The cast truncates, so "120.5" counts as 120.
						temp = (int) Double.parseDouble(price);
					} catch (Exception e) {
						// A non-numeric price is retried with its last character dropped. If it
						// still fails, the exception escapes getView.
						temp = (int) Double
								.parseDouble(price.substring(0, price.length() - 1));
					}
					break;
				}
			}

			// Second pass keeps the minimum; with usable prices 120.5 and 98, temp goes from 120
			// to 98 and the row shows "￥98起".
			for (String key : cc.mRoute.mPrices.keySet()) {
				final String price = cc.mRoute.mPrices.get(key);
				if (Tools.isEmpty(price) || "0".equals(price)
						|| price.contains("暂无")) {
				} else {
					try {
						if ((int) Double.parseDouble(price) < temp) {
							temp = (int) Double.parseDouble(price);
						}
					} catch (Exception e) {
						// Uses the same strip-last-character retry as the seeding pass, so an
						// unparsable price throws here too.
						if ((int) Double.parseDouble(price.substring(0,
								price.length() - 1)) < temp) {
							temp = (int) Double.parseDouble(price.substring(0,
									price.length() - 1));
						}
					}
				}
			}
			// If every entry was skipped, temp is still 0 and the text reads "￥0起".
			views.price.setText("￥" + temp + "起");
		} else {
			views.price.setText("暂无价格");
		}
	}
}
