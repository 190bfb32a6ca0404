package com.quavitia.dalritec.hotel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.quavitia.dalritec.huoche.R;

/**
 * The hotel app's main container, opened by WelcomeActivity: a menu column and a pane that shows
 * the chosen screen (search, hotels near me, favourites, message centre, more) inside this
 * activity, each started with is_from_slidingmenu. The search is shown first.
 */
public class SlidingMenuActivity extends ActivityGroup implements View.OnClickListener {

	public static final String IS_FROM_SLIDINGMENU = "is_from_slidingmenu";

	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_sliding_menu_activity);
		mContentLayout = (FrameLayout) findViewById(R.id.sliding_content_layout);
		findViewById(R.id.menu_search_button).setOnClickListener(this);
		findViewById(R.id.menu_around_button).setOnClickListener(this);
		findViewById(R.id.menu_favorite_button).setOnClickListener(this);
		findViewById(R.id.menu_message_button).setOnClickListener(this);
		findViewById(R.id.menu_more_button).setOnClickListener(this);
		showContent(QueryHotelActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_search_button:
			showContent(QueryHotelActivity.class);
			break;
		case R.id.menu_around_button:
			showContent(AroundHotelActivity.class);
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
		default:
			break;
		}
	}

	/** Shows the screen of this class in the pane, started afresh except for the search. */
	void showContent(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra(IS_FROM_SLIDINGMENU, true);
		if (screen != QueryHotelActivity.class) {
			getLocalActivityManager().destroyActivity(screen.getName(), true);
		}
		Window window = getLocalActivityManager().startActivity(screen.getName(), intent);
		mContentLayout.removeAllViews();
		mContentLayout.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
