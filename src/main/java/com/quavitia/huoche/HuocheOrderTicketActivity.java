/*
 * Collects booking input for one train seat. The train, seat and travel time arrive as intent
 * extras and are shown in HuocheOrderTicketView. The user builds a passenger list, picks insurance
 * and picks a contact through sub-activities started for result, and onActivityResult merges each
 * result into passList or insurance before pushing it back to the view. The model loads saved
 * passengers at creation, and its timetable callback fills an overlay in timetableRoot that the
 * back key hides. Submit checks the passengers, the contact and the terms checkbox before
 * forwarding everything to HuocheEnsureOrderActivity.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.adapter.HuocheDetailTimetableAdapter;
import com.quavitia.huoche.view.HuocheOrderTicketView;
import com.quavitia.huoche.view.HuocheOrderTicketView.OnEditPassengerListener;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuochePassengerListModel;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheContacts;
import com.quavitia.model.huoche.bean.HuocheInsurance;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.model.huoche.bean.HuocheSeat;
import com.quavitia.model.huoche.bean.HuocheTimetable;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Sp;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HuocheOrderTicketActivity extends KxUMActivity implements
		HuochePassengerListModel.onTimetablesFinish {

	/**
	 * Intent extra keys. The same keys are reused on the outgoing intent, but there HUOCHE_TIME
	 * carries a yyyy-MM-dd string instead of the incoming long.
	 */
	public static final String HUOCHE = "HuocheOrderTicketActivity.huoche";
	public static final String HUOCHE_SEAT = "HuocheOrderTicketActivity.huocheseat";
	public static final String HUOCHE_TIME = "HuocheOrderTicketActivity.huochetime";
	public static final String HUOCHE_CONTACTS = "HuocheOrderTicketActivity.huoche_contacts";

	/**
	 * Request codes are matched in onActivityResult and must stay distinct. Results from an add
	 * screen are appended, multi-select results replace the list, edit results replace one entry,
	 * and insurance and contact results fill their own fields.
	 */
	private static final int REQUESTCODE_ADDPASS = 1000110;
	private static final int REQUESTCODE_INSURANCE = 1000130;
	private static final int REQUESTCODE_ADDPASS_EDIT = 1000140;
	private static final int REQUESTCODE_CONTACT = 1000150;
	private static final int REQUESTCODE_EDITPASS = 100160;

	public static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER };

	/**
	 * Index of the display-name column within PHONES_PROJECTION; the number column follows at
	 * index 1.
	 */
	public static final int PHONES_DISPLAY_NAME_INDEX = 0;

	public static final int PHONES_NUMBER_INDEX = 1;

	private KxTitleView titleView;
	private HuocheOrderTicketView mHuocheOrderTicketView;
	private Huoche mHuoche;
	private TextView mPriceTV;
	private HuocheSeat mHuocheSeat;
	/**
	 * Travel time in epoch milliseconds; it is 0 when the extra is absent, and then submit does
	 * not fill date.
	 */
	private long time;
	private String[] mWeek = { "日", "一", "二", "三", "四", "五", "六" };
	private Button mSubmit;
	private HuochePassengerListModel model;
	/**
	 * Passengers on the order, handed to the view through setPassListDate after every change.
	 */
	private ArrayList<HuochePassenger> passList;
	/**
	 * Starts as an empty HuocheInsurance and is replaced by the selection screen's result; it goes
	 * to the view with every passenger update and is forwarded on submit.
	 */
	private HuocheInsurance insurance;
	private String date;

	@Override
	protected KxActModel onCreateActModel() {
		// getActModel returns this instance, and onCreate casts it back to
		// HuochePassengerListModel.
		return new HuochePassengerListModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_huoche_order_ticket);
		Sp.init(this);
		// Looked up first because both the timetable click handler and onKeyDown read its
		// visibility.
		timetableRoot = (FrameLayout) findViewById(R.id.timetable_root);

		// Registers this activity in the shared list kept by Tools, if that list exists.
		List<Activity> list = Tools.getListActivity();
		if (list != null) {
			list.add(this);
		}

		passList = new ArrayList<HuochePassenger>();
		insurance = new HuocheInsurance();
		model = (HuochePassengerListModel) getActModel();
		// The saved-passenger load reports back through onQueryCompleled, and the listener
		// registered next routes timetable results to onTimetaableFinish.
		model.getPassengerList();
		model.setOnTimetableFinishClickListener(this);

		mHuoche = getIntent().getParcelableExtra(HUOCHE);
		mHuocheSeat = getIntent().getParcelableExtra(HUOCHE_SEAT);
		time = getIntent().getLongExtra(HUOCHE_TIME, 0);

		titleView = (KxTitleView) this.findViewById(R.id.title_view);
		titleView.setBackgroundColor(0xFF2AA274);
		titleView.setBottomLineColor(0xFF2AA274);
		titleView.setTitleTextColor(0xFFFFFFFF);
		titleView.setTitle("预订车票");
		titleView
				.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);

		mPriceTV = (TextView) findViewById(R.id.price_ticke);

		mSubmit = (Button) findViewById(R.id.submit_order);
		mSubmit.setOnClickListener(submitListener);

		mHuocheOrderTicketView = (HuocheOrderTicketView) findViewById(R.id.order_top_layout);
		mHuocheOrderTicketView.setHuocheInfo(mHuoche, time);
		mHuocheOrderTicketView.setHuocheSeat(mHuocheSeat);
		mHuocheOrderTicketView.setPriceView(mPriceTV);
		mHuocheOrderTicketView.setAddPassOnclickeListener(addPassListener);
		mHuocheOrderTicketView.setInsuranceOnclickListener(insuranceListener);
		mHuocheOrderTicketView.addContactOnclickeListener(addContactsListener);
		mHuocheOrderTicketView.setOnEditPassListener(editPassListener);
		mHuocheOrderTicketView.setShowGanTrainListener(showTrainListener);

		// The stored passenger is one '@'-separated record of sid, name, card type and number; for
		// example "s1@Li@1@123" gives sid s1, name Li, card type 1 and number 123. Each field is
		// set only when pass[0] is non-empty, and the third field must parse as an int.
		String passenger = Sp.getPassenger(HuocheOrderTicketActivity.this);

		if (!Tools.isEmpty(passenger)) {
			String[] pass = passenger.split("@");
			if (pass != null && pass.length > 0) {
				HuochePassenger huochePassenger = new HuochePassenger();
				if (!Tools.isEmpty(pass[0])) {
					huochePassenger.setSid(pass[0]);
				}
				if (!Tools.isEmpty(pass[0])) {
					huochePassenger.setName(pass[1]);
				}
				if (!Tools.isEmpty(pass[0])) {
					huochePassenger.setCardType(Integer.parseInt(pass[2]));
				}
				if (!Tools.isEmpty(pass[0])) {
					huochePassenger.setNumber(pass[3]);
				}

				passList.add(huochePassenger);
			}
			// Called only when a stored passenger string exists; the view receives the list
			// together with the current insurance.
			mHuocheOrderTicketView.setPassListDate(passList, insurance);
		}
		MobclickAgent.onEvent(this, "orderinput_enter");
		// Flurry
		FlurryAgent.onEvent("orderinput_enter");
		// GA
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		if (easyTracker != null) {
			easyTracker.send(MapBuilder.createEvent("ordeinput",
					"orderinput_enter", "", null).build());
			// Sets the screen name before sending the app view, so the view hit is recorded under
			// "orderinput".
			easyTracker.set("&cd", "orderinput");
			easyTracker.send(MapBuilder.createAppView().build());
		}

		// Hands the selected train to the model.
		model.setHuoche(mHuoche);

		mHuocheOrderTicketView.setOnTimertableListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timetable is fetched only once. If the adapter already holds rows, the
				// existing overlay is shown again; otherwise a request is sent and
				// onTimetaableFinish builds the overlay when it returns.
				if (huocheDetailTimetableAdapter != null
						&& huocheDetailTimetableAdapter.getCount() > 0) {
					timetableRoot.setVisibility(View.VISIBLE);
				} else {
					model.httpHuocheTimetable(mHuoche);
				}

				// 友盟
				MobclickAgent.onEvent(HuocheOrderTicketActivity.this,
						"orderinput_timetable");
				// Flurry
				FlurryAgent.onEvent("orderinput_timetable");
				// GA
				EasyTracker easyTracker = EasyTracker
						.getInstance(HuocheOrderTicketActivity.this);
				if (easyTracker != null) {
					easyTracker.send(MapBuilder.createEvent("orderinput",
							"orderinput_timetable", "", null).build());
				}

			}
		});

	}

	private OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order, and each failure shows a dialog and stops: at least one
			// passenger, no duplicate ID, a valid contact, then the terms checkbox.
			ArrayList<HuochePassenger> list = mHuocheOrderTicketView
					.getPassList();

			if (list != null && list.size() != 0) {

				// Compares every pair i<j. With three passengers where 0 and 2 share card type 1
				// and number "X", the pair i=0, j=2 matches and the dialog appears.
				for (int i = 0; i < list.size(); i++) {
					for (int j = i + 1; j < list.size(); j++) {
						if (list.get(i).getCardType() == list.get(j)
								.getCardType()
								&& list.get(i).getNumber()
										.equals(list.get(j).getNumber())) {
							showDialog("对不起，一张有效证件同一乘车日期同一车次只能购买一张车票。");
							return;
						}
					}
				}

				HuocheContacts contacts = mHuocheOrderTicketView
						.getHuocheContacts();

				// Contact checks run only when the view returns a contact. The name must be
				// non-empty, not too long and free of letters and digits. The phone must be 11
				// characters starting with "1", so "13800000000" passes while "23800000000" or a
				// 10-digit number fails.
				if (contacts != null) {
					if (Tools.isEmpty(contacts.getName())) {
						showDialog("请输入联系人姓名");
						return;
					} else if (Tools.isStrTooLong(contacts.getName())
							|| Tools.isHasLetter(contacts.getName())
							|| Tools.isHasDigit(contacts.getName())) {
						showDialog("请输入正确的联系人姓名");
						return;
					}

					if (Tools.isEmpty(contacts.getPhoneNum())) {
						showDialog("请输入联系人手机号");
						return;
					}
					if (!Tools.isEmpty(contacts.getPhoneNum())) {
						if (contacts.getPhoneNum().length() != 11
								|| !contacts.getPhoneNum().startsWith("1")) {
							showDialog("请输入正确的11位手机号");
							return;
						}
					}
				}
				if (!mHuocheOrderTicketView.isCheckStatment()) {
					showDialog("请确认同意购买条款");
					return;
				}

				// Formats with the default time zone; when time is 0, date keeps its previous
				// value, which is null on the first submit.
				if (time != 0) {
					SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
					date = mSdf.format(new Date(time));
				}

				Intent intent = new Intent(HuocheOrderTicketActivity.this,
						HuocheEnsureOrderActivity.class);

				// The passenger list goes out under the same "huoche_pass_list" key that the
				// multi-select screen uses to return its list.
				intent.putExtra(HUOCHE_SEAT, mHuocheSeat);
				intent.putExtra(HUOCHE, mHuoche);
				intent.putExtra(HUOCHE_TIME, date);
				intent.putExtra("huoche_pass_list", list);
				intent.putExtra("huoche_insurance", insurance);

				intent.putExtra(HUOCHE_CONTACTS,
						mHuocheOrderTicketView.getHuocheContacts());

				startActivity(intent);

				// 友盟
				MobclickAgent.onEvent(HuocheOrderTicketActivity.this,
						"orderinput_submit_button");
				// Flurry
				FlurryAgent.onEvent("orderinput_submit_button");
				// GA
				EasyTracker easyTracker = EasyTracker
						.getInstance(HuocheOrderTicketActivity.this);
				if (easyTracker != null) {
					easyTracker.send(MapBuilder.createEvent("ordeinput",
							"orderinput_submit_button", "", null).build());
				}

			} else {
				showDialog("请添加乘车人");
			}
		}
	};

	private OnClickListener addContactsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			// The picked contact's URI comes back under REQUESTCODE_CONTACT and is resolved by
			// getContact.
			startActivityForResult(intent, REQUESTCODE_CONTACT);

			// 友盟
			MobclickAgent.onEvent(HuocheOrderTicketActivity.this,
					"orderinput_contacts_select");
			// Flurry
			FlurryAgent.onEvent("orderinput_contacts_select");
			// GA
			EasyTracker easyTracker = EasyTracker
					.getInstance(HuocheOrderTicketActivity.this);
			if (easyTracker != null) {
				easyTracker.send(MapBuilder.createEvent("ordeinput",
						"orderinput_contacts_select", "", null).build());
			}
		}
	};
	/**
	 * Opens an information screen; no result is expected.
	 */
	private OnClickListener showTrainListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HuocheOrderTicketActivity.this,
					HuocheShowGanTrainActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_ADDPASS:
			if (resultCode == RESULT_OK && data != null) {
				HuochePassenger mPassenger = data
						.getParcelableExtra("huoche_passenger");

				// After appending, the saved list is reloaded, so the next add click can go to the
				// multi-select screen once the model holds passengers.
				if (mPassenger != null && passList != null) {
					passList.add(mPassenger);
					mHuocheOrderTicketView.setPassListDate(passList, insurance);
					if (model != null) {
						model.getPassengerList();
					}
				}
			}
			break;

		case REQUESTCODE_EDITPASS:
			if (resultCode == RESULT_OK && data != null) {
				HuochePassenger mPassenger = data
						.getParcelableExtra("huoche_passenger");

				// Passengers without a sid are ignored. Entries with the same sid are removed and
				// the edited passenger is appended at the end, so its position in the list
				// changes.
				if (mPassenger != null && passList != null
						&& !Tools.isEmpty(mPassenger.getSid())) {
					for (int i = 0; i < passList.size(); i++) {
						if (passList.get(i).getSid()
								.equals(mPassenger.getSid())) {
							passList.remove(i);
						}
					}
					passList.add(mPassenger);
					mHuocheOrderTicketView.setPassListDate(passList, insurance);
				}
			}
			break;

		case REQUESTCODE_INSURANCE:
			if (resultCode == RESULT_OK && data != null) {
				// The returned selection replaces the field, and when it is present the view
				// updates its insurance pricing.
				insurance = data
						.getParcelableExtra("huoche_insurance");
				if (insurance != null) {
					mHuocheOrderTicketView.setPriceInsurance(insurance);
				}
			}

			break;
		case REQUESTCODE_ADDPASS_EDIT:
			if (resultCode == RESULT_OK && data != null) {

				ArrayList<HuochePassenger> list = data
						.getParcelableArrayListExtra("huoche_pass_list");

				// A missing or empty list leaves the current passengers unchanged; otherwise the
				// returned list becomes passList.
				if (list != null && list.size() > 0) {
					if (passList != null) {
						passList.clear();
					}
					passList = list;
					mHuocheOrderTicketView.setPassListDate(passList, insurance);
				}
			}
			break;

		case REQUESTCODE_CONTACT:
			if (resultCode == RESULT_OK && data != null) {
				Uri contactData = data.getData();
				if (contactData != null) {
					// The last path segment of the picked contact URI is its _id, which getContact
					// matches against both tables.
					String contactID = contactData.getLastPathSegment();
					if (!Tools.isEmpty(contactID)) {
						getContact(contactID);
					}
				}
			}
			break;
		}
	}

	/**
	 * Runs two queries: the display name from Contacts by _id, then a phone number from Phone by
	 * CONTACT_ID. Each reads only the first row, and the view is updated only when both a name and
	 * a number were found.
	 */
	private void getContact(String contactID) {
		ContentResolver reContentResolverol = getContentResolver();
		String name = null;
		String number = null;
		if (reContentResolverol != null) {
			Cursor contactCursor = reContentResolverol.query(
					ContactsContract.Contacts.CONTENT_URI, null, "_id=?",
					new String[] { contactID }, null);
			if (contactCursor != null && contactCursor.moveToNext()) {
				name = contactCursor.getString(contactCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			}

			Cursor phoneCursor = reContentResolverol
					.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + "=?",
							new String[] { contactID }, null);

			if (phoneCursor != null && phoneCursor.moveToNext()) {
				number = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
			}
			if (!Tools.isEmpty(name) && !Tools.isEmpty(number)) {
				mHuocheOrderTicketView.setContacts(name, number);
			}
		}

	}

	private OnClickListener insuranceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(HuocheOrderTicketActivity.this,
					HuocheSelectInsuranceActivity.class);
			// Sends the current insurance to the selection screen and waits for its result under
			// REQUESTCODE_INSURANCE.
			intent.putExtra("huoche_insurance", insurance);
			startActivityForResult(intent, REQUESTCODE_INSURANCE);
			MobclickAgent.onEvent(HuocheOrderTicketActivity.this,
					"write_page,insurance_select");
		}
	};

	private OnEditPassengerListener editPassListener = new OnEditPassengerListener() {

		@Override
		public void editPass(HuochePassenger passenget) {
			// Opens the add screen in edit mode with the chosen passenger; its result replaces
			// that passenger by sid.
			if (passenget != null) {
				Intent intent = new Intent(HuocheOrderTicketActivity.this,
						HuocheAddPassActivity.class);
				intent.putExtra("huoche_passenger",
						passenget);
				intent.putExtra("is_edit_pass", true);
				startActivityForResult(intent, REQUESTCODE_EDITPASS);
			}
		}
	};

	private OnClickListener addPassListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// When the model holds saved passengers, the multi-select screen receives them and its
			// result replaces passList. Otherwise the single add screen opens and its result is
			// appended.
			if (model != null && model.getPassList() != null
					&& model.getPassList().size() > 0) {
				Intent intent = new Intent(HuocheOrderTicketActivity.this,
						HuocheAddEditPassActivity.class);
				intent.putParcelableArrayListExtra(
						"huoche_pass_list",
						model.getPassList());
				startActivityForResult(intent, REQUESTCODE_ADDPASS_EDIT);

			} else {
				Intent intent = new Intent(HuocheOrderTicketActivity.this,
						HuocheAddPassActivity.class);
				startActivityForResult(intent, REQUESTCODE_ADDPASS);

				// 友盟
				MobclickAgent.onEvent(HuocheOrderTicketActivity.this,
						"orderinput_passenger_add");
				// Flurry
				FlurryAgent.onEvent("orderinput_passenger_add");
				// GA
				EasyTracker easyTracker = EasyTracker
						.getInstance(HuocheOrderTicketActivity.this);
				if (easyTracker != null) {
					easyTracker.send(MapBuilder.createEvent("ordeinput",
							"orderinput_passenger_add", "", null).build());
				}

			}
		}
	};

	private OnClickListener titleLeftClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Shows a one-button message dialog. Callers return right after calling it because it does not
	 * block.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter is always consumed and moves focus on key-down. Back while the timetable overlay
		// is visible only hides the overlay instead of leaving. Other keys use the default
		// handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				mHuocheOrderTicketView.requestFoucsNum();
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& timetableRoot.getVisibility() == View.VISIBLE) {
			timetableRoot.setVisibility(View.GONE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onQueryCompleled(QueryResult result) {
		super.onQueryCompleled(result);
		// Reacts only to the passenger-list query and hides the loading dialog. API code "10001"
		// clears the stored passenger, so the next onCreate starts with no prefilled passenger.
		if ("HuochePassengerListModel.queryaction".equals(result.getQuery()
				.getAction())) {
			this.hideLoadDialog();
			if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10001")) {
				Sp.savePassenger(null, HuocheOrderTicketActivity.this);
			} else if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10000")) {
			}
		}
	}

	/**
	 * The overlay views. timetableRoot comes from the layout, and the rest are created in
	 * onTimetaableFinish.
	 */
	private RelativeLayout timetable;
	private FrameLayout timetableRoot;
	private ListView timetableList;
	private HuocheDetailTimetableAdapter huocheDetailTimetableAdapter;

	@Override
	public void onTimetaableFinish(List<HuocheTimetable> timetables) {
		// Each call inflates a new timetable view, adds it to timetableRoot and shows it.
		timetable = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.view_huoche_detail_timetable, null);
		timetableRoot.addView(timetable);
		timetableRoot.setVisibility(View.VISIBLE);
		// 设置标题
		TextView title = (TextView) timetable.findViewById(R.id.timetable_title);
		// The title is the train name followed by a fixed suffix.
		title.setText(mHuoche.getName() + "时刻表");

		TextView tv = (TextView) timetable.findViewById(R.id.cancel);
		tv.setVisibility(View.VISIBLE);
		Button btn = (Button) timetable.findViewById(R.id.timetable_bg);
		// A tap on the background button hides the overlay without removing it, so it can be shown
		// again.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timetableRoot.setVisibility(View.GONE);
			}
		});
		timetableList = (ListView) timetable.findViewById(R.id.timetable_list);
		// Once the adapter holds rows, later timetable clicks reuse this overlay instead of
		// requesting again.
		huocheDetailTimetableAdapter = new HuocheDetailTimetableAdapter(this);
		huocheDetailTimetableAdapter.setItmes(timetables);
		timetableList.setAdapter(huocheDetailTimetableAdapter);

	}
}
