/*
 * Shows one hotel's praise summary and its comment rows, built from the Hotel parcelable in the
 * intent. Each JSON comment is inflated into its own row and appended to a plain LinearLayout, so
 * every row exists at once and none is recycled.
 */
package com.quavitia.hotel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMGestureActivity;
import com.quavitia.model.hotel.bean.Hotel;

import org.json.JSONArray;
import org.json.JSONObject;

/** The hotel's comments: the hotel the detail hands over under "HotelCommentActivity.HotelDetail", with its praise and comments. */
public class HotelCommentActivity extends KxUMGestureActivity {

	public static final String HotelDetail = "HotelCommentActivity.HotelDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_comment);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setTitle("酒店点评");
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
		Hotel hotel = getIntent().getParcelableExtra(HotelDetail);
		// Without a hotel the screen keeps only its title bar and an empty layout.
		if (hotel == null)
			return;
		((TextView) findViewById(R.id.comment_summary)).setText(hotel.getName() + "  好评率" + hotel.getPraise()
				+ "%  共" + hotel.getCommentCount() + "条点评");
		LinearLayout list = (LinearLayout) findViewById(R.id.comment_list);
		JSONArray comments = hotel.getComments();
		for (int i = 0; i < comments.length(); i++) {
			// optInt defaults "good" to 1, so a comment without that field shows as praise, and
			// any other value shows as negative.
			JSONObject c = comments.optJSONObject(i);
			// Inflated with the list as parent but not attached, so the row gets the list's layout
			// params; it is added explicitly below.
			View row = LayoutInflater.from(this).inflate(R.layout.item_hotel_comment, list, false);
			((TextView) row.findViewById(R.id.comment_user)).setText(c.optString("user") + "  "
					+ (c.optInt("good", 1) == 1 ? "好评" : "差评") + "  " + c.optString("date"));
			((TextView) row.findViewById(R.id.comment_content)).setText(c.optString("content"));
			list.addView(row);
		}
	}
}
