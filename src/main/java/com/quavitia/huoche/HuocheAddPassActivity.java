/*
 * Collects a train passenger's name, ID type and ID number, either for a new passenger or to edit
 * one passed in, and submits it through HuochePassengerOperationModel. onCreate reads the extras
 * and fills the form. The type button opens HuocheSelectTypeActivity, and its result replaces the
 * held passenger. addPass validates the form, checks it against the passed-in list and calls the
 * model with "add" or "edit". onQueryStart and onQueryCompleled react only to the model's
 * operation action: they show a loading dialog, and on code "10000" they return the model's
 * passenger to the caller.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuochePassengerOperationModel;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.IdentityCardHelper;
import com.quavitia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuocheAddPassActivity extends KxUMActivity implements
		View.OnClickListener {
	/**
	 * Matched in onActivityResult to pick up the type chosen in HuocheSelectTypeActivity.
	 */
	private static final int REQUESTCODE_SELECTTYPE = 100120;
	private Button mReturnButton;
	private Button mAddButton;
	private EditText mNameET;
	private Button mTypeButton;
	private EditText mNumET;

	/**
	 * Passenger the form edits. It is replaced as a whole by the type picker's result, and by the
	 * model's passenger on success.
	 */
	private HuochePassenger mPassenger;
	private HuochePassengerOperationModel model;
	/**
	 * Read from the IS_EDIT_PASS extra. It picks the "edit" or "add" operation and the failure
	 * messages.
	 */
	private boolean isEditPass;

	public static final String HUOCHE_PASSENGER = "huoche_passenger";
	public static final String IS_EDIT_PASS = "is_edit_pass";
	/**
	 * Passengers the caller already holds, used only for the duplicate check in addPass. It may be
	 * null.
	 */
	private ArrayList<HuochePassenger> passList;

	@Override
	protected KxActModel onCreateActModel() {
		return new HuochePassengerOperationModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_add_passenger);
		List<Activity> list = Tools.getListActivity();
		if(list != null){list.add(this);}
		passList = this.getIntent().getParcelableArrayListExtra("huoche_pass_list");
		mPassenger = (HuochePassenger) this.getIntent().getParcelableExtra(
				"huoche_passenger");
		isEditPass = getIntent().getBooleanExtra(IS_EDIT_PASS, false);
		// Only edit mode keeps the passenger from the intent. Add mode starts from a blank
		// HuochePassenger, so the form begins empty.
		if (isEditPass) {
			TextView textView = (TextView) findViewById(android.support.v4.R.id.title);
			textView.setText("编辑乘客");
		} else {
			mPassenger = new HuochePassenger();
		}
		findView();
		model = (HuochePassengerOperationModel) getActModel();
	}

	private void findView() {
		mReturnButton = (Button) findViewById(R.id.cancel_add);
		mAddButton = (Button) findViewById(R.id.insure_add);
		mNameET = (EditText) findViewById(R.id.passenger_name);
		mTypeButton = (Button) findViewById(R.id.passenger_type_button);
		mNumET = (EditText) findViewById(R.id.passenger_num);

		mReturnButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mTypeButton.setOnClickListener(this);

		// Only non-empty fields are prefilled, and the cursor moves to the end of a prefilled
		// name.
		if (!Tools.isEmpty(mPassenger.getName())) {
			mNameET.setText(mPassenger.getName());
			setFouceLast(mNameET.getText());
		}
		if (!Tools.isEmpty(mPassenger.getNumber())) {
			mNumET.setText(mPassenger.getNumber());
		}
		// The type button always shows the passenger's current card type, even for a blank
		// passenger.
		mTypeButton.setText(mPassenger.getCardtypeString());
	}

	/**
	 * 将光标设置到最后
	 * 
	 * @param cs
	 */
	private void setFouceLast(CharSequence cs) {
		// Selection can only be set on a Spannable. Any other CharSequence is left untouched.
		if (cs instanceof Spannable) {
			Spannable spanText = (Spannable) cs;
			Selection.setSelection(spanText, cs.length());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUESTCODE_SELECTTYPE:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// The picker returns a whole passenger object that replaces mPassenger. The number
				// field is then cleared so the number is re-entered for the new type.
				mPassenger = (HuochePassenger) intent
						.getParcelableExtra("select_type");
				mTypeButton.setText(mPassenger.getCardtypeString());
				mNumET.setText("");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_add:
			finish();
			break;
		case R.id.insure_add:
			addPass();
			break;
		case R.id.passenger_type_button:
			// Sends the current passenger so the picker starts from it.
			Intent intent = new Intent(this, HuocheSelectTypeActivity.class);
			intent.putExtra("huoche_passenger", mPassenger);
			startActivityForResult(intent, REQUESTCODE_SELECTTYPE);
			break;
		}
	}

	/**
	 * Checks run in order: name, then number, then duplicates. The first failure shows a toast and
	 * returns without calling the model. Each field is written into mPassenger as soon as its
	 * check passes, so a later failure leaves earlier fields already set.
	 */
	private void addPass() {
		String name = null;
		name = mNameET.getText().toString();
		if (Tools.isEmpty(name)) {
			Toast.makeText(HuocheAddPassActivity.this, "请输入乘车人姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// A name is refused when Tools reports it too long or reports it contains a letter or a
		// digit.
		if (!Tools.isEmpty(name)&& (Tools.isStrTooLong(name) || Tools.isHasLetter(name)|| Tools.isHasDigit(name))) {
			Toast.makeText(HuocheAddPassActivity.this, "请输入正确的乘客姓名", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mPassenger.setName(name);
		}
		if (Tools.isEmpty(mNumET.getText().toString())) {
			Toast.makeText(HuocheAddPassActivity.this, "请输入有效证件号", Toast.LENGTH_SHORT).show();
			return;
		} else if ((!Tools.isEmpty(mNumET.getText().toString()))
				&& (mPassenger.getCardType() == 1)
				&& ((mNumET.getText().toString().length() != 18) || (!new IdentityCardHelper()
						.isValidate18Idcard(mNumET.getText().toString())))) {
			Toast.makeText(HuocheAddPassActivity.this, "请输入正确的18位身份证号", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mPassenger.setNumber(mNumET.getText().toString());
		}
		//[检查乘客重复(证件类型+证件号码)]
		if(passList!=null&&passList.size()>0){
			for(int i=0;i<passList.size();i++){
				if((passList.get(i).getCardType()==mPassenger.getCardType())&&(passList.get(i).getNumber().equals(mPassenger.getNumber()))){
					Toast.makeText(HuocheAddPassActivity.this, "请不要重复添加乘客信息", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// The request's outcome arrives later in onQueryCompleled.
		if (model != null) {
			if (isEditPass) {
				model.operationPassenger("edit", mPassenger);
			} else {
				model.operationPassenger("add", mPassenger);
			}
		}
	}

	@Override
	public void onQueryCompleled(QueryResult result) {
		super.onQueryCompleled(result);
		// Other actions are left to the superclass alone.
		if ("HuochePassengerOperationModel.HttpHuocheOperation_QueryAction"
				.equals(result.getQuery().getAction())) {
			hideLoadDialog();
			if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10000")) {
				if (model != null) {
					HuochePassenger mHuochePassenger = model
							.getHuochePassenger();
					if (mHuochePassenger != null) {
						mPassenger = mHuochePassenger;
						Intent intent = new Intent();
						intent.putExtra("huoche_passenger", mPassenger);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			} else if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10006")) {
				String msg = "";
				Object mObject = result.getObjectWithJsonKey("data");
				if (mObject != null && mObject instanceof JSONObject) {
					msg = ((JSONObject) mObject).optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					if (isEditPass) {
						msg = "编辑乘客失败！";
					} else {
						msg = "添加乘客失败";
					}
				}
				showDislog(msg);
			} else {
				if (isEditPass) {
					Toast.makeText(HuocheAddPassActivity.this, "编辑乘客失败！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HuocheAddPassActivity.this, "添加乘客失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onQueryStart(String query) {
		super.onQueryStart(query);
		try {
			// The query string is parsed as JSON to read its action. A malformed string is only
			// logged, and no dialog appears.
			JSONObject json = new JSONObject(query);
			String action = json.optString("action");
			if ("HuochePassengerOperationModel.HttpHuocheOperation_QueryAction"
					.equals(action)) {
				showLoadDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View onCreateLoadDialog() {
		return null;
	}

	/**
	 * One-button alert whose button simply cancels it.
	 */
	private void showDislog(String error) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(error);
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
