/*
 * Shows taxi booking details for one airport along with a call button. onCreate reads the airport
 * code from the intent and loads a list of strings from AirportHelpInfoDatabaseHelper. It uses the
 * first two strings as the reference location and pricing text, rendered through Html.fromHtml.
 * The call button starts a view intent on a fixed tel: URI. The query callbacks are empty.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

/**
 * 一道预约叫车
 */
public class HelpYidaoCallActivity extends RootNextAnimActivity {

    public static final String AIRPORT_CODE = "airport_code";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_help_yi_dao_call_activity);
		
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String code = getIntent().getStringExtra(AIRPORT_CODE);
		AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
        ahdh.open();
        ArrayList<String> infos = ahdh.getAirportHelpTaxiWithCode(code);
        ahdh.close();
        
        // Needs at least two entries: index 0 is the reference route and index 1 is the price. A
        // shorter list hides both views.
        if(infos.size() >= 2) {
            String referenceRoute = infos.get(0);
            String price = infos.get(1);
            
            // Each view is hidden when its text is empty, although the text below is still set on
            // it.
            findViewById(R.id.reference_route).setVisibility(Tools.isEmpty(referenceRoute) ? View.GONE : View.VISIBLE);
            findViewById(R.id.price).setVisibility(Tools.isEmpty(price) ? View.GONE : View.VISIBLE);
            
            ((TextView)findViewById(R.id.reference_route)).setText(Html.fromHtml("参考位置<br />" + referenceRoute));
            ((TextView)findViewById(R.id.price)).setText(Html.fromHtml("计价方式<br />" + price));
        }
        else {
        	findViewById(R.id.reference_route).setVisibility(View.GONE);
        	findViewById(R.id.price).setVisibility(View.GONE);
        }
        
        ((Button)findViewById(R.id.ButtonCall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4001111777"));
					// FLAG_ACTIVITY_NEW_TASK starts the dialer activity in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startNextActivity(intent);
				}
				catch(SecurityException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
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
