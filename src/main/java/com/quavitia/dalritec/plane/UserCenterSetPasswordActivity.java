/*
 * Lets the user set a new password with an SMS verification code, for the user name passed in the
 * UNAME extra. setPassword checks both fields and, if one is empty, shows a dialog that returns
 * focus to it. Otherwise it posts a JSON body with device id, user name, code and password under
 * the action "usercentersetpass". The base class's query callbacks then drive a LoadDialog:
 * onQueryStart shows it, and onQueryError or onQueryEnd cancel it and report the outcome. On
 * success the user confirms, then the screen sets RESULT_OK and finishes.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.UserCenterResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterSetPasswordActivity extends RootNextAnimActivity {
	private LoadDialog loadDialog;
	public static final String UNAME = "uname";
	private String uname;
	@Override
	protected String getUserLogFlag() {
		return "O";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_user_center_set_password);
		((TextView) this.findViewById(R.id.tip)).setText(Html.fromHtml("验证码发送可能需要数分钟，请耐心等待。如果确实收不到验证码，请拨打示例<font color=\"#ff6c00\">客户服务热线</font>。"));
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uname = getIntent().getStringExtra(UNAME);
		verificaion = (EditText) findViewById(R.id.verificaion);
		password = (EditText) findViewById(R.id.password);
		showPassword = (CheckBox) findViewById(R.id.is_show_password);
		showPassword.setOnCheckedChangeListener(showPassCheckedChangeListener);
	}
	private EditText verificaion;
	private EditText password;
	private CheckBox showPassword;
	private CompoundButton.OnCheckedChangeListener showPassCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked shows the password as plain text, unchecked masks it. Moving the selection
			// to the end keeps the cursor after the last character after the switch.
			password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
			password.setSelection(password.getText().length());
		}
	};
	public void setPassword(View vi) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed first, before any of the branches below run.
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
		// Both values are trimmed. Input of only spaces counts as empty, and spaces at either end
		// are dropped from the password that is sent.
		String v = verificaion.getText().toString().trim();
		String p = password.getText().toString().trim();
		// The code is checked before the password, so when both are empty only the code prompt
		// appears.
		if (Tools.isEmpty(v)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写短信验证码");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					verificaion.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// After the dialog is dismissed, focus goes back to the empty field and the
					// keyboard is toggled open again.
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dlg.show();
		} else if (Tools.isEmpty(p)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写新密码");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					password.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dlg.show();
		} else {
			try {
				JSONObject obj = new JSONObject();
				obj.put("deviceid", Tools.getDeviceId(this));
				obj.put("uname", uname);
				obj.put("verification", v);
				obj.put("pass", p);
				// The reply comes back through the onQuery callbacks below, matched by this action
				// string. If building the JSON fails, the exception is only logged and nothing is
				// posted.
				startPost("usercentersetpass", null, null, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onQueryStart(String queryAction) {
		if ("usercentersetpass".equals(queryAction)) {
			loadDialog = new LoadDialog(this, "正在修改密码", null);
			loadDialog.show();
		}
	}
	@Override
	protected void onQueryError(String queryAction) {
		// The null check means the failure dialog appears only while a LoadDialog from
		// onQueryStart is open. Clearing the field keeps later callbacks from cancelling it again.
		if ("usercentersetpass".equals(queryAction) && loadDialog != null) {
			loadDialog.cancel();
			loadDialog = null;
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("修改密码失败");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	}
	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("usercentersetpass".equals(queryAction)) {
			UserCenterResult ucresult = new UserCenterResult(result);
			// Only the api code "10000" counts as success. Any other code shows the server's
			// message, or a default failure text when that message is empty.
			if ("10000".equals(ucresult.getApiCode())) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				// The dialog cannot be cancelled, so the button is the only way out. It sets
				// RESULT_OK before finishing.
				dlg.setCancelable(false);
				dlg.setMessage("密码修改成功");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				});
				dlg.show();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(Tools.isEmpty(ucresult.getMsg()) ? "密码修改失败" : ucresult.getMsg());
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
			// The loading dialog is removed after the result dialog is shown, in both branches.
			if (loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}
}
