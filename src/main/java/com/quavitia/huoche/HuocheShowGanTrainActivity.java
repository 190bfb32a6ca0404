/*
 * Displays a static information page. It has a coloured title bar whose back button finishes the
 * activity and three text views filled from string resources, each given a leading indent. The
 * activity registers itself in the shared Tools activity list when that list exists.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;

import java.util.List;

public class HuocheShowGanTrainActivity extends KxUMActivity {

	/**
	 * Attached to the title's left button below. It only finishes this activity.
	 */
	private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_showtrain);

		List<Activity> acts = Tools.getListActivity();
		if (acts != null) {
			acts.add(this);
		}

		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		// The same colour is used for the background and the bottom line, so the line blends into
		// the bar.
		titleView.setBackgroundColor(0xff2aa274);
		titleView.setBottomLineColor(0xff2aa274);
		titleView.setTitleTextColor(0xffffffff);
		titleView
				.setTitle(getResources().getString(R.string.titel_show_train));
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);

		TextView mTextView1 = (TextView) findViewById(R.id.show_train_message_1);
		TextView mTextView2 = (TextView) findViewById(R.id.show_train_message_2);
		TextView mTextView3 = (TextView) findViewById(R.id.show_train_message_3);
		// The &nbsp entities indent the start of each message. Plain spaces would be collapsed by
		// Html.fromHtml.
		mTextView1.setText(Html.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp "
				+ getResources().getString(R.string.titel_show_train_message_1)));
		mTextView2
				.setText(Html
						.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp "
								+ getResources().getString(
										R.string.titel_show_train_message_2)));
		mTextView3
				.setText(Html
						.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp "
								+ getResources().getString(
										R.string.titel_show_train_message_3)));

	}

}
