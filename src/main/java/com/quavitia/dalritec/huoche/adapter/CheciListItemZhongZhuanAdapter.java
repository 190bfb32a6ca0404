/*
 * Binds a list of ZhongZhuan results to list rows, each row showing two legs from the item's
 * zhongZhuanList together with the combined totalTime and totalPrice. The list given to setItems
 * is held by reference, and both sort methods reorder it in place. Each sort first writes a
 * numeric key into every item's mPaiXu, then hands the list and the isUp flag to
 * Tools.checiZhongZhuanListSortForInt and refreshes the view. getView reuses row views through a
 * Views holder kept in each row's tag.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.ZhongZhuan;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CheciListItemZhongZhuanAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is zero before setItems is called; after that it is the caller's
	 * own list, so sorting here also reorders the caller's list.
	 */
	private List<ZhongZhuan> mItems;
	private HuocheTheApplication mApplication;

	public CheciListItemZhongZhuanAdapter(HuocheTheApplication application) {
		mApplication = application;
		mItems = new ArrayList<ZhongZhuan>();
	}

	public void setItems(List<ZhongZhuan> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	/**
	 * Fills mPaiXu from totalTime through Tools.zhongZhuanStringToInt before sorting, so the sort
	 * works on a number rather than the time text.
	 */
	public void spendTiemSort(boolean isUp) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).mPaiXu = Tools.zhongZhuanStringToInt(mItems.get(i).totalTime);
		}
		Tools.checiZhongZhuanListSortForInt(mItems, isUp);
		notifyDataSetChanged();
	}

	/**
	 * A totalPrice that Tools.isNumeric accepts becomes the key, so "128" gives 128; any other
	 * text, such as an empty price, gets key 0.
	 */
	public void priceSort(boolean isUp) {
		for (int i = 0; i < mItems.size(); i++) {
			if (Tools.isNumeric(mItems.get(i).totalPrice)) {
				mItems.get(i).mPaiXu = Integer.parseInt(mItems.get(i).totalPrice);
			} else {
				mItems.get(i).mPaiXu = 0;
			}
		}
		Tools.checiZhongZhuanListSortForInt(mItems, isUp);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ZhongZhuan getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Views v;
		// A fresh row is inflated and its ten TextViews are looked up once; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			v = new Views();
			convertView = View.inflate(mApplication, R.layout.huoche_checi_list_zhong_zhuan_item, null);
			v.depertNumber = (TextView) convertView.findViewById(R.id.TextView_top_checi_num);
			v.depert = (TextView) convertView.findViewById(R.id.TextView_top_depart_and_arrive);
			v.depertTime = (TextView) convertView.findViewById(R.id.TextView_top_depart_time_and_arrive_time);
			v.zhongZhuanCity = (TextView) convertView.findViewById(R.id.TextView_zhong_zhuan_city);
			v.totalTime = (TextView) convertView.findViewById(R.id.TextView_zhong_zhuan_total_time);
			v.price = (TextView) convertView.findViewById(R.id.TextView_zhong_zhuan_price);
			v.arriveNumber = (TextView) convertView.findViewById(R.id.TextView_bottom_checi_num);
			v.arrive = (TextView) convertView.findViewById(R.id.TextView_bottom_depart_and_arrive);
			v.arriveTime = (TextView) convertView.findViewById(R.id.TextView_bottom_depart_time_and_arrive_time);
			v.assist = (TextView) convertView.findViewById(R.id.TextView_top_depart_and_arrive_assist);
			convertView.setTag(v);
		} else {
			v = (Views) convertView.getTag();
		}
		
		ZhongZhuan zz = mItems.get(position);
		if (zz != null) {
			List<ZhongZhuan.ZhongZhuanList> list = zz.zhongZhuanList;
			// Rows are filled only when there are exactly two legs; otherwise the views keep
			// whatever text they already held. The first leg fills the top part of the row and the
			// second leg fills the bottom part.
			if (list != null && list.size() == 2) {
				ZhongZhuan.ZhongZhuanList depert = list.get(0);
				ZhongZhuan.ZhongZhuanList arrive = list.get(1);
				
				// Only the part before the first slash is shown, so "A1/A2" shows "A1".
				if (depert.number.contains("/")) {
					v.depertNumber.setText(depert.number.split("/")[0]);
				} else {
					v.depertNumber.setText(depert.number);
				}
				v.assist.setText(depert.depert + "-" + depert.arrive);
				v.depert.setText(depert.depert + "-" + depert.arrive);
				// Shows the departure time in dark grey, then a hyphen and the arrival time in
				// lighter grey, rendered through Html.fromHtml.
				v.depertTime.setText(Html.fromHtml("<font color='#222222'>" + depert.deperttime + "</font><font color='#838383'>-" + depert.arrivetime + "</font>"));
				
				// The second leg's starting station is shown as the city between the two legs.
				v.zhongZhuanCity.setText(arrive.depert);
				v.totalTime.setText(zz.totalTime);
				v.price.setText("￥" + zz.totalPrice);
				
				if (arrive.number.contains("/")) {
					v.arriveNumber.setText(arrive.number.split("/")[0]);
				} else {
					v.arriveNumber.setText(arrive.number);
				}
				v.arriveTime.setText(Html.fromHtml("<font color='#222222'>" + arrive.deperttime + "</font><font color='#838383'>-" + arrive.arrivetime + "</font>"));
				v.arrive.setText(arrive.depert + "-" + arrive.arrive);
			}
		}

		return convertView;
	}
	
	/**
	 * Row view holder stored with setTag, so findViewById runs only when a row is first inflated.
	 */
	public static class Views {
		public TextView depertNumber;
		public TextView depert;
		public TextView depertTime;
		public TextView zhongZhuanCity;
		public TextView totalTime;
		public TextView price;
		public TextView arriveNumber;
		public TextView arrive;
		public TextView arriveTime;
		public TextView assist;
	}

}
