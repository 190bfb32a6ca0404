/*
 * Shows a code image and a text box; the Post button sends a query with the fixed places 北京 and 深圳
 * and the typed code through Quavitia12306Util, which reports back through the StatusListener. The
 * activity owns the helper, its Handler and the single progress dialog. The helper calls
 * showProgressTip and hideProgressTip around its work, and hands back the image bitmap and the
 * reply text. After every reply, and after a tap on the image, a new image is requested and the
 * box is cleared, so each attempt starts with an empty entry.
 */
package com.dalritec.scl12306;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavitia.dalritec.huoche.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
public class Quavitia12306Activity extends Activity {
	
	public static final String DEBUG_TAG = "Kuxun12306Activity";
	
	private Handler handler;
	private Quavitia12306Util quavitia12306Util;
	private ProgressDialog progressDialog;
	
	private EditText codeEditText;
	private ImageButton codeImageButton;
	private Button postButton;
	
	private Quavitia12306Util.StatusListener quavitia12306UtilStatusListener = new Quavitia12306Util.StatusListener() {
		@Override
		public void showProgressTip() {
			showProgressDialog();
		}
		@Override
		public void hideProgressTip() {
			hideProgressDialog();
		}
		@Override
		public void onDidGetSurplusTicketData(String data) {
			try {
				// nextValue may yield an array, a string or another value, so anything that is not
				// an object is treated as null and no dialog shows.
				Object value = new JSONTokener(data).nextValue();
				JSONObject obj = value instanceof JSONObject ? (JSONObject)value : null;
				// The raw reply text is shown only when its apiCode string is exactly "10000"; a
				// missing key reads as an empty string and also skips the dialog.
				if (obj != null && obj.optString(
						"apiCode"
						).equals(
						"10000")) {
					AlertDialog dlg = new AlertDialog.Builder(
										Quavitia12306Activity.this).create();
					dlg.setTitle("余票数据");
					dlg.setMessage(data);
					dlg.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whether or not the reply parsed or matched, so a new image is always fetched
			// and the box emptied for the next attempt.
			quavitia12306Util.refreshCodeImage();
			codeEditText.setText("");
			codeEditText.requestFocus();
		}
		@Override
		public void onDidGetCodeImage(Bitmap bitmap) {
			codeImageButton.setImageBitmap(bitmap);
		}
	};
	
	private View.OnClickListener codeImageButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			quavitia12306Util.refreshCodeImage();
			codeEditText.setText("");
			codeEditText.requestFocus();
		}
	};
	
	// 24 * 60 * 60 * 1000 = 86,400,000 fits in an int before it is added to the long clock value,
	// so the depart time is one day after the tap; the typed code is trimmed before sending.
	private View.OnClickListener postButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// depart date is one day from now
			quavitia12306Util.postParamsTo12306("北京", "深圳",
							System.currentTimeMillis() + 24 * 60 * 60 * 1000,
							codeEditText.getText().toString().trim());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Use Handler.
		handler = new Handler();
		// UI.
		setContentView(R.layout.hotel_about_quavitia_activity);
		codeImageButton = (ImageButton) findViewById(R.id.pullDownFromTop);
		codeImageButton.setOnClickListener(codeImageButtonClickListener);
		codeEditText = (EditText) findViewById(R.id.pullUpFromBottom);
		postButton = (Button) findViewById(R.id.both);
		postButton.setOnClickListener(postButtonClickListener);
		
		// Created after the views are found, and startGetCodeImage is called last, so
		// onDidGetCodeImage finds codeImageButton already set.
		quavitia12306Util = new Quavitia12306Util(Quavitia12306Activity.this, handler,
				quavitia12306UtilStatusListener);
		quavitia12306Util.startGetCodeImage();
	}
	
	private void showProgressDialog() {
		// Any dialog already shown is cancelled first, so at most one is held; the user cannot
		// dismiss it, so it stays until hideProgressTip.
		hideProgressDialog();
		progressDialog = new ProgressDialog(Quavitia12306Activity.this);  
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void hideProgressDialog() {
		// Does nothing when no dialog is held, and clears the field so a second call finds nothing
		// to cancel.
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = null;
	}
}
