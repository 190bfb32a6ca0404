/*
 * Lists the seats given to updateSeats in recycled rows, each bound to its seat's name, count,
 * price and booking state; a book tap passes that seat to the listener.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.core.view.KxPriceView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.huoche.bean.HuocheSeat;

import java.util.ArrayList;

/** The seat classes of a train on its detail screen, each with tickets left, price and a book button. */
public class HuocheDetailSeatAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<HuocheSeat> seats = new ArrayList<HuocheSeat>();
	private OnBookingClickListener onBookingClickListener;

	public interface OnBookingClickListener {
		void onBooking(HuocheSeat seat);
	}

	public HuocheDetailSeatAdapter(Context context) {
		this.context = context;
	}

	public void setOnBookingClickListener(OnBookingClickListener l) {
		onBookingClickListener = l;
	}

	public void updateSeats(ArrayList<HuocheSeat> _seats) {
		// Null becomes an empty list; otherwise the caller's list is kept and read directly.
		seats = _seats == null ? new ArrayList<HuocheSeat>() : _seats;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return seats.size();
	}

	@Override
	public HuocheSeat getItem(int position) {
		return seats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is fully rebound below, click listener included, so no field keeps an
		// older seat's value.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.view_huoche_detail_seat_item, null);
		final HuocheSeat s = seats.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(s.getName());
		TextView count = (TextView) convertView.findViewById(R.id.count);
		count.setText(s.getCountString());
		count.setTextColor(s.getCountColor());
		((KxPriceView) convertView.findViewById(R.id.price)).setPrice(s.getPrice());
		Button booking = (Button) convertView.findViewById(R.id.booking);
		// A disabled row is also refused inside the listener, which checks canBooking again at
		// click time.
		booking.setEnabled(s.canBooking());
		booking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so a listener set after the rows were
				// made still receives taps.
				if (onBookingClickListener != null && s.canBooking())
					onBookingClickListener.onBooking(s);
			}
		});
		return convertView;
	}
}
