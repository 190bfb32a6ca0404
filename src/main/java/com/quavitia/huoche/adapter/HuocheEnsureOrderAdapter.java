/*
 * Lists the order's passengers, each with a number starting at 1 and their card type and card
 * number. The one insurance given to setList is added after every name.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.huoche.bean.HuocheInsurance;
import com.quavitia.model.huoche.bean.HuochePassenger;

import java.util.ArrayList;
import java.util.List;

/** The passengers on the confirm screen, each with the insurance chosen for the order. */
public class HuocheEnsureOrderAdapter extends BaseAdapter {
	private final Context context;
	private List<HuochePassenger> list = new ArrayList<HuochePassenger>();
	private HuocheInsurance insurance;

	public HuocheEnsureOrderAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<HuochePassenger> _list, HuocheInsurance _insurance) {
		// Null becomes an empty list; a null insurance shows the names with no insurance text.
		list = _list == null ? new ArrayList<HuochePassenger>() : _list;
		insurance = _insurance;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HuochePassenger getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.view_huoche_order_pass_item, parent, false);
		// The second passenger reads 2., then the name, two spaces and the insurance text.
		HuochePassenger p = list.get(position);
		((TextView) convertView.findViewById(R.id.pass_name)).setText((position + 1) + "." + p.getName()
				+ (insurance != null ? "  " + insurance.getText() : ""));
		((TextView) convertView.findViewById(R.id.pass_card)).setText(p.getCardtypeString() + "  " + p.getNumber());
		return convertView;
	}
}
