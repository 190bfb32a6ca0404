/*
 * Screen where a user changes their password. onCreate reads the user name from the UNAME intent
 * extra, wires the back button, and adds a checkbox that unmasks both password fields.
 * changePassword checks the trimmed old password and then the new one, and only when both are
 * filled does it post a JSON body under the action "usercenterchangepass". The query callbacks
 * match that same action string and share the loadDialog field: onQueryStart creates it, and
 * onQueryError or onQueryEnd cancel and clear it.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.UserCenterResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterChangePasswordActivity extends RootNextAnimActivity{
	/**
	 * Intent extra key under which the caller passes the account name; its value is sent as the
	 * "uname" field of the request.
	 */
	public static final String UNAME = "uname";
	private String uname;
	private EditText oldPassword;
	private EditText password;
	private CheckBox showPassword;
	/**
	 * Progress dialog for the running request; it is null when none is shown, and onQueryError
	 * uses that to decide whether to react.
	 */
	private LoadDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_user_center_change_password);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uname = getIntent().getStringExtra(UNAME);
		oldPassword = (EditText) findViewById(R.id.old_password);
		password = (EditText) findViewById(R.id.password);
		showPassword = (CheckBox) findViewById(R.id.is_show_password);
		// The listener field is already set at this point, because field initializers run when the
		// activity is constructed, before onCreate.
		showPassword.setOnCheckedChangeListener(showPassCheckedChangeListener);
	}
	
	private CompoundButton.OnCheckedChangeListener showPassCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When checked, both fields show plain text; when unchecked, they are masked. After
			// each switch the selection is moved to the end so the cursor stays after the last
			// character.
			oldPassword.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
			oldPassword.setSelection(oldPassword.getText().length());
			password.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
			password.setSelection(password.getText().length());
		}
	};
	
	/**
	 * The first empty field wins: an empty old password is reported even if the new one is also
	 * empty, and no request is sent until both are filled.
	 */
	public void changePassword(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so it does not stay open over the alert or progress dialog
		// that follows.
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
		// Both values are trimmed, so spaces around a password are neither checked nor sent, and a
		// field of only spaces trims to an empty string.
		final String op = oldPassword.getText().toString().trim();
		final String p = password.getText().toString().trim();
		if(Tools.isEmpty(op)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写原密码");
			dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK returns focus to the empty field and reopens the soft keyboard so the
					// user can type straight away.
					oldPassword.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dlg.show();
		}else if(Tools.isEmpty(p)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写新密码");
			dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					password.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dlg.show();
		}else{
			try {
				JSONObject obj = new JSONObject();
				obj.put("deviceid", Tools.getDeviceId(this));
				obj.put("uname", uname);
				obj.put("oldpass", op);
				obj.put("pass", p);
				// The action name given here is the one the onQuery callbacks below compare
				// against.
				startPost("usercenterchangepass", null, null, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
	protected void onQueryStart(String queryAction) {
		if("usercenterchangepass".equals(queryAction)) {
			loadDialog = new LoadDialog(this, "正在修改密码", null);
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		// Because of the null check, a failure is reported only while the progress dialog from
		// onQueryStart is still open; that dialog is cancelled and cleared before the failure
		// alert.
		if("usercenterchangepass".equals(queryAction) && loadDialog != null) {
			loadDialog.cancel();
			loadDialog = null;
			AlertDialog dlg = new AlertDialog.Builder(UserCenterChangePasswordActivity.this).create();
			dlg.setMessage("修改密码失败");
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
		if("usercenterchangepass".equals(queryAction)) {
			UserCenterResult ucresult = new UserCenterResult(result);
			
			// Only the API code "10000" counts as success; any other code, including a missing
			// one, takes the failure branch.
			if("10000".equals(ucresult.getApiCode())) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				// The dialog is not cancelable, so the screen closes only through the OK button,
				// which finishes the activity.
				dlg.setCancelable(false);
				dlg.setMessage("密码修改成功");
				dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dlg.show();
			}else{
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				// Shows the server message when there is one, otherwise a fixed failure text.
				dlg.setMessage(Tools.isEmpty(ucresult.getMsg())?"密码修改失败":ucresult.getMsg());
				dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				dlg.show();
			}
			// In both branches, the progress dialog is closed after the result alert has been
			// shown.
			if(loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

}
