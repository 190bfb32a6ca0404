/*
 * Lets the user pick one of two insurance options for an order and hands the choice back to the
 * calling screen as a parcelable result. onCreate reads the incoming HuocheInsurance, or makes an
 * empty one, registers the activity in the shared Tools list, binds the views and reports an entry
 * event to three analytics services. The type field holds the current choice. refreshCheck seeds
 * it from the incoming object, onClick changes it together with the check images, and ok passes it
 * to resultBack, which writes it into the insurance object, sets RESULT_OK and finishes. close
 * finishes without setting a result.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.bean.HuocheInsurance;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HuocheSelectInsuranceActivity extends KxUMActivity implements
		View.OnClickListener {

	private Button mTwoButton, mZeroButton;
	private ImageView mTwoImageView, mZeroImageView;
	private RelativeLayout mTwoLayout, mZeroLayout;
	/**
	 * The object that came in with the intent. resultBack changes this same instance and sends it
	 * back, so any other fields it carries return unchanged.
	 */
	private HuocheInsurance insurance;
	/**
	 * One key serves both the incoming extra and the result extra, so the caller reads the result
	 * under the same constant it used to send the input.
	 */
	public static final String HUOCHE_INSURANCE = "huoche_insurance";
	/**
	 * -1 means no choice yet. It stays -1 when the incoming value matches neither constant and no
	 * row is tapped, and in that case ok returns -1.
	 */
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_select_insurance);

		// The shared list can be null, and the activity is added only when it exists.
		List<Activity> acts = Tools.getListActivity();
		if (acts != null) {
			acts.add(this);
		}
		// The fallback object ensures refreshCheck and resultBack never see a null insurance.
		insurance = getIntent().getParcelableExtra(HUOCHE_INSURANCE);
		if (insurance == null) {
			insurance = new HuocheInsurance();
		}

		// This must run after setContentView and after insurance is assigned, because findView
		// ends by calling refreshCheck(insurance).
		findView();
		MobclickAgent.onEvent(this, "orderinput_insurance_enter");
		FlurryAgent.onEvent("orderinput_insurance_enter");

		EasyTracker easyTracker = EasyTracker
				.getInstance(HuocheSelectInsuranceActivity.this);
		if (easyTracker != null) {
			easyTracker.send(MapBuilder.createEvent("orderinput_insurance",
					"orderinput_insurance_enter", "", null).build());
			// Setting the "&cd" field names the screen, so the app view sent next is recorded
			// under "orderinput_insurance".
			easyTracker.set("&cd", "orderinput_insurance");
			easyTracker.send(MapBuilder.createAppView().build());
		}

	}

	private void findView() {

		mTwoButton = (Button) findViewById(R.id.insurance_two);
		mZeroButton = (Button) findViewById(R.id.insurance_zero);
		// Both button labels come from INSURANCE_MAP, keyed by the same constants that
		// refreshCheck and onClick use for type.
		mZeroButton.setText(HuocheInsurance.INSURANCE_MAP.get(HuocheInsurance.NO_INSURANCE));
		mTwoButton.setText(HuocheInsurance.INSURANCE_MAP
				.get(HuocheInsurance.HAS_INSURANCE));

		mTwoImageView = (ImageView) findViewById(R.id.insurance_two_check);
		mZeroImageView = (ImageView) findViewById(R.id.insurance_zero_check);

		mZeroLayout = (RelativeLayout) findViewById(R.id.insurance_zero_layout);
		mTwoLayout = (RelativeLayout) findViewById(R.id.insurance_two_layout);
		// Click listeners sit on the whole row layouts, so onClick switches on the layout ids and
		// not on the button ids.
		findViewById(R.id.insurance_two_layout).setOnClickListener(this);
		findViewById(R.id.insurance_zero_layout).setOnClickListener(this);
		refreshCheck(insurance);
	}

	/**
	 * The View parameter is unused. The method only forwards the current type, for example
	 * NO_INSURANCE after the zero row was tapped.
	 */
	public void ok(View v) {
		resultBack(type);
	}

	/**
	 * HAS_INSURANCE marks the two row and NO_INSURANCE marks the zero row, and type is synced to
	 * match. Any other value leaves both images and type unchanged.
	 */
	private void refreshCheck(HuocheInsurance insurance2) {
		if (insurance2 != null) {
			switch (insurance2.getInsurance()) {
			case HuocheInsurance.HAS_INSURANCE:
				type = HuocheInsurance.HAS_INSURANCE;
				mTwoImageView
						.setImageResource(R.drawable.huoche_insurance_select);
				mZeroImageView
						.setImageResource(R.drawable.huoche_insurance_normal);
				break;
			case HuocheInsurance.NO_INSURANCE:
				type = HuocheInsurance.NO_INSURANCE;
				mTwoImageView
						.setImageResource(R.drawable.huoche_insurance_normal);
				mZeroImageView
						.setImageResource(R.drawable.huoche_insurance_select);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch updates both check images, sets type and sends the matching select or
		// don't-buy analytics event. The activity stays open until ok or close.
		switch (v.getId()) {
		case R.id.insurance_two_layout:
			mTwoImageView.setImageResource(R.drawable.huoche_insurance_select);
			mZeroImageView
					.setImageResource(R.drawable.huoche_insurance_normal);
			type = HuocheInsurance.HAS_INSURANCE;
			MobclickAgent.onEvent(this, "orderinput_insurance_select");
			FlurryAgent.onEvent("orderinput_insurance_select");

			EasyTracker easyTracker = EasyTracker.getInstance(HuocheSelectInsuranceActivity.this);
			if (easyTracker != null) {
				easyTracker.send(MapBuilder.createEvent("ordeinput",
						"orderinput_insurance_select", "", null).build());
			}

			break;

		case R.id.insurance_zero_layout:
			mTwoImageView
					.setImageResource(R.drawable.huoche_insurance_normal);
			mZeroImageView.setImageResource(R.drawable.huoche_insurance_select);
			type = HuocheInsurance.NO_INSURANCE;
			MobclickAgent.onEvent(this, "orderinput_insurance_dontbuy");
			FlurryAgent.onEvent("orderinput_insurance_dontbuy");

			EasyTracker easyTracker2 = EasyTracker.getInstance(HuocheSelectInsuranceActivity.this);
			if (easyTracker2 != null) {
				easyTracker2.send(MapBuilder.createEvent("ordeinput",
						"orderinput_insurance_dontbuy", "", null).build());
			}

			break;
		}

	}

	/**
	 * Tapping the two row and then ok gives i = HAS_INSURANCE, so setInsurance(HAS_INSURANCE) is
	 * stored and the object is returned under HUOCHE_INSURANCE with RESULT_OK.
	 */
	private void resultBack(int i) {

		if (insurance == null) {
			insurance = new HuocheInsurance();
		}
		insurance.setInsurance(i);
		Intent intent = new Intent();
		intent.putExtra(HUOCHE_INSURANCE, insurance);
		// setResult must come before finish so the caller receives the intent.
		setResult(RESULT_OK, intent);

		finish();
	}

	public void close(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
