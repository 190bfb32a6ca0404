/*
 * Picker for a passenger's ID card type that returns the choice to its caller as an integer code.
 * The caller passes the current code under SELECTED_TYPE, and onCreate gives the matching row the
 * checked drawable. A shared click listener writes the tapped row's code back under the same key
 * with RESULT_OK, then finishes. Codes run from 0 to 6 in the order the buttons are declared, from
 * identity card through passport, travel permits and military ID to other.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.dalritec.huoche.R;

public class EditPassengerSelectCardTypeActivity extends RootInputAnimActivity {

	/**
	 * Intent extra key used both for the incoming current selection and for the returned choice.
	 */
	public static final String SELECTED_TYPE = "selected_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_edit_passenger_select_card_type_activity);
		
		Button cardTypeIdent = (Button)findViewById(R.id.card_type_ident);
		Button cardTypePassport = (Button)findViewById(R.id.card_type_passport);
		Button cardTypeHkamp = (Button)findViewById(R.id.card_type_hkamp);
		Button cardTypeMtps = (Button)findViewById(R.id.card_type_mtps);
		Button cardTypeHvps = (Button)findViewById(R.id.card_type_hvps);
		Button cardTypeMilitaryid = (Button)findViewById(R.id.card_type_militaryid);
		Button cardTypeOther = (Button)findViewById(R.id.card_type_other);
		
		cardTypeIdent.setText("身份证");
		cardTypePassport.setText("护照");
		cardTypeHkamp.setText("港澳通行证");
		cardTypeMtps.setText("台胞证");
		cardTypeHvps.setText("回乡证");
		cardTypeMilitaryid.setText("军人证");
		cardTypeOther.setText("其它");
		
		cardTypeIdent.setOnClickListener(clickListener);
		cardTypePassport.setOnClickListener(clickListener);
		cardTypeHkamp.setOnClickListener(clickListener);
		cardTypeMtps.setOnClickListener(clickListener);
		cardTypeHvps.setOnClickListener(clickListener);
		cardTypeMilitaryid.setOnClickListener(clickListener);
		cardTypeOther.setOnClickListener(clickListener);
		
		
		ImageView cardTypeIdentCheck = (ImageView)findViewById(R.id.card_type_ident_check);
		ImageView cardTypePassportCheck = (ImageView)findViewById(R.id.card_type_passport_check);
		ImageView cardTypeHkampCheck = (ImageView)findViewById(R.id.card_type_hkamp_check);
		ImageView cardTypeMtpsCheck = (ImageView)findViewById(R.id.card_type_mtps_check);
		ImageView cardTypeHvpsCheck = (ImageView)findViewById(R.id.card_type_hvps_check);
		ImageView cardTypeMilitaryidCheck = (ImageView)findViewById(R.id.card_type_militaryid_check);
		ImageView cardTypeOtherCheck = (ImageView)findViewById(R.id.card_type_other_check);
		
		// A missing extra defaults to 0, so the identity-card row is checked when the caller
		// passes nothing. A value outside 0–6 leaves every row unchecked.
		int selectedType = getIntent().getIntExtra(SELECTED_TYPE, 0);
		
		// Each row's check mark compares against the same code its click case returns. For
		// example, passing 3 checks only the Taiwan compatriot permit row.
		cardTypeIdentCheck.setBackgroundResource(selectedType == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypePassportCheck.setBackgroundResource(selectedType == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypeHkampCheck.setBackgroundResource(selectedType == 2 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypeMtpsCheck.setBackgroundResource(selectedType == 3 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypeHvpsCheck.setBackgroundResource(selectedType == 4 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypeMilitaryidCheck.setBackgroundResource(selectedType == 5 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		cardTypeOtherCheck.setBackgroundResource(selectedType == 6 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		
		// A picker recreated from saved state closes at once without calling setResult, so the
		// caller gets Android's default RESULT_CANCELED instead of a re-shown picker.
		if (savedInstanceState != null) {
			finish();
		}
	}
	
	/**
	 * Has the signature a layout onClick attribute needs. It finishes without setting a result, so
	 * the caller receives RESULT_CANCELED.
	 */
	public void close(View v) {
		finish();
	}
	
	/**
	 * Case codes must stay in step with the checks in onCreate. For example, tapping passport
	 * returns 1, and reopening the picker with 1 checks the passport row again.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			switch (v.getId()) {
			case R.id.card_type_ident:
				data.putExtra(SELECTED_TYPE, 0);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_passport:
				data.putExtra(SELECTED_TYPE, 1);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_hkamp:
				data.putExtra(SELECTED_TYPE, 2);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_mtps:
				data.putExtra(SELECTED_TYPE, 3);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_hvps:
				data.putExtra(SELECTED_TYPE, 4);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_militaryid:
				data.putExtra(SELECTED_TYPE, 5);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.card_type_other:
				data.putExtra(SELECTED_TYPE, 6);
				EditPassengerSelectCardTypeActivity.this.setResult(RESULT_OK, data);
				break;
			}
			// finish is reached for every click. If the view id matched no case, no result was set
			// and the caller sees a cancel.
			finish();
		}
	};

	/**
	 * Empty query callbacks required by the base class; this picker does not react to query
	 * events.
	 */
	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryEnd(String action, String result) {}
	@Override
	protected void onQueryError(String action) {}
}
