/*
 * Lays a 28dp icon over the right edge of a full-size button. Clicking the button opens the
 * customer-call dialog through Tools.showCustomerCallDlg with the view's context.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class CustomerCallView extends RelativeLayout {

	public CustomerCallView(final Context context) {
		super(context);
		init(context);
	}
	
	public CustomerCallView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomerCallView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(final Context context) {
		// The button fills the whole view, so the entire area is the tap target.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		Button button = new Button(context);
		button.setLayoutParams(lp);
		button.setBackgroundResource(R.drawable.expander);
		addView(button);
		
		// Added after the button, the icon is drawn above it, centred vertically and inset 8dp
		// from the right.
		lp = new LayoutParams(Tools.dp2px(context, 28), Tools.dp2px(context, 28));
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.rightMargin = Tools.dp2px(context, 8);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(lp);
		iv.setBackgroundResource(R.drawable.plane_customercall);
		addView(iv);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Tools.showCustomerCallDlg(context);
			}
		});
	}
}
