/*
 * Backs the hotel list with the hotels its activity's HotelListActModel currently shows. It reads
 * the model again on every call and keeps no copy of its own. Each row reuses the recycled view
 * and fills in name, grade, price, praise and a place line.
 */
package com.quavitia.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.hotel.HotelListActivity;
import com.quavitia.model.hotel.HotelListActModel;
import com.quavitia.model.hotel.bean.Hotel;

/** The hotel list's rows: the hotels its screen's model shows (name, grade, price, praise, place or distance). */
public class HotelListAdapter extends BaseAdapter {
	private final HotelListActivity act;

	public HotelListAdapter(HotelListActivity act) {
		this.act = act;
	}

	private HotelListActModel model() {
		return (HotelListActModel) act.getActModel();
	}

	@Override
	public int getCount() {
		// Zero rows while the activity has no model.
		return model() == null ? 0 : model().getShowHotels().size();
	}

	@Override
	public Hotel getItem(int position) {
		return model().getShowHotels().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(act).inflate(R.layout.item_hotel_list, parent, false);
		// Price and praise fall back to placeholder text when the price or the comment count is
		// not positive.
		Hotel h = getItem(position);
		((TextView) v.findViewById(R.id.hotel_list_name)).setText(h.getName());
		((TextView) v.findViewById(R.id.hotel_list_grade)).setText(h.getGradeString());
		((TextView) v.findViewById(R.id.hotel_list_price)).setText(h.getPrice() > 0 ? "¥" + h.getPrice() + "起" : "暂无报价");
		((TextView) v.findViewById(R.id.hotel_list_praise)).setText(h.getCommentCount() > 0
				? "好评" + h.getPraise() + "% · " + h.getCommentCount() + "条点评" : "暂无点评");
		// A negative distance means none is known, and the district is shown instead; 850 reads as
		// 850 metres, and 2345 as 2.3 kilometres with one decimal.
		String place = h.getDistance() >= 0 ? (h.getDistance() < 1000 ? h.getDistance() + "米"
				: String.format("%.1f公里", h.getDistance() / 1000.0)) + " · " + h.getAddress()
				: h.getDistrict() + " · " + h.getAddress();
		((TextView) v.findViewById(R.id.hotel_list_address)).setText(place);
		return v;
	}
}
