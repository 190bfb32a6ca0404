/*
 * Lets the user add a contact or edit an existing one, then saves it through SyncDatabaseHelper
 * and returns it to the caller. A Contacts passed in the intent puts the screen in edit mode;
 * without one, a new contact owned by the first stored account is created. Two text watchers clean
 * each field as the user types and copy the result into the contacts object. On completion, the
 * listener checks that object, writes it, and finishes with the contact as the result extra.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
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
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 添加或编辑联系人
 */
public abstract class BaseEditContactsActivity extends RootActivity {

	/**
	 * 联系人参数
	 */
	public static final String CONTACTS_PARAMS = "contacts_params";

	/**
	 * Holds the contact being built. The text watchers keep its name and number in step with the
	 * fields, and the complete listener saves and returns it.
	 */
	protected Contacts contacts;
	protected EditText contactsName;
	protected EditText contactsNumber;

	/**
	 * Phone number when the screen opened (null when adding). On save it decides between updating
	 * the row and inserting a new one.
	 */
	private String oldNumber;
	protected boolean isEdit;

	/**
	 * Checks run in this order: name present, number present, number valid. Each failure shows a
	 * dialog that refocuses the faulty field and reopens the keyboard. Only a valid number reaches
	 * the database.
	 */
	protected View.OnClickListener completeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) BaseEditContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contactsName.getWindowToken(), 0);
			if (Tools.isEmpty(contacts.getName())) {
				AlertDialog dlg = new AlertDialog.Builder(BaseEditContactsActivity.this).create();
				dlg.setMessage("请填写联系人姓名");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						contactsName.requestFocus();
						InputMethodManager imm = (InputMethodManager) BaseEditContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else {
				if (Tools.isEmpty(contacts.getPhonenum())) {
					AlertDialog dlg = new AlertDialog.Builder(BaseEditContactsActivity.this).create();
					dlg.setMessage("请填写手机号码");
					dlg.setButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							contactsNumber.requestFocus();
							InputMethodManager imm = (InputMethodManager) BaseEditContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
					dlg.show();
				} else {
					if (!Tools.isEmpty(contacts.getPhonenum())) {
						// A valid number is exactly 11 digits starting with '1', e.g.
						// "12345678901"; "2345678901" (10 digits) or "1234567890a" fails.
						if (contacts.getPhonenum().length() == 11 && Tools.isAllDigit(contacts.getPhonenum()) && contacts.getPhonenum().charAt(0) == '1') {
							SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(BaseEditContactsActivity.this);
							syncDatabaseHelper.open();
							// If the number is unchanged the existing row is updated. If it
							// changed, the contact gets a fresh cid and is inserted as a new row;
							// no row is deleted here.
							if (isEdit) {
								boolean needInsertNewContacts = false;
								if (!contacts.getPhonenum().equals(oldNumber)) {
									// 手机号码修改了
									needInsertNewContacts = true;
								}
								if (needInsertNewContacts) {
									// 手机号码修改了，插入新的联系人
									contacts.setCid(UUID.randomUUID().toString());
									contacts.setSyncflag("n");
									syncDatabaseHelper.insertJSONBean(contacts);
								} else {
									// 手机号码未修改，更新联系人
									if (!contacts.getSyncflag().equals("n")) {
										// 本地联系人的syncflag不是"n"时，标记为已修改
										contacts.setSyncflag("m");
									}
									syncDatabaseHelper.updateJSONBean(contacts);
								}
								syncDatabaseHelper.close();
								// Sends the saved contact back under CONTACTS_PARAMS so the caller
								// can refresh without re-reading the database.
								Intent data = new Intent();
								data.putExtra(CONTACTS_PARAMS, contacts);
								setResult(RESULT_OK, data);
								finish();
							} else {
								// The duplicate test uses List.contains, so it follows however
								// Contacts defines equals. On a match the screen stays open and
								// nothing is written.
								ArrayList<Contacts> cs = syncDatabaseHelper.getContactsList(false);
								if (cs.contains(contacts)) {
									syncDatabaseHelper.close();
									AlertDialog dlg = new AlertDialog.Builder(BaseEditContactsActivity.this).create();
									dlg.setMessage("联系人已存在，不能重复添加");
									dlg.setButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									dlg.show();
								} else {
									// New contacts are flagged "n", the same flag given to a
									// re-inserted edited contact.
									contacts.setSyncflag("n");
									syncDatabaseHelper.insertJSONBean(contacts);
									syncDatabaseHelper.close();
									Intent data = new Intent();
									data.putExtra(CONTACTS_PARAMS, contacts);
									setResult(RESULT_OK, data);
									finish();
								}
							}
						} else {
							AlertDialog dlg = new AlertDialog.Builder(BaseEditContactsActivity.this).create();
							dlg.setMessage("请填写正确的手机号码");
							dlg.setButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									contactsNumber.requestFocus();
									InputMethodManager imm = (InputMethodManager) BaseEditContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							});
							dlg.show();
						}
					}
				}
			}
		}

	};

	/**
	 * These query callbacks are required by RootActivity but do nothing on this screen.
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

	@Override
	protected String getUserLogFlag() {
		return "W";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra means add mode; an empty Contacts is created so later code never sees
		// null.
		contacts = (Contacts) getIntent().getParcelableExtra(CONTACTS_PARAMS);
		isEdit = contacts != null;
		if (contacts == null) {
			contacts = new Contacts();
		}
		oldNumber = contacts.getPhonenum();
		if (!isEdit) {
			// Only new contacts get an owner, taken from the first account in the database. Edited
			// contacts keep the owner they arrived with.
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(BaseEditContactsActivity.this);
			syncDatabaseHelper.open();
			Account account = syncDatabaseHelper.getFirstAccount();
			syncDatabaseHelper.close();
			contacts.setOwner(account.getUname());
		}
		this.setContentView(R.layout.plane_edit_contacts_activity);
		TextView headerTitle = (TextView) this.findViewById(R.id.headertitle);
		headerTitle.setText(isEdit ? "编辑联系人" : "新增联系人");
		Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button completeBtn = (Button) this.findViewById(R.id.complete);
		completeBtn.setOnClickListener(completeClickListener);

		contactsName = (EditText) this.findViewById(R.id.contacts_name);
		contactsNumber = (EditText) this.findViewById(R.id.contacts_number);

		contactsName.addTextChangedListener(contactsNameTextWatcher);
		contactsNumber.addTextChangedListener(contactsNumberTextWatcher);
		// Setting the text fires the watchers, which clean the stored values and write them back
		// into contacts.
		if (isEdit) {
			contactsName.setText(contacts.getName());
			contactsName.setSelection(contactsName.getText().length());
			contactsNumber.setText(contacts.getPhonenum());
			contactsNumber.setSelection(contactsNumber.getText().length());
		}
		// When the activity is recreated from saved state it closes right away instead of
		// restoring the form.
		if (savedInstanceState != null) {
			finish();
		}
	}

	protected TextWatcher contactsNameTextWatcher = new TextWatcher() {

		// Trimmed text from just before the change; afterTextChanged compares against it.
		private String old;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			old = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Inner spaces are dropped as well as outer ones, so "a b c" becomes "abc".
			String input = s.toString().trim().replace(" ", "");
			// setText below runs this watcher again. Once the text matches the snapshot the
			// comparison fails, so the recursion stops.
			if (!input.equals(old)) {
				// Names are capped at 14 characters before Tools.checkContactsName processes them.
				if (input.length() > 14) {
					input = input.substring(0, 14);
					contactsName.setText(input);
					contactsName.setSelection(contactsName.getText().length());
				}
				input = Tools.checkContactsName(input);
				contactsName.setText(input);
				contactsName.setSelection(contactsName.getText().length());
			}
			// Runs on every change, even when the text was not rewritten.
			contacts.setName(input);
		}
	};

	protected TextWatcher contactsNumberTextWatcher = new TextWatcher() {

		private String old;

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
			// As with the name field, each setText re-enters this watcher, and it stops once the
			// text no longer changes.
			if (!input.equals(old)) {
				if (input.length() > 0) {
					// The first character typed must be '1'; anything else clears the field.
					if (input.length() == 1 && input.charAt(0) != '1') {
						contactsNumber.setText("");
					} else {
						// Input beyond 11 characters is cut back, e.g. "123456789012" becomes
						// "12345678901".
						if (input.length() > 11) {
							input = input.substring(0, 11);
							contactsNumber.setText(input);
							contactsNumber.setSelection(contactsNumber.getText().length());
						} else {
							// Only the first non-digit character found is removed, along with
							// every other occurrence of that same character.
							for (int i = 0; i < input.length(); i++) {
								char oldChar = input.charAt(i);
								if (!Character.isDigit(oldChar)) {
									String newChar = ""; // 表示删除该字符
									input = input.replace(String.valueOf(oldChar), newChar);
									break;
								}
							}
							// Because setText re-runs this watcher, each pass strips another
							// non-digit character from the field until only digits remain.
							contactsNumber.setText(input);
							contactsNumber.setSelection(contactsNumber.getText().length());
						}
					}
				}
			}
			contacts.setPhonenum(input);
		}
	};
}
