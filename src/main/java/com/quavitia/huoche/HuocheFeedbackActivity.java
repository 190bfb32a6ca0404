/*
 * Shows the feedback screen with a title bar set to fixed colours and title text, whose left
 * button closes the activity.
 */
package com.quavitia.huoche;

import android.os.Bundle;
import android.view.View;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.dalritec.huoche.R;

public class HuocheFeedbackActivity extends KxUMActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_feedback);
		titleView = (KxTitleView)findViewById(R.id.title_view);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setBackgroundColor(0xFF2AA274);
		titleView.setBottomLineColor(0xFF2AA274);
		titleView.setTitleTextColor(0xFFFFFFFF);
		titleView.setTitle("意见反馈");
		// titleLeftClickListener is a field initializer, so it already exists when onCreate
		// attaches it here.
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);
		super.onCreate(savedInstanceState);
	}
	
	
	
	
	
	private KxTitleView titleView;
	private View.OnClickListener titleLeftClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Closes only this activity without setting a result.
			HuocheFeedbackActivity.this.finish();
		}
	};
}
