/*
 * Builds a horizontal call bar in code: an info text that stretches, and a call button. The number
 * and price setters each rewrite the info text, and a click dials the current number and then runs
 * the optional runnable.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/**
 * The hotel pages' call bar: the booking line's number and the price by phone, and a button that
 * calls it (then runs the runnable the page gives, for its statistics).
 */
public class HotelCallSlider extends LinearLayout {
	private final TextView info;
	private final Button call;
	private String number = "";
	private int price;
	private Runnable onCall;

	public HotelCallSlider(Context context) {
		this(context, null);
	}

	public HotelCallSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xfffff3e0);
		// 8 dp converted to pixels, for example 16 px at density 2.0.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		info = new TextView(context);
		info.setTextColor(0xff333333);
		// Width 0 with weight 1 lets the text take all the space the button leaves.
		addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		call = new Button(context);
		call.setId(R.id.hotel_call_button);
		call.setText("拨打电话");
		addView(call);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly. The number is read at click time, so later
				// setCallNumber calls take effect, and an empty number still sends the intent.
				getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
				if (onCall != null)
					onCall.run();
			}
		});
		update();
	}

	private void update() {
		// A price of 0 or less drops the price part and leaves only the label and number.
		info.setText(price > 0 ? "电话预订 " + number + "  ¥" + price + "起" : "电话预订 " + number);
	}

	public void setCallNumber(String num) {
		number = num == null ? "" : num;
		update();
	}

	public void setCallPrice(int p) {
		price = p;
		update();
	}

	public void setCallButtonClickRunnable(Runnable r) {
		onCall = r;
	}
}
