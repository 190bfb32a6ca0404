/*
 * Shows four card-type rows, highlights the passenger's current card type and returns the
 * passenger with the new type as soon as one row's button is tapped. The passenger arrives under
 * the "huoche_passenger" extra, or is created empty, and goes back under SELECT_TYPE. Every
 * highlight first calls setCheckBackground to reset all four rows to off and the base background,
 * then marks one row, and refreshCheckImagview and onClick share this pattern. Card types 1, 3, 4
 * and 5 map to the id, ga, tw and passport rows, and any other value leaves the rows as the layout
 * draws them. finish plays a closing animation.
 */
package com.quavitia.huoche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.dalritec.huoche.R;

public class HuocheSelectTypeActivity extends KxUMActivity implements View.OnClickListener {

	private HuochePassenger mPassenger;
	private RelativeLayout mIdLayout, mGAlayout, mTWlayout, mPassLayout;
	private Button mIdButton, mGaButton, mTwButton, mPassButton;
	private ImageView mIdImageView, mGaImageView, mTwImageView, mPassImageView;
	/**
	 * This key differs from the "huoche_passenger" key used for input, so the caller has to read
	 * the result under SELECT_TYPE.
	 */
	public static final String SELECT_TYPE = "select_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_select_type);

		// The fallback keeps getCardType and setCardType from running on null.
		mPassenger = getIntent().getParcelableExtra("huoche_passenger");
		if (mPassenger == null) {
			mPassenger = new HuochePassenger();
		}

		findView();
	}

	private void findView() {
		mIdButton = (Button) findViewById(R.id.card_type_id);
		mIdImageView = (ImageView) findViewById(R.id.card_type_id_check);

		mGaButton = (Button) findViewById(R.id.card_type_ga);
		mGaImageView = (ImageView) findViewById(R.id.card_type_ga_check);

		mTwButton = (Button) findViewById(R.id.card_type_tw);
		mTwImageView = (ImageView) findViewById(R.id.card_type_tw_check);

		mPassButton = (Button) findViewById(R.id.card_type_passport);
		mPassImageView = (ImageView) findViewById(R.id.card_type_passport_check);

		mIdLayout = (RelativeLayout) findViewById(R.id.card_type_id_layout);
		mGAlayout = (RelativeLayout) findViewById(R.id.card_type_ga_layout);
		mTWlayout = (RelativeLayout) findViewById(R.id.card_type_tw_layout);
		mPassLayout = (RelativeLayout) findViewById(R.id.card_type_passport_layout);

		// Listeners are on the buttons and not on the row layouts, so onClick switches on the
		// button ids, and a tap elsewhere in a row does nothing.
		mIdButton.setOnClickListener(this);
		mGaButton.setOnClickListener(this);
		mTwButton.setOnClickListener(this);
		mPassButton.setOnClickListener(this);

		// This runs after every view is bound, because setCheckBackground touches all eight row
		// views.
		refreshCheckImagview();

	}

	private void refreshCheckImagview() {
		// For example, card type 3 resets all rows and then checks the ga row. Type 2 or 0 matches
		// no case, so no row is reset or checked.
		int type = mPassenger.getCardType();
		switch (type) {
		case 1:
			setCheckBackground();
			mIdImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mIdLayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));

			break;
		case 3:
			setCheckBackground();
			mGaImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mGAlayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));

			break;
		case 4:
			setCheckBackground();
			mTwImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mTWlayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));

			break;
		case 5:
			setCheckBackground();
			mPassImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mPassLayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));

			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_type_id:
			// The highlight is drawn, but setResultReturn finishes the activity right away, so the
			// user sees it only briefly.
			setCheckBackground();
			mIdImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mIdLayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));
			setResultReturn(1);
			break;

		case R.id.card_type_ga:
			setCheckBackground();
			mGaImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mGAlayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));
			setResultReturn(3);
			break;

		case R.id.card_type_tw:
			setCheckBackground();
			mTwImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mTWlayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));
			setResultReturn(4);
			break;

		case R.id.card_type_passport:
			setCheckBackground();
			mPassImageView.setBackgroundResource(R.drawable.plane_btn_check_on);
			mPassLayout.setBackgroundColor(getResources().getColor(R.color.huoche_sele_color));
			setResultReturn(5);
			break;

		}

	}

	/**
	 * Writes the chosen type into the passenger, returns it with RESULT_OK and closes, so one tap
	 * both selects and leaves.
	 */
	private void setResultReturn(int type) {

		mPassenger.setCardType(type);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(SELECT_TYPE, mPassenger);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Clears the check image and the row colour on all four rows, so exactly one row is marked
	 * after the caller highlights its own.
	 */
	private void setCheckBackground() {
		mIdImageView.setBackgroundResource(R.drawable.plane_btn_check_off);
		mGaImageView.setBackgroundResource(R.drawable.plane_btn_check_off);
		mTwImageView.setBackgroundResource(R.drawable.plane_btn_check_off);
		mPassImageView.setBackgroundResource(R.drawable.plane_btn_check_off);

		mIdLayout.setBackgroundColor(getResources().getColor(R.color.base_background));
		mGAlayout.setBackgroundColor(getResources().getColor(R.color.base_background));
		mTWlayout.setBackgroundColor(getResources().getColor(R.color.base_background));
		mPassLayout.setBackgroundColor(getResources().getColor(R.color.base_background));
	}

	/**
	 * Finishes without setResult, so the caller gets RESULT_CANCELED and no passenger.
	 */
	public void close(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// This is placed in finish, so the closing animation plays on every exit path, both
		// setResultReturn and close.
		overridePendingTransition(R.anim.input_activity_close_enter, R.anim.input_activity_close_exit);
	}

}
