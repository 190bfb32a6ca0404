/*
 * Starts password recovery for accounts registered by mobile number. onCreate prefills the number
 * field from the UNAME extra and attaches a watcher that filters what the user types, keeping the
 * uname field in step with it. verification sends the number with the device id as
 * "usercenterverification". On API code "10000" the set-password screen opens with request code
 * SET_PASSWORD, and a RESULT_OK from it finishes this screen too. The query callbacks share
 * loadDialog: it is created on start and cancelled and cleared on error or end.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.UserCenterResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterForgetPasswordActivity extends RootNextAnimActivity {
	public static final String UNAME = "uname";
	/**
	 * Request code for the set-password screen; onActivityResult compares against it.
	 */
	public static final int SET_PASSWORD = 18908;
	
	private EditText unameInput;
	/**
	 * Current number: first set from the extra, then overwritten by the watcher after each edit,
	 * and sent by verification.
	 */
	private String uname;
	
	private LoadDialog loadDialog;

    @Override
    protected String getUserLogFlag() {
        return "N";
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_user_center_forget_password);
		
		((TextView)findViewById(R.id.tip)).setText(Html.fromHtml("只支持手机号注册的用户找回密码，非手机号注册请访问<font color=\"#ff6c00\">www.flight-center.example</font>找回密码或用手机号注册新账号"));
		
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uname = getIntent().getStringExtra(UNAME);
		unameInput = (EditText) findViewById(R.id.uname);
		unameInput.setText(uname);
		unameInput.setSelection(uname.length());
		// The watcher is attached after the prefill, so the setText above is not filtered.
		unameInput.addTextChangedListener(unameTextWatcher);
	}
	
	// Keeps the input to at most 11 digits starting with '1' (a mobile number)
	private TextWatcher unameTextWatcher = new TextWatcher() {
		// Trimmed text before the current edit; afterTextChanged compares against it.
		private String old;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			old = s.toString().trim();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString().trim();
			// Nothing is filtered when the trimmed text is empty or unchanged. The unchanged check
			// is also what stops the nested calls caused by setText inside this method.
			if(!input.equals(old) && input.length() > 0) {
				// A first character other than '1' clears the field.
				if(input.length() == 1 && input.charAt(0) != '1') {
					unameInput.setText("");
				}else if(input.length() > 11){
					input = input.substring(0, 11);
					unameInput.setText(input);
					unameInput.setSelection(unameInput.getText().length());
				}else{
					char new_char;
					// Each pass removes every occurrence of only the first non-digit character
					// found, and setText fires the watcher again for the next one. E.g. 12a3b
					// becomes 123b, then 123, then the nested call sees unchanged text and stops.
					for(int i = 0 ; i<input.length() ; i++) {
						if(!Character.isDigit((new_char = input.charAt(i)))) {
							input = input.replace(String.valueOf(new_char), "");
							break;
						}
					}
					unameInput.setText(input);
					unameInput.setSelection(unameInput.getText().length());
				}
			}
			uname = input;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the set-password screen succeeds, this screen closes too, so the user returns past
		// both.
		if(requestCode == SET_PASSWORD && resultCode == RESULT_OK) finish();
	}
	
	public void verification(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(unameInput.getWindowToken(), 0);
		String u = unameInput.getText().toString().trim();
		// Only emptiness is checked here; the digit and length rules come from the watcher.
		if(Tools.isEmpty(u)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写正确的手机号码");
			dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK refocuses the number field and reopens the soft keyboard.
					unameInput.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dlg.show();
		}else{
			try {
				JSONObject obj = new JSONObject();
				obj.put("deviceid", Tools.getDeviceId(this));
				// The body uses the uname field that the watcher keeps in step with the input; the
				// local u is used only for the empty check.
				obj.put("uname", uname);
				startPost("usercenterverification", null, null, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onQueryStart(String queryAction) {
		if("usercenterverification".equals(queryAction)) {
			// Only this action opens the progress dialog; other action names are ignored.
			loadDialog = new LoadDialog(this, "正在发送请求", null);
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		// An error is shown only while the progress dialog from onQueryStart is still set, and
		// that dialog is cleared before the alert.
		if("usercenterverification".equals(queryAction) && loadDialog != null) {
			loadDialog.cancel();
			loadDialog = null;
			AlertDialog dlg = new AlertDialog.Builder(UserCenterForgetPasswordActivity.this).create();
			dlg.setMessage("验证码请求发送失败");
			dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dlg.show();
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if("usercenterverification".equals(queryAction)) {
			UserCenterResult ucresult = new UserCenterResult(result);

			// Only the API code "10000" counts as success; any other or missing code shows the
			// failure alert.
			if("10000".equals(ucresult.getApiCode())) {
				Intent intent = new Intent(this, UserCenterSetPasswordActivity.class);
				intent.putExtra("uname", uname);
				// Opened for result so that onActivityResult can finish this screen once a new
				// password is set.
				startNextActivityForResult(intent, SET_PASSWORD);
			}else{
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				// Shows the server message when present, otherwise a fixed failure text.
				dlg.setMessage(Tools.isEmpty(ucresult.getMsg())?"验证码请求发送失败":ucresult.getMsg());
				dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				dlg.show();
			}
			// The progress dialog is closed after either branch has run.
			if(loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

}
