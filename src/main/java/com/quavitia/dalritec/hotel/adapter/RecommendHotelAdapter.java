/*
 * Lists recommended hotels with photo, name, distance, price, rating and a booking button.
 * notifyView toggles the tapped row's isChecked flag and clears every other row, so at most one
 * row shows the book button in place of its price block. Tapping the book button dials the default
 * number from Sp through the shared CallTelNumber. setItems replaces the backing list and redraws.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class RecommendHotelAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private TheApplication mApplication;
	private List<Hotel> recommendList;
	private CallTelNumber callTelNumber;
	
	public RecommendHotelAdapter(TheApplication maApplication) {
		mApplication = maApplication;
		mInflater = LayoutInflater.from(mApplication);
		recommendList = new ArrayList<Hotel>();
		// One CallTelNumber serves every row; its Handler is bound to the looper of the thread
		// that builds the adapter.
		callTelNumber = new CallTelNumber(mApplication, new Handler());
	}
	
	@Override
	public int getCount() {
		return recommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.hotel_recommend_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mHotelImage = (ImageView) convertView.findViewById(R.id.hotel_image);
			mViewHolder.mHotelName = (TextView) convertView.findViewById(R.id.hotel_name);
			mViewHolder.mHotelDistance = (TextView) convertView.findViewById(R.id.hotel_distance);
			mViewHolder.mHotelPrice = (TextView) convertView.findViewById(R.id.TextViewPrice);
			mViewHolder.mHotelScore = (TextView) convertView.findViewById(R.id.hotel_score);
			mViewHolder.mExt_text = (TextView) convertView.findViewById(R.id.ext_text);
			mViewHolder.mBookButton = (Button) convertView.findViewById(R.id.book_hotel);
			mViewHolder.mPriceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout_item);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Hotel mHotel = recommendList.get(position);
		// loadIcon keeps the bitmap on the Hotel, so a file is read only while that hotel's icon
		// is still null.
		mHotel.loadIcon(mApplication);
		if (mHotel.mIcon == null) {
			// The placeholder drawable keeps a recycled row from showing the previous hotel's
			// photo.
			mViewHolder.mHotelImage.setBackgroundResource(R.drawable.hotel_noicon);
		} else {
			mViewHolder.mHotelImage.setBackgroundDrawable(new BitmapDrawable(mHotel.mIcon));
		}
		if (!SclTools.isEmpty(mHotel.mName)) {
			mViewHolder.mHotelName.setText(mHotel.mName);
		}else {
			mViewHolder.mHotelName.setText("");
		}
		// The double is turned into text first, so a distance of 1.5 shows as 距离1.5公里.
		if (!SclTools.isEmpty(""+ mHotel.mDistance)) {
			mViewHolder.mHotelDistance.setText(Html.fromHtml("距离" + mHotel.mDistance +"公里"));
		}else {
			mViewHolder.mHotelDistance.setText("");
		}
		if (!SclTools.isEmpty(mHotel.mPrice)) {
			mViewHolder.mHotelPrice.setText(mHotel.mPrice);
		}else {
			mViewHolder.mHotelPrice.setText("");
			// The isChecked branch below sets this layout's visibility again, so that later step
			// decides whether the price block shows.
			mViewHolder.mPriceLayout.setVisibility(View.GONE);
		}
		if (!SclTools.isEmpty(mHotel.mCommentScore)) {
			mViewHolder.mHotelScore.setText(mHotel.mCommentScore);
			mViewHolder.mExt_text.setText("");
		}else {
			mViewHolder.mHotelScore.setText("");
			mViewHolder.mExt_text.setText("暂无评分");
		}
		// The checked row swaps its price block for the book button; every other row shows the
		// price.
		if (mHotel.isChecked) {
			mViewHolder.mBookButton.setVisibility(View.VISIBLE);
			mViewHolder.mPriceLayout.setVisibility(View.GONE);
		}else {
			mViewHolder.mBookButton.setVisibility(View.GONE);
			mViewHolder.mPriceLayout.setVisibility(View.VISIBLE);
		}
		// The number is read on each bind and captured for the listener; if it is empty, a tap
		// does nothing.
		final String number = Sp.getDefaultTel();
		// A new listener is set on every bind, so a recycled button never keeps the previous row's
		// handler.
		mViewHolder.mBookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SclTools.isEmpty(number)) {
					callTelNumber.callTel(number);
				}
			}
		});
		return convertView;
	}

	/**
	 * Null input is ignored. recommendList is set in the constructor and only replaced by non-null
	 * lists, so the inner check passes and the given list becomes the backing list.
	 */
	public void setItems(ArrayList<Hotel> recommends) {
		if (recommends != null) {
			if (recommendList != null) {
				recommendList = recommends;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles one row and clears the rest: with row 1 checked, notifyView(1) leaves all three rows
	 * unchecked, while notifyView(2) leaves only row 2 checked. The list redraws even when it is
	 * empty.
	 */
	public void notifyView(int positionFirst) {
		if (recommendList != null && recommendList.size() > 0) {
			for (int i = 0; i < recommendList.size(); i++) {
				if (i != positionFirst) {
					recommendList.get(i).isChecked = false;
				}else {
					recommendList.get(i).isChecked = recommendList.get(i).isChecked ? false : true;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	static class ViewHolder {//列表项的结构类
		ImageView mHotelImage; //酒店的图片
		TextView mHotelName;  //酒店的名称
		TextView mHotelDistance; //酒店的距离信息
		TextView mHotelPrice;//网络价格
		TextView mHotelScore; //点评的分数
		TextView mExt_text; //暂无评分
		Button mBookButton; //预定按钮
		LinearLayout mPriceLayout; //价格布局
	}

}
