/*
 * Builds list rows for train services with remaining tickets. Each row shows the number, travel
 * time, departure and arrival stations each tagged with one character, the time span, up to two
 * prices and one entry per seat type that still has tickets. Rows are recycled through a Views
 * holder kept in the view tag. The price and ticket containers, however, are cleared and refilled
 * with new child views on every bind. setItems swaps the backing list and triggers a refresh.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci.Ticket;
import com.quavitia.dalritec.huoche.bean.ZhanType;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YupiaoCheciListItemAdapter extends BaseAdapter {

	/**
	 * These are scratch references that are overwritten on each call to makeNewTicketItemView, so
	 * they only ever point at the last entry built.
	 */
	private TextView tvSeat, tvCount, tvWenzi;
	private LayoutInflater mLif;
	private List<YupiaoCheci> mItems;
	private HuocheTheApplication mApplication;

	public YupiaoCheciListItemAdapter(HuocheTheApplication application) {
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<YupiaoCheci>();
	}

	public void setItems(List<YupiaoCheci> items) {
		// A null argument is ignored and the current items are kept. Passing the same list
		// instance still calls notifyDataSetChanged, so a caller may change the list in place and
		// call this again.
		if (null != items) {
			if (mItems != items)
				mItems = items;
			notifyDataSetChanged();
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if (null == convertView) {
			views = new Views();

			convertView = mLif.inflate(R.layout.huoche_yupiao_checi_list_item,
					null);

			views.name = (TextView) convertView
					.findViewById(R.id.TextViewName);
			views.time = (TextView) convertView
					.findViewById(R.id.TextViewTime);
			views.daname = (TextView) convertView
					.findViewById(R.id.TextViewDAName);
			views.datime = (TextView) convertView.findViewById(R.id.TextViewDATime);
			views.prices = (LinearLayout) convertView
					.findViewById(R.id.LinearLayoutPrices);
			views.tickets = (LinearLayout) convertView.findViewById(R.id.LinearLayoutTickets);

			convertView.setTag(views);
		} else
			views = (Views) convertView.getTag();

		YupiaoCheci cc = mItems.get(position);
		views.name.setText(cc.mNumber);
		views.time.setText(cc.mRoute.mTime);
		// Produces text of the form Depart(x)-Arrive(y), where x and y are the first characters of
		// the names ZhanType returns for mFromstop and mTostop. charAt(0) requires those names to
		// be non-empty.
		views.daname
				.setText(cc.mRoute.mDepart
						+ "("
						+ ZhanType.getNameByType(cc.mFromstop)
								.charAt(0)
						+ ")"
						+ "-"
						+ cc.mRoute.mArrive
						+ "("
						+ ZhanType.getNameByType(cc.mTostop)
								.charAt(0) + ")");
		views.datime.setText(cc.mRoute.mDeparttime + "-" + cc.mRoute.mArrivetime);

		setPricesView(views, cc);

		// The container is cleared first because a recycled row still holds the previous item's
		// ticket views.
		views.tickets.removeAllViews();
		// Only seat types with a positive count get an entry. If the ticket list is empty or every
		// count is zero, a single no-ticket tip is shown instead: counts 0, 3, 0 give one entry,
		// while counts 0, 0 give the tip.
		if (cc.mTickets.size() <= 0){
			views.tickets.addView(makeNewNoTicketItemView());
		} else {
			for (int i = 0; i < cc.mTickets.size(); i++) {
				Ticket ticket = cc.mTickets.get(i);
				if (ticket.mCount > 0) {
					views.tickets.addView(makeNewTicketItemView(ticket));
				}
			}
			if (views.tickets.getChildCount() <= 0)
				views.tickets.addView(makeNewNoTicketItemView());
		}

		return convertView;
	}

	/**
	 * Adds at most two price entries in the map's key order, skipping prices that are empty or the
	 * string 0. The no-price placeholder appears only when the map has no keys at all. If keys
	 * exist but every price is skipped, the container stays empty.
	 */
	private void setPricesView(Views views, YupiaoCheci cc) {
		views.prices.removeAllViews();

		if (cc.mRoute.mPrices.keySet().size() > 0) {
			Iterator<String> iter = cc.mRoute.mPrices.keySet().iterator();
			while (iter.hasNext()) {
				String t = iter.next();
				String p = cc.mRoute.mPrices.get(t);
				if (Tools.isEmpty(p) || "0".equals(p))
					continue;
				views.prices.addView(makeNewPriceItemView(
						SeatType.getNameByType(t), p));
				// Stops after the second entry, so a service with four nonzero prices shows only
				// the first two the iterator returns.
				if (views.prices.getChildCount() == 2)
					break;
			}
		} else {
			View mView = this.showMessage();
			views.prices.addView(mView);
		}
	}
	
	/**
	 * Reuses the price-item layout, sets the type text to the no-price message and hides the price
	 * view.
	 */
	private View showMessage() {
		View rv = mLif.inflate(R.layout.huoche_price_item_in_list, null);
		((TextView) rv.findViewById(R.id.TextViewType)).setText("暂无价格");
		((TextView) rv.findViewById(R.id.TextViewPrice)).setVisibility(View.GONE);
		return rv;
	}


	/**
	 * Prefixes the price with the yen sign, so a type name with price 120 shows the name and ￥120.
	 */
	private View makeNewPriceItemView(String type, String price) {
		View rv = mLif.inflate(R.layout.huoche_price_item_in_list, null);
		((TextView) rv.findViewById(R.id.TextViewType)).setText(type);
		((TextView) rv.findViewById(R.id.TextViewPrice)).setText("￥" + price);
		return rv;
	}

	private View makeNewNoTicketItemView() {
		return mLif.inflate(R.layout.huoche_no_ticket_tip, null);
	}

	/**
	 * Builds the entry in code as a horizontal LinearLayout of three text views: the seat name
	 * followed by a colon, the count in opaque red, then the unit character. For example, seat 硬座
	 * with count 5 reads 硬座:5张.
	 */
	private View makeNewTicketItemView(Ticket ticket) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout mLayout = new LinearLayout(mApplication);
		mLayout.setLayoutParams(lp);

		tvSeat = new TextView(mApplication);
		tvSeat.setGravity(Gravity.CENTER_VERTICAL);
		tvSeat.setTextColor(0xff222222);
		tvSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvSeat.setPadding(0, 0, Tools.dp2px(mApplication, 0), 0);
		tvSeat.setText(ticket.mSeat + ":");

		tvCount = new TextView(mApplication);
		tvCount.setTextColor(0xffff0000);
		tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvCount.setGravity(Gravity.CENTER_VERTICAL);
		tvCount.setPadding(0, 0, Tools.dp2px(mApplication, 0), 0);
		tvCount.setText(String.valueOf(ticket.mCount));

		tvWenzi = new TextView(mApplication);
		tvWenzi.setGravity(Gravity.CENTER_VERTICAL);
		tvWenzi.setTextColor(0xff222222);
		tvWenzi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Only the trailing unit view gets a right padding, 10 dp converted to pixels, which keeps
		// consecutive ticket entries apart. The other paddings convert 0 dp.
		tvWenzi.setPadding(0, 0, Tools.dp2px(mApplication, 10), 0);
		tvWenzi.setText("张");

		mLayout.addView(tvSeat);
		mLayout.addView(tvCount);
		mLayout.addView(tvWenzi);

		return mLayout;
	}

	public static class Views {
		public TextView name, time, daname, datime;
		public LinearLayout prices, tickets;
	}

}
