/*
 * Main menu screen. One click handler switches on the tapped view's id, and each button opens its
 * screen through showContent. The around button also passes a check-in and check-out time to its
 * screen. Creating the menu starts the shared location client that the application object holds.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import com.quavitia.dalritec.huoche.R;

/**
 * The hotel app's main menu, opened by WelcomeActivity: it opens the search, hotels near me,
 * favourites, the message centre and more (settings) as their own screens.
 */
public class SlidingMenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_sliding_menu_activity);
		// All five buttons share this activity as their listener, so onClick must tell them apart
		// by view id.
		findViewById(R.id.menu_search_button).setOnClickListener(this);
		findViewById(R.id.menu_around_button).setOnClickListener(this);
		findViewById(R.id.menu_favorite_button).setOnClickListener(this);
		findViewById(R.id.menu_message_button).setOnClickListener(this);
		findViewById(R.id.menu_more_button).setOnClickListener(this);
		// hotels near me read the last fix at once, so the menu starts locating as the search does
		((TheApplication) getApplication()).getLocationClient().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_search_button:
			showContent(QueryHotelActivity.class);
			break;
		case R.id.menu_around_button:
			// the around screen shows and asks for the stay it is given: tomorrow, one night
			Calendar in = Calendar.getInstance();
			in.add(Calendar.DATE, 1);
			// This set call clears the hour, minute and second but not the milliseconds, so
			// check-in is tomorrow at local midnight plus any leftover milliseconds. The later
			// division by 1000 drops those milliseconds.
			in.set(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			// Both times go as long seconds since the epoch. Check-out adds 24 * 3600 = 86400
			// seconds, so a check-in at midnight on the 5th gives a check-out at midnight on the
			// 6th.
			startActivity(new Intent(this, AroundHotelActivity.class)
					.putExtra(AroundHotelActivity.TIME_CHECKIN, in.getTimeInMillis() / 1000)
					.putExtra(AroundHotelActivity.TIME_CHECKOUT, in.getTimeInMillis() / 1000 + 24 * 3600));
			break;
		case R.id.menu_favorite_button:
			showContent(MyFavoriteHotelActivity.class);
			break;
		case R.id.menu_message_button:
			showContent(MessageCenterActivity.class);
			break;
		case R.id.menu_more_button:
			showContent(MoreMessageActivity.class);
			break;
		// Views this activity listens to but does not list here do nothing.
		default:
			break;
		}
	}

	/** Opens the screen of this class. */
	void showContent(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}
}
