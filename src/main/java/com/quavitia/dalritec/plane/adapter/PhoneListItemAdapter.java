/*
 * Shows help phone entries as rows with a name and a formatted number, using a list the caller
 * supplies through setItems. clear empties that list and refreshes.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Phone;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public class PhoneListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private ArrayList<Phone> mItems;
	public static class Views {
		public TextView name;
		public TextView number;
	}
	public PhoneListItemAdapter(Context context){
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<Phone>();
	}
	public void clear(){
		mItems.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * Null is ignored. Otherwise the caller's list is used directly, not copied.
	 */
	public void setItems(ArrayList<Phone> datas){
		if(datas != null){
			mItems = datas;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Phone getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if(convertView==null){
			views = new Views();
			convertView = mLif.inflate(R.layout.plane_help_phone_list_item, null);
			views.name = (TextView)convertView.findViewById(R.id.TextViewName);
			views.number = (TextView)convertView.findViewById(R.id.TextViewPhone);
			convertView.setTag(views);
		}else{
			views = (Views)convertView.getTag();
		}
		Phone data = mItems.get(position);
		views.name.setText(data.mName);
		// The area and extension are added only when Tools.isEmpty is false for them. Area "a",
		// number "n" and extension "s" give "a-n-s"; with an empty area the result is just "n-s".
		views.number.setText((Tools.isEmpty(data.mArea)?"":data.mArea+"-")+data.mNumber+(Tools.isEmpty(data.mSub)?"":("-"+data.mSub)));
		return convertView;
	}
}
