/*
 * Picker for passenger type, adult or child. It uses the SELECTED_TYPE extra both to receive the
 * current choice and to return the new one with RESULT_OK. Code 0 means adult and 1 means child,
 * and these codes must match between the check marks and the click handler.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.dalritec.huoche.R;

public class EditPassengerSelectTypeActivity extends RootInputAnimActivity {

	public static final String SELECTED_TYPE = "selected_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_edit_passenger_select_type_activity);
		
		Button typeAdult = (Button)findViewById(R.id.type_adult);
		Button typeChild = (Button)findViewById(R.id.type_child);
		
		typeAdult.setText("成人（12岁以上）");
		typeChild.setText("儿童（2-12岁）");
		
		typeAdult.setOnClickListener(clickListener);
		typeChild.setOnClickListener(clickListener);
		
		ImageView typeAdultCheck = (ImageView)findViewById(R.id.type_adult_check);
		ImageView typeChildCheck = (ImageView)findViewById(R.id.type_child_check);
		
		// A missing extra defaults to 0, which marks adult. Any value other than 0 or 1 leaves
		// both rows unchecked.
		int selectedType = getIntent().getIntExtra(SELECTED_TYPE, 0);
		
		typeAdultCheck.setBackgroundResource(selectedType == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		typeChildCheck.setBackgroundResource(selectedType == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		
		// A restored instance finishes straight away without a result, leaving the caller with
		// RESULT_CANCELED.
		if (savedInstanceState != null) {
			finish();
		}
	}
	
	/**
	 * Signature suits a layout onClick attribute; closing this way sets no result, so the caller
	 * sees a cancel.
	 */
	public void close(View v) {
		finish();
	}
	
	/**
	 * Adult returns 0 and child returns 1. finish runs right after setResult for either button,
	 * and also for an unmatched id, which leaves no result.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			switch (v.getId()) {
			case R.id.type_adult:
				data.putExtra(SELECTED_TYPE, 0);
				EditPassengerSelectTypeActivity.this.setResult(RESULT_OK, data);
				break;
			case R.id.type_child:
				data.putExtra(SELECTED_TYPE, 1);
				EditPassengerSelectTypeActivity.this.setResult(RESULT_OK, data);
				break;
			}
			finish();
		}
	};

	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryEnd(String action, String result) {}
	@Override
	protected void onQueryError(String action) {}

}
