/*
 * An abstract screen for adding or editing one mailing contact: name, mobile number,
 * province/city/county and street address. onCreate treats a Receiver passed in the intent as edit
 * mode; otherwise it starts from an empty one. Text watchers and the region picker result write
 * each input into the working receiver, and in add mode also into src. The complete button checks
 * the fields in a fixed order. It then stores the contact through SyncDatabaseHelper, with "m"
 * when editing or "n" when adding, and returns the receiver under RECEIVER_PARAMS.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public abstract class BaseEditReceiverActivity extends RootActivity {
	/**
	 * Request code for the province/city/county picker; onActivityResult acts only on results
	 * carrying this code.
	 */
	public static final int SELECT_SSQ_RESULT = 0x4631;
	/**
	 * Extra key used twice: for the receiver handed in to edit, and for the saved receiver put in
	 * the result intent.
	 */
	public static final String RECEIVER_PARAMS = "receiver_params";

	@Override
	protected String getUserLogFlag() {
		return "Z";
	}

	/**
	 * Hides the keyboard, then checks name, phone presence, phone format and street, in that
	 * order, against the values the watchers have stored. Only the first failure shows a dialog,
	 * and its button refocuses the field at fault and toggles the keyboard back.
	 */
	protected View.OnClickListener completeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(receiverName.getWindowToken(), 0);
			if (Tools.isEmpty(receiver.getName())) {
				AlertDialog dlg = new AlertDialog.Builder(BaseEditReceiverActivity.this).create();
				dlg.setMessage("请填写联系人姓名");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						receiverName.requestFocus();
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else if (Tools.isEmpty(receiver.getPhonenum())) {
				AlertDialog dlg = new AlertDialog.Builder(BaseEditReceiverActivity.this).create();
				dlg.setMessage("请填写手机号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						receiverNumber.requestFocus();
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else if (Tools.isEmpty(receiver.getPhonenum()) || receiver.getPhonenum().length() != 11 || !isAllDigit(receiver.getPhonenum())
					|| receiver.getPhonenum().charAt(0) != '1') {
				AlertDialog dlg = new AlertDialog.Builder(BaseEditReceiverActivity.this).create();
				dlg.setMessage("请填写正确的手机号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						receiverNumber.requestFocus();
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else if (Tools.isEmpty(receiver.getAddother())) {
				AlertDialog dlg = new AlertDialog.Builder(BaseEditReceiverActivity.this).create();
				dlg.setMessage("请填写街道地址");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						receiverAddressOther.requestFocus();
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else {
				// The helper is opened before the mode branch. In edit mode, src (the untouched
				// original) and the edited receiver go to operatorReceiver with "m".
				SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(BaseEditReceiverActivity.this);
				syncDatabaseHelper.open();
				if (isEdit) {
					syncDatabaseHelper.operatorReceiver(src, receiver, "m");
					syncDatabaseHelper.close();
					Intent data = new Intent();
					data.putExtra(RECEIVER_PARAMS, receiver);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Duplicates are found with ArrayList.contains, so it depends on
					// Receiver.equals. A match keeps the screen open and writes nothing.
					ArrayList<Receiver> rs = syncDatabaseHelper.getReceiverList();
					if (rs.contains(receiver)) {
						AlertDialog dlg = new AlertDialog.Builder(BaseEditReceiverActivity.this).create();
						dlg.setMessage("新邮寄地址已存在，不能重复添加");
						dlg.setButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dlg.show();
					} else {
						syncDatabaseHelper.operatorReceiver(src, receiver, "n");
						syncDatabaseHelper.close();
						Intent data = new Intent();
						data.putExtra(RECEIVER_PARAMS, receiver);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}
	};
	/**
	 * True only when the launching intent carried a receiver under RECEIVER_PARAMS.
	 */
	protected boolean isEdit;
	// Original receiver when editing; mirrors the edits when adding a new one
	protected Receiver src;
	/**
	 * Working copy that every watcher and the picker result update; it is what the save step
	 * stores and returns.
	 */
	protected Receiver receiver;

	/**
	 * Remembers the trimmed text before each change, so only a real change can cut the input back
	 * to 14 characters.
	 */
	protected TextWatcher receiverNameTextWatcher = new TextWatcher() {
		private String old = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			old = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// All spaces are removed from the stored name, but the field itself is only rewritten
			// when it exceeds 14 characters. So "Li Ming" is stored as "LiMing" while the field
			// still shows the space.
			String input = s.toString().trim().replace(" ", "");
			if (!input.equals(old)) {
				if (input.length() > 14) {
					input = input.substring(0, 14);
					// setText re-enters this watcher. On that pass the text is already 14
					// characters, so no further rewrite happens.
					receiverName.setText(input);
					receiverName.setSelection(receiverName.getText().length());
				}
			}
			receiver.setName(input);
			// In add mode src has no separate original, so it tracks every edit.
			if (!isEdit) {
				src.setName(receiver.getName());
			}
		}
	};
	/**
	 * Keeps the field to a plausible mobile number while typing: a first character other than '1'
	 * clears the field, and longer input is cut to 11 characters.
	 */
	protected TextWatcher receiverNumberTextWatcher = new TextWatcher() {
		private String old = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			old = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString().trim();
			// Unchanged text skips the rewrite. This ends the loop started when the branches below
			// call setText and re-enter this watcher.
			if (input.equals(old)) {

			} else {
				if (input.length() > 0) {
					if (input.length() == 1 && input.charAt(0) != '1') {
						receiverNumber.setText("");
					} else {
						if (input.length() <= 11) {
							for (int i = 0; i < input.length(); i++) {
								char oldChar = input.charAt(i);
								if (!Character.isDigit(oldChar)) {
									// replace removes every occurrence of the first non-digit
									// character found, then stops. For example "13a4a" becomes
									// "134", but "1a-2" becomes only "1-2".
									input = input.replace(String.valueOf(oldChar), "");
									break;
								}
							}
							receiverNumber.setText(input);
							receiverNumber.setSelection(receiverNumber.getText().length());
						} else {
							// Cutting at 11 characters does not filter digits, so a non-digit
							// pasted within the first 11 characters stays until the format check
							// on completion.
							input = input.substring(0, 11);
							receiverNumber.setText(input);
							receiverNumber.setSelection(receiverNumber.getText().length());
						}
					}
				}
			}
			receiver.setPhonenum(input);
			if (!isEdit) {
				src.setPhonenum(receiver.getPhonenum());
			}
		}
	};
	protected EditText receiverName;
	protected EditText receiverNumber;
	protected Button receiverAddressSelect;
	protected EditText receiverAddressOther;
	/**
	 * Stores the trimmed street text with no length limit or filtering.
	 */
	protected TextWatcher receiverAddressOtherTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			receiver.setAddother(s.toString().trim());
			if (!isEdit) {
				src.setAddother(receiver.getAddother());
			}
		}
	};

	/**
	 * Returns false when Tools.isEmpty reports the input empty. Character.isDigit also accepts
	 * non-ASCII Unicode digits.
	 */
	private boolean isAllDigit(String input) {
		boolean result = false;
		if (!Tools.isEmpty(input)) {
			for (int i = 0; i < input.length(); i++) {
				if (!Character.isDigit(input.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null extra puts the screen in edit mode.
		receiver = getIntent().getParcelableExtra(RECEIVER_PARAMS);
		isEdit = receiver != null;
		if (receiver == null) {
			receiver = new Receiver();
		}
		// In edit mode src is rebuilt from the receiver's JSON, so later edits to receiver leave
		// it as the stored original. In add mode it starts empty and is kept in step by the
		// watchers.
		src = isEdit ? new Receiver(receiver.getJSONObject()) : new Receiver();
		setContentView(R.layout.plane_edit_receiver_activity);
		((TextView) findViewById(R.id.headertitle)).setText(isEdit ? "编辑邮寄地址" : "新增邮寄地址");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.complete)).setOnClickListener(completeClickListener);
		receiverName = (EditText) findViewById(R.id.receiver_name);
		receiverNumber = (EditText) findViewById(R.id.receiver_number);
		receiverAddressSelect = (Button) findViewById(R.id.address_select);
		receiverAddressOther = (EditText) findViewById(R.id.address_other);
		// Shows the region parts joined by "/", as in "A/B/C".
		receiverAddressSelect.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
		receiverName.addTextChangedListener(receiverNameTextWatcher);
		receiverNumber.addTextChangedListener(receiverNumberTextWatcher);
		receiverAddressOther.addTextChangedListener(receiverAddressOtherTextWatcher);
		receiverAddressSelect.setOnClickListener(receiverAddressSelectClickListener);
		// The watchers are already registered, so these setText calls run them and write the
		// values back into receiver; the name loses its spaces along the way.
		if (isEdit) {
			receiverName.setText(receiver.getName());
			receiverName.setSelection(receiverName.getText().length());
			receiverNumber.setText(receiver.getPhonenum());
			receiverNumber.setSelection(receiverNumber.getText().length());
			receiverAddressOther.setText(receiver.getAddother());
			receiverAddressOther.setSelection(receiverAddressOther.getText().length());
			receiverAddressSelect.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
		}
		// On recreation from saved state the screen closes rather than rebuilding its fields.
		if (savedInstanceState != null) {
			finish();
		}
	}

	/**
	 * Passes the current region parts so the picker gets them as its starting values; the reply
	 * arrives in onActivityResult.
	 */
	protected View.OnClickListener receiverAddressSelectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(BaseEditReceiverActivity.this, SelectSSQActivity.class);
			intent.putExtra("params_sheng", receiver.getAddsheng());
			intent.putExtra("params_shi", receiver.getAddshi());
			intent.putExtra("params_xian", receiver.getAddxian());
			startInputActivityForResult(intent, SELECT_SSQ_RESULT);
		}
	};

	/**
	 * This screen reacts to none of the query callbacks.
	 */
	@Override
	protected void onQueryStart(String queryAction) {
	}

	@Override
	protected void onQueryError(String queryAction) {
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
	}

	/**
	 * Missing or empty parts are stored as "", so the label never shows "null". For example, a
	 * province alone renders as "P//".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_SSQ_RESULT && resultCode == RESULT_OK) {
			if (data != null) {
				String sheng = data.getStringExtra("params_sheng");
				String shi = data.getStringExtra("params_shi");
				String xian = data.getStringExtra("params_xian");
				receiver.setAddsheng(Tools.isEmpty(sheng) ? "" : sheng);
				receiver.setAddshi(Tools.isEmpty(shi) ? "" : shi);
				receiver.setAddxian(Tools.isEmpty(xian) ? "" : xian);
				// Keeps src in step with the picked region when adding.
				if (!isEdit) {
					src.setAddsheng(receiver.getAddsheng());
					src.setAddshi(receiver.getAddshi());
					src.setAddxian(receiver.getAddxian());
				}
				receiverAddressSelect.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
			}
		}
	}
}
