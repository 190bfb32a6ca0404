/*
 * Screen that shows fixed rules for entering passenger names, such as matching the ID document and
 * using pinyin for rare characters, and closes from its back button.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

public class EditPassengerNameTipActivity extends RootInputAnimActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_edit_passenger_name_tip_activity);

		TextView passengerNameTip = (TextView)findViewById(R.id.passenger_name_tip);
		// Html.fromHtml turns each pair of <br /> tags into a blank line between the four numbered
		// rules; the text is a literal string, not a string resource.
		passengerNameTip.setText(Html.fromHtml("1、乘客姓名必须与登机时所使用证件上的姓名一致，如“王小明”。<br /><br />2、如持护照登机，使用中文姓名，必须确认护照上有中文姓名。<br /><br />3、持护照登机的外宾，必须按照护照顺序区分姓与名，例如“Smith/Black”，不区分大小写。<br /><br />4、如姓名中包含生僻字，可直接输入拼音代替，但是拼音后不能再有中文。例如：“王鷃”可输入“王yan”，“王鷃艳”可输入为“王yanyan”，但不能输入为“王yan艳”。"));
		
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The base class requires these query callbacks; they are left empty because nothing on this
	 * screen reacts to query events.
	 */
	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryEnd(String action, String result) {}
	@Override
	protected void onQueryError(String action) {}
}
