package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice price list headed by a no-limit entry. The checked entry shows the mark.
 */
public class HotelPriceAdapter extends BaseAdapter {
	
	private TheApplication mApplication;
	private List<NewLandmark> mItems;
	private LayoutInflater inflater;
	
	public HotelPriceAdapter(TheApplication app) {
		mApplication = app;
		mItems = new ArrayList<NewLandmark>();
		inflater = LayoutInflater.from(mApplication);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.hotel_list_guolv_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mNameText = (TextView)convertView.findViewById(R.id.listnameitm);
			mViewHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.list_select);
			mViewHolder.mLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout1);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		
		NewLandmark mLandmark = mItems.get(position);
		if(!SclTools.isEmpty(mLandmark.getTitle())) {
			mViewHolder.mNameText.setText(mLandmark.getTitle());
		}else {
			// The text is cleared for an empty title so a recycled row does not keep the previous
			// brand's name.
			mViewHolder.mNameText.setText("");
		}
		
		if(mLandmark.isChecked()) {
			mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			// GONE, unlike INVISIBLE, also frees the mark's space in the row.
			mViewHolder.mCheckBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Keeps and changes the caller's list, inserting the no-limit entry and setting the check flag
	 * only on titles equal to name. notifyDataSetChanged runs even when the list is null.
	 */
	public void setItems(List<NewLandmark> firstShow, String name) {
		if (firstShow != null) {
			if (mItems != null) {
				mItems = firstShow;
			}
			// The "不限" (no limit) entry always heads the list
			if (mItems.isEmpty() || !mItems.get(0).getTitle().equals("不限")) {
				mItems.add(0, new NewLandmark("不限", "", false));
			}
			if (mItems != null && mItems.size() > 0) {
				for (int i = 0; i < mItems.size(); i++) {
					if (mItems.get(i).getTitle().equals(name)) {
						mItems.get(i).setChecked(true);
					} else {
						mItems.get(i).setChecked(false);
					}
				}
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Checks only the entry at this position (when checked is true), or unchecks it.
	 */
	public void updateChecked(int position, boolean checked) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setChecked(i == position ? checked : (checked ? false : mItems.get(i).isChecked()));
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the list held here, which is the same list last passed to setItems.
	 */
	public void clear() {
		if(mItems != null) {
			mItems.clear();
		}
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		TextView mNameText;
		ImageView mCheckBox;
		RelativeLayout mLayout;
	}

}
