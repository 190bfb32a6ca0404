/*
 * Places phone calls from a number string. When Tools.osInfo() is true, a number with a comma is
 * split into a main number and an extension, and these are shown in an ExtensionNumberDialog
 * posted to the Handler. Otherwise the CALL intent is started at once. Each call reloads the
 * stored call list and a fresh CallMessage, which go to Tools.recordMessage after dialing.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.quavitia.dalritec.hotel.bean.CallMessage;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.List;

public class CallTelNumber {
	Context mContext;
	Handler mHandler;
	List<CallMessage> callMessages;
	CallMessage callMessage;

	public CallTelNumber(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	public void callTel(String telNum) {
		// Must run first, since both branches hand callMessages and callMessage onward.
		initCallMessage();
		if (Tools.osInfo()) {
			if (telNum.contains(",")) {
				// For "12345,678" the main number is "12345" and the extension "678"; only the
				// first comma splits, so anything after it stays in the extension.
				final String mainNumber = telNum.substring(0,
						telNum.indexOf(","));
				final String extNumber = telNum.substring(
						telNum.indexOf(",") + 1, telNum.length());
				// Posting moves the dialog's construction and show onto the Handler's looper
				// thread, whichever thread callTel runs on.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ExtensionNumberDialog dialog = new ExtensionNumberDialog(
								mContext, mainNumber, extNumber, callMessages,
								callMessage);
						dialog.show();
					}
				});
			} else {
				callPhone(telNum);
			}
		} else {
			callPhone(telNum);
		}
	}

	private void callPhone(String telNum) {
		if (!SclTools.isEmpty(telNum)) {
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + telNum));
			// NEW_TASK is required when mContext is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			// Recorded only when the number was non-empty and the intent was started.
			Tools.recordMessage(callMessages, callMessage);
		}
	}

	private void initCallMessage() {
		callMessages = Sp.getCallMessages();
		callMessage = new CallMessage();
	}
}
