/*
 * A confirmation dialog that shows a phone number as its title and, on confirm, dials it and
 * closes. It shows itself as soon as it is built. The call button's label is a string resource id,
 * and that id also selects the analytics event sent after dialling.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class CallDialog extends AlertDialog {
	
	private Context mContext;
	
	private int mBCallText;
	
	private LayoutInflater mLif;
	
	private Button bCall, bCancel;
	
	private View mContentView;
	
	private String number;
	
	public CallDialog(Context context, int BCallText, String num) {
		super(context);
		mContext = context;
		mBCallText = BCallText;
		number = num;
		mLif = LayoutInflater.from(context);
		setIcon(R.drawable.huoche_call3);
		setTitle(number);
		
		mContentView = mLif.inflate(R.layout.huoche_call_dlg, null);
		setView(mContentView, 0, 0, 0, 0);
		
		bCall = (Button) mContentView.findViewById(R.id.ButtonCall);
		bCancel = (Button) mContentView.findViewById(R.id.ButtonCancel);
		
		bCall.setText(mBCallText);
		bCall.setOnClickListener(buttonsClickListener);
		bCancel.setOnClickListener(buttonsClickListener);
		show();
	}
	
	
	private void call(String number) {
		if (!Tools.isEmpty(number)) {
			// FLAG_ACTIVITY_NEW_TASK lets the call start from a context that may not be an
			// Activity. An empty number dials nothing.
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	
	private void umeng() {
		// Only these two label ids send an event. Any other label sends none.
		switch (mBCallText) {
		case R.string.call_daishoudian:
			MobclickAgent.onEvent(mContext, "TRAINAGENT-CALL");
			break;
		case R.string.call_gongyingshang:
			MobclickAgent.onEvent(mContext, "FLIGHT-CALL");
			break;
		}
	}
	
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ButtonCall:
				CallDialog.this.call(number);
				if (Tools.UMENG)
					CallDialog.this.umeng();
				// The dialog is cancelled after the call attempt, even when the number was empty
				// and nothing was dialled.
				CallDialog.this.cancel();
				break;
			case R.id.ButtonCancel:
				CallDialog.this.cancel();
				break;
			}
		}
	};
}
