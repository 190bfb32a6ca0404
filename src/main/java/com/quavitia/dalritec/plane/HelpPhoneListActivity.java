/*
 * Lists service phone numbers for one airport code taken from the intent. The IS_AIRLINE flag
 * picks between airline numbers and airport numbers. The list is read synchronously from
 * AirportHelpInfoDatabaseHelper in onCreate. Tapping a row opens a confirmation dialog whose dial
 * button starts a view intent on a tel: URI. The inherited query callbacks are empty, and no query
 * is started here.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.PhoneListItemAdapter;
import com.quavitia.dalritec.plane.bean.Phone;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

/**
 * 常用电话
 */
public class HelpPhoneListActivity extends RootNextAnimActivity {
	
    public static final String AIRPORT_CODE = "airport_code";
    public static final String TITLE = "title";
	public static final String IS_AIRLINE = "is_airline";
	
    private ListView mLvResultList;
    private PhoneListItemAdapter mPhoneListItemAdapter;
    private boolean isAirline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_help_phone_list);
		
		// Defaults to false, so without the extra the airport numbers are loaded and the header
		// uses the TITLE extra.
		isAirline = getIntent().getBooleanExtra(IS_AIRLINE, false);
		String code = getIntent().getStringExtra(AIRPORT_CODE);
		
		((TextView) findViewById(R.id.headertitle)).setText(isAirline ? "航空公司电话" : getIntent().getStringExtra(TITLE));
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLvResultList = (ListView) findViewById(R.id.ListViewResultList);
		mLvResultList.setOnItemClickListener(resultListItemClickListener);
		
		mPhoneListItemAdapter = new PhoneListItemAdapter(this);
		mLvResultList.setAdapter(mPhoneListItemAdapter);
		
        // The helper comes from getInstance and is opened, read and closed in that order within
        // onCreate, so the adapter receives a finished list.
        AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
        ahdh.open();
		ArrayList<Phone> list = isAirline ? 
		        ahdh.getAirportHelpAirlinePhoneWithCode(code) : 
				ahdh.getAirportHelpAirportPhoneWithCode(code);
        ahdh.close();
        
        mPhoneListItemAdapter.setItems(list);
	}
	
	private AdapterView.OnItemClickListener resultListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// Declared final so the dialog's button listener can capture the tapped entry.
			final Phone p = mPhoneListItemAdapter.getItem(pos);
			
			final AlertDialog dlg = new AlertDialog.Builder(HelpPhoneListActivity.this).create();
			// Joins area and number with a hyphen. For example, area "010" and number "12345678"
			// show "010-12345678", and an empty area shows just the number.
			dlg.setMessage("拨打服务电话：" + (Tools.isEmpty(p.mArea) ? "" : p.mArea+"-") + p.mNumber);
			dlg.setButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike the message, the dial URI joins area and number without a hyphen: the
					// same example gives "tel:01012345678".
					Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + (Tools.isEmpty(p.mArea) ? "" : p.mArea) + p.mNumber));
					startNextActivity(call);
				}
			});
			// The empty listener just lets the button close the dialog.
			dlg.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	};

	@Override
	protected void onQueryStart(String queryAction) {

	}

	@Override
	protected void onQueryError(String queryAction) {

	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {

	}
}
