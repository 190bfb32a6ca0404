/*
 * Collects and saves a flight passenger's details in an abstract screen that subclasses finish by
 * supplying isCommitOrder. onCreate reads an optional passenger from the intent, builds the form
 * and wires the listeners. Text watchers and a custom keypad copy the name and card number into
 * the shared passenger field as the user types. The complete button runs a chain of checks, ending
 * in checkPassengerAge. It then starts the "namescheck" query, and the query callbacks save the
 * passenger to SyncDatabaseHelper and return it to the caller.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.model.IdentityCardHelper;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.CheckPassengerNameResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.CustomInputMethodView;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.SclEditText;

import java.util.ArrayList;

public abstract class BaseEditPassengerActivity extends RootActivity {
	/**
	 * Intent key used twice: to receive a passenger to edit in onCreate and to return the saved
	 * passenger in onQueryEnd.
	 */
	public static final String PASSENGER_PARAMS = "passenger_params";
	public static final String FLIGHT_DEPART_TIME_PARAMS = "flight_depart_time_params";
	/**
	 * Request codes for the card-type and passenger-type selector screens, matched again in
	 * onActivityResult.
	 */
	public static final int SELECT_CARD_TYPE_RESULT = 40868;
	public static final int SELECT_TYPE_RESULT = 40869;
	/**
	 * Shared model that every watcher, listener and check reads or writes; never null after
	 * onCreate.
	 */
	protected Passenger passenger;
	protected boolean isEdit;
	/**
	 * Last applied card type, compared in onActivityResult so the number is cleared only when the
	 * type really changes.
	 */
	protected int oldCardType = 0;
	protected boolean isCommitOrder;
	protected String flightDepartDate;
	protected Button selectType;
	protected Button selectCardType;
	protected EditText passengerName;
	protected SclEditText passengerCardNumber;
	protected View selectBirthdayRoot;
	protected Button selectBirthday;
	protected CustomInputMethodView customInputMethodView;
	protected LoadDialog loadDialog;
	protected OnClickListener nameTipClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseEditPassengerActivity.this,
					EditPassengerNameTipActivity.class);
			startInputActivity(intent);
		}
	};
	protected OnClickListener numberDeleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			passengerCardNumber.setText("");
		}
	};
	/**
	 * Validation chain: the first failing check shows its own dialog and stops the chain, so the
	 * user fixes one problem at a time.
	 */
	protected OnClickListener completeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideCustomInputMethodUseAnim();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passengerName.getWindowToken(), 0);
			// Computed for every card type, but only the type 0 branches below read it.
			boolean isValidate = new IdentityCardHelper()
					.isValidate18Idcard(passenger.getCardnum());
			if (Tools.isEmpty(passenger.getName())) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请填写乘机人姓名");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						passengerName.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			} else if (Tools.isEmpty(passenger.getCardnum())) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				String cardName = passenger.getCardtypeString();
				// For the generic card type, the message names the document in general rather than
				// repeating the type label.
				if ("其它".equals(cardName)) {
					cardName = "证件";
				}
				dlg.setMessage("请填写" + cardName + "号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cardNumberFocusShowInputMethod();
					}
				});
				dlg.show();
			} else if (passenger.getCardtype() == 0
					&& !isValidate) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请填写正确的18位身份证号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cardNumberFocusShowInputMethod();
					}
				});
				dlg.show();
			} else if (passenger.getCardtype() != 0
					&& !checkOtherCardNumber(passenger.getCardnum())) {
				// checkOtherCardNumber has already shown its own error dialog
			} else if (passenger.getCardtype() == 0
					&& Tools.isEmpty(passenger.getBirthday())) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请填写正确的18位身份证号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cardNumberFocusShowInputMethod();
					}
				});
				dlg.show();
			} else if (passenger.getCardtype() != 0
					&& Tools.isEmpty(passenger.getBirthday())) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请选择生日");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showSelectBirthdayDialog();
					}
				});
				dlg.show();
			} else if (checkPassengerAge()) {
				if (isEdit) {
					// An edited passenger skips the duplicate check, because it would always match
					// its own stored copy.
					startQuery("namescheck", "name=?",
							new String[] { passenger.getName() });
				} else {
					SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(
							BaseEditPassengerActivity.this);
					syncDatabaseHelper.open();
					// Duplicate detection relies on Passenger's equals through ArrayList.contains.
					ArrayList<Passenger> ps = syncDatabaseHelper
							.getPassengerList(false);
					if (ps.contains(passenger)) {
						AlertDialog dlg = new AlertDialog.Builder(
								BaseEditPassengerActivity.this).create();
						dlg.setMessage("乘机人已存在，不能重复添加");
						dlg.setButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
						dlg.show();
					} else {
						startQuery("namescheck", "name=?",
								new String[] { passenger.getName() });
					}
					// The helper is closed on both the duplicate and the query branch, since both
					// fall through to this line.
					syncDatabaseHelper.close();
				}
			}
		}
	};
	protected OnClickListener selectTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseEditPassengerActivity.this,
					EditPassengerSelectTypeActivity.class);
			// The current value is sent under "selected_type", and the selector returns its choice
			// under the same key.
			intent.putExtra("selected_type",
					passenger.getType());
			startInputActivityForResult(intent,
					BaseEditPassengerActivity.SELECT_TYPE_RESULT);
		}
	};
	protected OnClickListener selectCardTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseEditPassengerActivity.this,
					EditPassengerSelectCardTypeActivity.class);
			intent.putExtra("selected_type",
					passenger.getCardtype());
			startInputActivityForResult(intent,
					BaseEditPassengerActivity.SELECT_CARD_TYPE_RESULT);
		}
	};
	protected OnClickListener selectBirthdayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showSelectBirthdayDialog();
		}
	};
	/**
	 * Guards the date picker callback: reset each time the dialog opens and set on the first
	 * onDateSet, so later callbacks from the same dialog are ignored.
	 */
	private boolean checkedPassengerAge = false;

	protected abstract boolean isCommitOrder();

	@Override
	protected String getUserLogFlag() {
		return "T";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once because checkPassengerAge reads it on every age check.
		isCommitOrder = isCommitOrder();
		passenger = getIntent().getParcelableExtra(PASSENGER_PARAMS);
		// A passenger in the intent means edit mode; without one a blank Passenger is created and
		// later inserted rather than updated.
		isEdit = (passenger != null);
		if (passenger == null) {
			passenger = new Passenger();
		}
		flightDepartDate = getIntent().getStringExtra(
				FLIGHT_DEPART_TIME_PARAMS);
		// With no departure date supplied, "1900-1-1" is used as the reference date for
		// getAge(String).
		flightDepartDate = Tools.isEmpty(flightDepartDate) ? "1900-1-1"
				: flightDepartDate;
		// New passengers take the name of the first stored account as their owner.
		if (!isEdit) {
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(this);
			syncDatabaseHelper.open();
			Account account = syncDatabaseHelper.getFirstAccount();
			syncDatabaseHelper.close();
			passenger.setOwner(account.getUname());
		}
		oldCardType = passenger.getCardtype();
		setContentView(R.layout.plane_edit_passenger_activity);
		((TextView) findViewById(R.id.headertitle))
				.setText(isEdit ? "编辑乘机人" : "新增乘机人");
		((Button) findViewById(R.id.back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((Button) findViewById(R.id.name_help))
				.setOnClickListener(nameTipClickListener);
		((Button) findViewById(R.id.number_delete))
				.setOnClickListener(numberDeleteClickListener);
		((Button) findViewById(R.id.complete))
				.setOnClickListener(completeClickListener);
		selectType = (Button) findViewById(R.id.passenger_type);
		selectCardType = (Button) findViewById(R.id.passenger_card_type);
		selectType.setOnClickListener(selectTypeClickListener);
		selectCardType.setOnClickListener(selectCardTypeClickListener);
		passengerName = (EditText) findViewById(R.id.passenger_name);
		passengerCardNumber = (SclEditText) findViewById(R.id.passenger_card_number);
		passengerName.addTextChangedListener(passengerNameTextWatcher);
		passengerCardNumber.addTextChangedListener(passengerCarNumberTextWatcher);
		passengerName.requestFocus();
		passengerCardNumber.setShowCustomInputMethod(showCustomInputMethod);
		passengerCardNumber.setHideCustomInputMethod(hideCustomInputMethod);
		customInputMethodView = (CustomInputMethodView) findViewById(R.id.custom_input_method);
		customInputMethodView.setInputListener(customInputMethodListener);
		customInputMethodView.setVisibility(View.INVISIBLE);
		selectBirthdayRoot = findViewById(R.id.passenger_birthday_root);
		selectBirthday = (Button) findViewById(R.id.passenger_birthday);
		selectBirthday.setOnClickListener(selectBirthdayClickListener);
		// Must run after every view lookup above, because it touches selectType,
		// passengerCardNumber, selectBirthdayRoot and the delete button.
		updateShowWithType();
		// Setting the text fires the watchers, which copy the values back into passenger and, for
		// an 18-character type 0 number, re-derive the birthday.
		if (isEdit) {
			passengerName.setText(passenger.getName());
			passengerName.setSelection(passengerName.getText().length());
			selectType.setText(passenger.getTypeString());
			selectCardType.setText(passenger.getCardtypeString());
			passengerCardNumber.setText(passenger.getCardnum());
			passengerCardNumber.setSelection(passengerCardNumber.getText().length());
			selectBirthday.setText(passenger.getBirthday());
		}
		// When the activity is recreated from saved state, it builds its views and then closes at
		// once.
		if (savedInstanceState != null) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes the custom keypad if it is showing; only a second press reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& customInputMethodView.getVisibility() == View.VISIBLE) {
			hideCustomInputMethodUseAnim();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_TYPE_RESULT && resultCode == RESULT_OK
				&& data != null) {
			// A missing extra falls back to type 0.
			int type = data.getIntExtra(
					"selected_type", 0);
			passenger.setType(type);
			updateShowWithType();
			cardNumberFocusShowInputMethod();
		} else if (requestCode == SELECT_CARD_TYPE_RESULT
				&& resultCode == RESULT_OK && data != null) {
			int type = data.getIntExtra(
					"selected_type", 0);
			passenger.setCardtype(type);
			// The number is cleared only on a real type change, because type 0 and other types
			// follow different input rules.
			if (oldCardType != passenger.getCardtype()) {
				passengerCardNumber.setText("");
			}
			oldCardType = passenger.getCardtype();
			updateShowWithType();
			cardNumberFocusShowInputMethod();
		}
	}

	/**
	 * Card type 0 uses the custom keypad and hides the birthday row, since the birthday is read
	 * from the number. Other types hide the keypad and show the birthday picker.
	 */
	protected void updateShowWithType() {
		selectType.setText(passenger.getTypeString());
		selectCardType.setText(passenger.getCardtypeString());
		passengerCardNumber
				.setUseCustomInputMethod(passenger.getCardtype() == 0);
		if (passenger.getCardtype() != 0) {
			hideCustomInputMethodUseAnim();
		}
		selectBirthdayRoot
				.setVisibility(passenger.getCardtype() == 0 ? View.GONE
						: View.VISIBLE);
		((Button) findViewById(R.id.number_delete))
				.setVisibility(Tools.isEmpty(passenger.getCardnum()) ? View.INVISIBLE
						: View.VISIBLE);
	}

	/**
	 * Moves focus to the card number and opens the input that fits the type: the animated keypad
	 * for type 0, the system soft keyboard otherwise.
	 */
	protected void cardNumberFocusShowInputMethod() {
		passengerCardNumber.requestFocus();
		if (passenger.getCardtype() == 0) {
			showCustomInputMethodUseAnim();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void showSelectBirthdayDialog() {
		int y = 1986;
		int m = 4;
		int d = 1;
		// A stored "1990-03-15" splits into year 1990, zero-based month 2 and day 15. An empty
		// birthday splits into one part, so the defaults stay.
		String[] ds = passenger.getBirthday().split("-");
		if (ds.length == 3) {
			y = Tools.stringToInteger(ds[0]);
			m = Tools.stringToInteger(ds[1]) - 1;
			d = Tools.stringToInteger(ds[2]);
		}
		checkedPassengerAge = false;
		DatePickerDialog dlg = new DatePickerDialog(

		BaseEditPassengerActivity.this,

		new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (!checkedPassengerAge) {
							checkedPassengerAge = true;
							// Picker months are zero-based, hence the +1. The result is unpadded,
							// for example "1990-3-5".
							passenger.setBirthday(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
							updatePassengerBirthday();
						}
					}
				}, y, m, d);
		dlg.show();
	}

	protected void updatePassengerBirthday() {
		this.selectBirthday.setText(passenger.getBirthday());
		checkPassengerAge();
	}

	/**
	 * Returns false and shows a dialog for a negative age, an age under 2, an adult aged 12 or
	 * under, or a child over 12. When committing an order, age is measured at the flight date
	 * instead of using getAge().
	 */
	protected boolean checkPassengerAge() {
		boolean isValid = true;
		String name = passenger.getName();
		int age = isCommitOrder ? passenger.getAge(flightDepartDate)
				: passenger.getAge();
		// A negative age means the birthday could not be used. For type 0 the user is sent back to
		// the number, because the birthday comes from it.
		if (age < 0) {
			isValid = false;
			if (passenger.getCardtype() == 0) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请填写正确的18位身份证号码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cardNumberFocusShowInputMethod();
					}
				});
				dlg.show();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage("请输入正确的生日");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
		} else if (age >= 0 && age < 2) {
			isValid = false;
			AlertDialog dlg = new AlertDialog.Builder(
					BaseEditPassengerActivity.this).create();
			dlg.setMessage(isCommitOrder ? name
					+ "的年龄小于2周岁，示例手机客户端不支持婴儿票购买"
					: "示例手机客户端不支持婴儿票购买");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} else if ((passenger.isAdult() && age <= 12)
				|| (passenger.isChild() && age > 12)) {
			isValid = false;
			AlertDialog dlg = new AlertDialog.Builder(
					BaseEditPassengerActivity.this).create();
			if (passenger.isAdult() && age <= 12) {
				// During order commit the message includes the passenger's name; elsewhere a
				// general message is used.
				dlg.setMessage(isCommitOrder ? name
						+ "的年龄在12周岁以下，请您为他购买儿童票"
						: "为避免给您乘机带来麻烦，12周岁以下请您购买儿童票");
			} else if (passenger.isChild() && age > 12) {
				dlg.setMessage(isCommitOrder ? name
						+ "的年龄大于12周岁，请您为他购买成人票"
						: "为避免给您乘机带来麻烦，大于12周岁乘客请您购买成人票");
			}
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
		return isValid;
	}

	/**
	 * Handed to passengerCardNumber in onCreate, which runs them to show or hide the custom
	 * keypad.
	 */
	protected Runnable showCustomInputMethod = new Runnable() {
		public void run() {
			showCustomInputMethodUseAnim();
		}
	};
	protected Runnable hideCustomInputMethod = new Runnable() {
		public void run() {
			hideCustomInputMethodUseAnim();
		}
	};

	/**
	 * The view becomes VISIBLE only when the show animation ends, so it stays INVISIBLE while
	 * sliding in. clearAnimation first stops any running show or hide.
	 */
	protected void showCustomInputMethodUseAnim() {
		customInputMethodView.clearAnimation();
		if (customInputMethodView.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.plane_show_custom_input_method);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					customInputMethodView.setVisibility(View.VISIBLE);
				}
			});
			customInputMethodView.startAnimation(anim);
		}
	}

	protected void hideCustomInputMethodUseAnim() {
		customInputMethodView.clearAnimation();
		// Hiding sets INVISIBLE as the animation starts. The visibility check keeps a repeated
		// hide from replaying the animation on an already hidden keypad.
		if (customInputMethodView.getVisibility() != View.INVISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.plane_hide_custom_input_method);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					customInputMethodView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			customInputMethodView.startAnimation(anim);
		}
	}

	protected CustomInputMethodView.InputListener customInputMethodListener = new CustomInputMethodView.InputListener() {
		@Override
		public void onInputed(String content) {
			if (!Tools.isEmpty(content)) {
				// "<" acts as backspace and is the only key accepted once 18 characters are
				// entered.
				if ("<".equals(content)) {
					passengerCardNumber.removeLastText();
				} else if (passenger.getCardtype() == 0
						&& passenger.getCardnum().length() < 18) {
					String num = passenger.getCardnum() + content;
					// The 18th character is checked against the whole number before it is
					// appended. For example, 17 digits plus "X" are validated as one 18-character
					// string, and an invalid result is refused with a toast, leaving 17
					// characters.
					if (num.length() == 18) {
						boolean isValidate = new IdentityCardHelper()
								.isValidate18Idcard(num);
						if (isValidate) {
							passengerCardNumber.appendText(content);
						} else {
							Toast.makeText(BaseEditPassengerActivity.this,
									"请输入正确的18位身份证号码", Toast.LENGTH_SHORT).show();
						}
					} else {
						passengerCardNumber.appendText(content);
					}
				}
			}
		}
	};
	protected TextWatcher passengerNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every space is removed, not only the ends, so " Li Lei " becomes "LiLei".
			String name = s.toString().trim().replace(" ", "");
			passenger.setName(name);
		}
	};
	protected TextWatcher passengerCarNumberTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString().trim();
			if (passenger.getCardtype() == 0) {
				// For type 0, text longer than 18 characters returns early, so passenger keeps its
				// previous number.
				if (input.length() > 18) {
					return;
				}
				// The X key appears once 17 characters are entered, so it is offered only for the
				// final position.
				customInputMethodView.setShowX(input.length() > 16);
				if (input.length() == 18) {
					// birth date is encoded in digits 7-14 of the ID number
					String y = input.substring(6, 10);
					String m = input.substring(10, 12);
					String d = input.substring(12, 14);
					passenger.setBirthday(y + "-" + m + "-" + d);
					updatePassengerBirthday();
				}
			} else {
				// Other types are checked on every change, so each invalid keystroke shows a
				// dialog, but the text is still stored below.
				checkOtherCardNumber(input);
			}
			passenger.setCardnum(input);
			((Button) findViewById(R.id.number_delete)).setVisibility(Tools
					.isEmpty(passenger.getCardnum()) ? View.INVISIBLE
					: View.VISIBLE);
		}
	};

	/**
	 * Returns true for type 0 and for empty input. For other types it rejects numbers longer than
	 * 20 characters, or containing anything other than ASCII letters and digits, and shows a
	 * dialog before returning false.
	 */
	private boolean checkOtherCardNumber(String input) {
		if (passenger.getCardtype() != 0) {
			if (input.length() > 20) {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage(passenger.getCardtypeString() + "号码长度不得大于20");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
				return false;
			} else {
				for (int i = 0; i < input.length(); i++) {
					char c = input.charAt(i);
					if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
							|| Character.isDigit(c)) {
						continue;
					} else {
						AlertDialog dlg = new AlertDialog.Builder(
								BaseEditPassengerActivity.this).create();
						dlg.setMessage(passenger.getCardtypeString()
								+ "号码只能是字母和数字");
						dlg.setButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						dlg.show();
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onQueryStart(String queryAction) {
		// The loading dialog's cancel action cancels the same query, so dismissing it stops the
		// name check.
		if ("namescheck".equals(queryAction)) {
			loadDialog = new LoadDialog(BaseEditPassengerActivity.this,
					"正在验证乘机人姓名", new Runnable() {
						@Override
						public void run() {
							cancelQuery("namescheck");
						}
					});
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		// On error only the loading dialog is closed; the form stays open for another attempt.
		if ("namescheck".equals(queryAction)) {
			if (loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("namescheck".equals(queryAction)) {
			CheckPassengerNameResult cpnresult = new CheckPassengerNameResult(
					result);
			// "10000" is the only API code treated as success; any other code shows the message
			// returned by the server.
			if ("10000".equals(cpnresult.getApiCode())) {
				SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(
						BaseEditPassengerActivity.this);
				syncDatabaseHelper.open();
				if (isEdit) {
					// An edited record keeps the sync flag "n" if it already has it; otherwise it
					// is marked "m". New records are inserted with "n".
					if (!passenger.getSyncflag().equals("n")) {
						passenger.setSyncflag("m");
					}
					syncDatabaseHelper.updateJSONBean(passenger);
				} else {
					passenger.setSyncflag("n");
					syncDatabaseHelper.insertJSONBean(passenger);
				}
				syncDatabaseHelper.close();
				Intent data = new Intent();
				data.putExtra(PASSENGER_PARAMS, passenger);
				// The caller receives the saved passenger under PASSENGER_PARAMS.
				setResult(RESULT_OK, data);
				finish();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(
						BaseEditPassengerActivity.this).create();
				dlg.setMessage(cpnresult.getMessage());
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						passengerName.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dlg.show();
			}
			// Runs after both success and failure, so the loading dialog is always closed once the
			// query ends.
			if (loadDialog != null) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}
}
