/*
 * Feeds a list view with four fixed distance ranges that the constructor builds, each row showing
 * its label and a check image that is visible only while that entry is checked. notifyKilo(int,
 * boolean) makes one position the single checked entry and redraws. getList returns the live list,
 * so callers read the same KiloMeter objects that the rows display. Rows reuse inflated views
 * through a holder stored in the view's tag.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.bean.KiloMeter;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class KilometerAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<KiloMeter> mList;
	
	public KilometerAdapter(Context mContext) {
		context = mContext;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<KiloMeter>();
		// Each entry pairs a label with a value string: the ranges hold "low;high" split by a
		// semicolon, while the first holds one bound. Every entry starts unchecked.
		mList.add(new KiloMeter("2公里内", "2", false));
		mList.add(new KiloMeter("2-4公里", "2;4", false));
		mList.add(new KiloMeter("4-6公里", "4;6", false));
		mList.add(new KiloMeter("6公里外", "6;8", false));
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	public List<KiloMeter> getList() {
		return mList;
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A view is inflated and its children looked up only when no recycled view is passed in;
		// otherwise the holder saved in the tag is reused.
		if(converView == null) {
			converView = mInflater.inflate(R.layout.hotel_kilometer_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mCheckBox = (ImageView) converView.findViewById(R.id.check_box);
			mViewHolder.mKilo = (TextView) converView.findViewById(R.id.kilo_text);
			converView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) converView.getTag();
		}		
		// Both branches set visibility, so a recycled row never keeps the check of the entry it
		// showed before.
		if (mList.get(position).isChecked()) {
			mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.mCheckBox.setVisibility(View.GONE);
		}				
		mViewHolder.mKilo.setText(mList.get(position).getKilo());	
		return converView;
	}
	
	public void notifyKilo(String string) {
		
	}

	public void notifyKilo(int position, boolean boo) {
		// With boo false nothing changes and no redraw happens. With true, only the given index
		// stays checked, e.g. position 2 checks "4-6公里" and clears the other three; an index
		// outside the list clears all of them.
		if (boo) {
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					if (i == position) {
						mList.get(i).setChecked(true);
					}else {
						mList.get(i).setChecked(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {//列表项的结构类
		ImageView mCheckBox;
		TextView mKilo;  //范围
	}
	
}
