/*
 * Binds a list of Hotel objects to rows of hotel_list_item, reusing each row's views through the
 * Views holder stored as the row tag. The caller passes the list, the fcrate switch and the filter
 * through setItems. The flag given to the constructor picks how the location line is filled:
 * "hotel_around" shows a distance in kilometres, and "hotel_list" shows the around text or the
 * address and highlights the filter key in the name. notifyView leaves at most one hotel checked.
 * A checked hotel that has a telephone shows the book button in place of the price, and that
 * button dials through CallTelNumber.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotelListAdapter extends BaseAdapter
{
	public interface ShowHotelOnMapClickListener{
		public void showHotelOnMap(Hotel item);
	}
	
	public interface ItemButtonClickListener{
		public void onDetailClicked(Hotel item);
		public void onCallClicked(Hotel item);
	}
	/*
	 * 是否是根据地图上的标记点显示周边酒店或者根据自己的位置显示周边酒店
	 * isLocation为true时：地图上的标记点
	 * isLocation为false时：自己的位置
	 * 在这里按要求显示各自的文字
	 */
	private boolean isLocation = false;
	private TheApplication mApplication;
	/**
	 * Holds the caller's own list after setItems, not a copy, so notifyView and clear change that
	 * list too.
	 */
	private List<Hotel> mItems;
	private LayoutInflater mLif;
	private boolean mIsShowFcrate;  //是否显示返点或者显示评分数字
	/**
	 * Compared against "hotel_list" and "hotel_around" in getView; any other value leaves the
	 * location line and the distance icon untouched.
	 */
	private String flag;
	/**
	 * Built once with the activity context and a Handler on the constructing thread, then shared
	 * by every row's book button.
	 */
	private CallTelNumber callTelNumber;
	private Context mContext;
	/**
	 * Only its key is read, to highlight the matching part of a hotel name when flag is
	 * "hotel_list".
	 */
	private HotelFilter mHotelFilter;
	
	
	public HotelListAdapter(TheApplication application, Context mContext, String flag)
	{
		mApplication = application;
		mItems = new ArrayList<Hotel>();
		// The inflater comes from the application, while the context passed in is kept for the
		// phone dialer.
		mLif = LayoutInflater.from(mApplication);
		this.mContext = mContext;
		this.flag = flag;
		callTelNumber = new CallTelNumber(this.mContext, new Handler());
	}
	
	/**
	 * A null list keeps the current items and switches but still triggers a redraw; a non-null
	 * list also replaces both switches and the filter.
	 */
	public void setItems(List<Hotel> items,boolean isShowFcrate, HotelFilter hotelFilter)
	{
		if (items != null)
		{
			if (mItems != items)
			{
				mItems = items;
			}
			this.mIsShowFcrate = isShowFcrate;
			this.mHotelFilter = hotelFilter;
		}
		notifyDataSetChanged();
	}
	
	public void isLocation(boolean boo){
		isLocation = boo;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Hotel getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Views views;
		if (convertView == null)
		{
			views = new Views();
			convertView = mLif.inflate(R.layout.hotel_list_item, null);
			views.icon = (ImageView) convertView.findViewById(R.id.ImageViewIcon);
			views.hotelName = (TextView) convertView.findViewById(R.id.TextViewName);
			views.star = (TextView) convertView.findViewById(R.id.grade_description_text);
			views.price = (TextView) convertView.findViewById(R.id.TextViewPrice);
			views.praiserate = (TextView) convertView.findViewById(R.id.TextViewPraiserate);
			views.around = (TextView) convertView.findViewById(R.id.TextViewAround1);
			views.bookHotel = (Button) convertView.findViewById(R.id.book_hotel);
			views.score = (TextView) convertView.findViewById(R.id.text_score);
			views.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout_item);
			
			views.mDistanceIcon = (ImageView) convertView.findViewById(R.id.littel_icon);
			views.mFcorateText = (TextView) convertView.findViewById(R.id.fcrate_text);
			views.mScoreLayout = (LinearLayout) convertView.findViewById(R.id.score_layout);

			views.mQIText = (TextView) convertView.findViewById(R.id.qi_text);
			views.mRmbText = (TextView) convertView.findViewById(R.id.rmb_text);

			views.mPicLayout = (RelativeLayout) convertView.findViewById(R.id.iamge_layout);
			views.mBriefLayout = (RelativeLayout) convertView.findViewById(R.id.hotel_brief_layout);
			views.mTeLCollectLayout = (RelativeLayout) convertView.findViewById(R.id.phone_collect_layoyt);
			
			convertView.setTag(views);
		}
		else
		{
			views = (Views) convertView.getTag();
		}		
		
		final Hotel mHotel = mItems.get(position);
		// Runs on every bind; the icon is read from mIcon right after it, and the no-icon drawable
		// is used while it is still null.
		mHotel.loadIcon(mApplication);
		if (mHotel.mIcon == null)
		{
			views.icon.setBackgroundResource(R.drawable.hotel_noicon);
		}
		else
		{
			views.icon.setBackgroundDrawable(new BitmapDrawable(mHotel.mIcon));
		}
		
		if(mIsShowFcrate){
			views.mFcorateText.setVisibility(View.VISIBLE);
			views.mFcorateText.setText(mHotel.fcrate + "%");
			views.mScoreLayout.setVisibility(View.GONE);
		} else {
			views.mScoreLayout.setVisibility(View.VISIBLE);
			views.mFcorateText.setVisibility(View.GONE);
		}
		
		// A missing price, "0" or "0.0" all count as no quote, which shows the placeholder text in
		// a smaller size and hides the currency labels.
		if(SclTools.isEmpty(mHotel.mPrice) || mHotel.mPrice.equals("0.0") || mHotel.mPrice.equals("0")){
			views.price.setText("暂无报价");
			views.price.setTextSize(12);
			views.priceLayout.setVisibility(View.INVISIBLE);
			views.mQIText.setVisibility(View.GONE);
			views.mRmbText.setVisibility(View.GONE);
		} else {
			views.priceLayout.setVisibility(View.VISIBLE);
			views.price.setText(mHotel.mPrice);
			views.price.setTextSize(20);
			views.mQIText.setVisibility(View.VISIBLE);
			views.mRmbText.setVisibility(View.VISIBLE);
		}
		
		// Comes after the price block, so the priceLayout visibility chosen here is the one that
		// stays; the button appears only for the checked hotel, and only if it has a telephone.
		if (mHotel.isChecked && !SclTools.isEmpty(mHotel.mTelephone)) { // 点击Item时，展示
			views.priceLayout.setVisibility(View.GONE);
			views.bookHotel.setVisibility(View.VISIBLE);
		} else {
			views.bookHotel.setVisibility(View.GONE);
			views.priceLayout.setVisibility(View.VISIBLE);
		}
		
		if (!SclTools.isEmpty(mHotel.mName)) {
			// Highlighting needs the list flag, a filter with a non-empty key and a name that
			// contains that key.
			if (!SclTools.isEmpty(flag) && flag.equals("hotel_list") && mHotelFilter != null
					&& !SclTools.isEmpty(mHotelFilter.getKey()) && mHotel.mName.contains(mHotelFilter.getKey())) {
				// Splits around the first occurrence of the key only; for name "Grand Hotel" and
				// key "Hotel" this gives "Grand ", the orange "Hotel", and an empty tail.
				String firstTV = mHotel.mName
						.substring(0, mHotel.mName.indexOf(mHotelFilter.getKey()));
				String separatorTV = mHotel.mName.substring(
						(mHotel.mName.indexOf(mHotelFilter.getKey()) + mHotelFilter.getKey()
								.length()), mHotel.mName.length());
				views.hotelName.setText(Html.fromHtml(firstTV + "<font color='#ff9000'>"
						+ mHotelFilter.getKey() + "</font>" + separatorTV));
			}else {
				views.hotelName.setText(mHotel.mName);
			}
		}else {
			views.hotelName.setText("");
		}
		
		//用于判定跳转过来的页面区分开显示距离
		if (!SclTools.isEmpty(flag) && flag.equals("hotel_around")){//从周边跳转过来
			// Distance takes priority over the around text and the address, and the prefix text
			// depends on whether isLocation was set through isLocation(boolean).
			if (!SclTools.isEmpty("" + ConvertToKilometer(mHotel.mDistance))){
				String s = isLocation ? "距离标记目的地" : "距离您 ";
				views.around.setText(s + ConvertToKilometer(Double.valueOf(mHotel.mDistance)) + "公里");
			}else if(!SclTools.isEmpty(mHotel.mAround)){
				views.around.setText(mHotel.mAround);
			}else if(!SclTools.isEmpty(mHotel.mHoteladdress)){
				views.around.setText("地址：" + mHotel.mHoteladdress);
			}else {
				views.around.setText("");
			}
			views.mDistanceIcon.setVisibility(View.VISIBLE);
		}else if(!SclTools.isEmpty(flag) && flag.equals("hotel_list")){//从城市列表跳转过来
			if(!SclTools.isEmpty(mHotel.mAround)){
				views.around.setText(Html.fromHtml(mHotel.mAround));
			}else if(!SclTools.isEmpty(mHotel.mHoteladdress)){
				views.around.setText("地址：" + mHotel.mHoteladdress);
			}else{
				views.around.setText("");
			}
			
			views.mDistanceIcon.setVisibility(View.GONE);
		}
		
		if(!SclTools.isEmpty(mHotel.getGrade())){
			views.star.setText(mHotel.getGrade());
		}else {
			views.star.setText(" ");
		}
		
		// The score text is set at 13sp and coloured through Html markup, and the score label is
		// hidden when there is no value.
		if(!SclTools.isEmpty(mHotel.daodaoScore)){
			String content = mHotel.daodaoScore + "";
			String praiserate = "<font color =#FF599543>" + content + "</font>" ;  
			views.praiserate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); 
			views.praiserate.setText(Html.fromHtml(praiserate));
			views.score.setVisibility(View.VISIBLE);
		}else{
			views.praiserate.setText("暂无评分");   
			views.score.setVisibility(View.GONE);
		}
		
		views.bookHotel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Reads the hotel again by position at click time, and dials only when both the
				 // telephone and mExt are present, joined as "number,ext"; the analytics event is
				 // sent only when Tools.UMENG is on.
				 if(!SclTools.isEmpty(mItems.get(position).mTelephone) && !SclTools.isEmpty(mItems.get(position).mExt)){
					 String str = mItems.get(position).mTelephone + "," + mItems.get(position).mExt;
					 callTelNumber.callTel(str);
					 if(Tools.UMENG){
							MobclickAgent.onEvent(mApplication, "RESULT-CALL");
					 }
				 }
			}
		});

		return convertView;
	}
	
	/**
	 * Converts metres to kilometres rounded to two decimals, for example 1234 gives round(123.4) =
	 * 123, then 1.23; zero gives 0.0, and negative input returns null.
	 */
	public Double ConvertToKilometer(Double meter){
		Double ret = null;
		
		if (meter == 0)
		{
			ret = 0.0;
		}
		else if (meter > 0)
		{
			long ll = Math.round(meter / Double.valueOf(1000) * 100);
			ret = ll / 100.0;
		}
		
		return ret;
	}
	
	/**
	 * Toggles the checked state of the item at positionFirst and unchecks all other items.
	 * @param positionFirst
	 */
	public void notifyView(int positionFirst){
		
		// Calling it twice with the same position unchecks that row again, which brings its price
		// back in place of the book button.
		for (int i=0; i<mItems.size(); i++){
		
			if (i != positionFirst){
				mItems.get(i).isChecked = false;
			}else {
				mItems.get(i).isChecked = !mItems.get(i).isChecked;
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * 清空列表数据
	 */
	public void clear(){
		// Empties the list object shared with the caller, then redraws whether or not anything was
		// removed.
		if(mItems != null && mItems.size() > 0){
			mItems.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the looked-up child views of one inflated row, so findViewById runs only when a row
	 * is first created.
	 */
	static class Views
	{
		ImageView icon;
		TextView hotelName, price, praiserate, star, around;
		Button bookHotel;
		TextView score;
		LinearLayout priceLayout, mScoreLayout;

		ImageView mDistanceIcon;
		TextView mFcorateText;

		TextView mQIText;
		TextView mRmbText;

		RelativeLayout mPicLayout;
		RelativeLayout mBriefLayout;
		RelativeLayout mTeLCollectLayout;
	}
}
