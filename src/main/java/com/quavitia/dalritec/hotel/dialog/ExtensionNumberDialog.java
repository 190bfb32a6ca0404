/*
 * Dialog that shows an extension number and dials the main number when its call button is pressed;
 * only the main number goes into the tel: URI, and the extension is only displayed. The
 * constructor inflates the layout, fills the extension text view and wires the call and close
 * buttons. After a call starts, the call list and CallMessage it was given are passed to
 * Tools.recordMessage. Touching outside the dialog or pressing close cancels it.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.bean.CallMessage;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.List;

public class ExtensionNumberDialog extends AlertDialog {

	private LayoutInflater inflater;
	private View mContentView;
	private Context mContext;
	// 电话号码
	private String mNumber;
	// 分机号
	private String extNum;
	// 电话信息
	private List<CallMessage> mCallMessage1;
	private CallMessage mCallMessage;
	private TextView mExtNumberTV;
	private Button mCallButton;

	public ExtensionNumberDialog(Context context, String number,
			String extNumber, List<CallMessage> callMessages,
			CallMessage callMessage) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mNumber = number;
		extNum = extNumber;
		mCallMessage1 = callMessages;
		mCallMessage = callMessage;
		// Inflated with a null parent, so layout params on the XML root are dropped; setView must
		// happen before show() for the content to appear.
		mContentView = inflater.inflate(R.layout.hotel_extnumber_dialog, null);
		setView(mContentView);
		setCanceledOnTouchOutside(true);
		mCallButton = (Button) mContentView.findViewById(R.id.callNumber);
		mExtNumberTV = (TextView) mContentView.findViewById(R.id.extnumber);
		mExtNumberTV.setText(extNum);
		mCallButton.setOnClickListener(callTelephoneClickListener);
		Button mCloseButton = (Button) mContentView
				.findViewById(R.id.ButtonClose);
		mCloseButton.setOnClickListener(closeClickListener);
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			cancel();
		}
	};
	private View.OnClickListener callTelephoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty main number makes the button do nothing, and the dialog stays open even
			// after a call starts.
			if (!Tools.isEmpty(mNumber)) {
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + mNumber));
				// NEW_TASK allows the call to start from whatever Context was passed in.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				Tools.recordMessage(mCallMessage1, mCallMessage);
			}
		}
	};
}
