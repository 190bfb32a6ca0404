/*
 * Inflates the order form and keeps the three things the price depends on: the seat, the insurance
 * choice and the passenger list. Every setter that changes one of them ends in updatePrice, and so
 * does setPriceView. The outside price view therefore always shows (seat price plus insurance)
 * times the number of passengers, and nothing is written until that view is given. Passenger rows
 * are rebuilt from scratch on each setPassListDate, and a tap on a row goes to the edit listener.
 * The remaining setters only attach click listeners to views of the inflated layout.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheContacts;
import com.quavitia.model.huoche.bean.HuocheInsurance;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.model.huoche.bean.HuocheSeat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The order form's body: the train and seat, the passengers (a tap edits one), the insurance, the
 * contact person and the terms; it keeps the total price in the price view it is given.
 */
public class HuocheOrderTicketView extends LinearLayout {

	public interface OnEditPassengerListener {
		void editPass(HuochePassenger passenget);
	}

	private final LinearLayout passRoot;
	private final TextView insuranceText;
	private final EditText contactsName;
	private final EditText contactsPhone;
	private final CheckBox statement;
	/**
	 * This view is owned by the caller and lives outside this form; it is null until setPriceView,
	 * and updatePrice skips all work while it is null.
	 */
	private TextView priceView;
	private HuocheSeat seat;
	/**
	 * Starts as a fresh object so that the constructor and updatePrice can read it before any
	 * insurance is passed in; setPriceInsurance keeps the current object when it is given null.
	 */
	private HuocheInsurance insurance = new HuocheInsurance();
	/**
	 * Never null, because setPassListDate swaps a null list for an empty one; getPassList returns
	 * this same list object.
	 */
	private ArrayList<HuochePassenger> passList = new ArrayList<HuochePassenger>();
	private OnEditPassengerListener onEditPassengerListener;

	public HuocheOrderTicketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// With attachToRoot true, the layout's children go straight into this LinearLayout, so the
		// findViewById calls below search this view's own tree.
		LayoutInflater.from(context).inflate(R.layout.view_huoche_order_ticket, this, true);
		passRoot = (LinearLayout) findViewById(R.id.order_pass_list);
		insuranceText = (TextView) findViewById(R.id.order_insurance_text);
		contactsName = (EditText) findViewById(R.id.order_contacts_name);
		contactsPhone = (EditText) findViewById(R.id.order_contacts_phone);
		statement = (CheckBox) findViewById(R.id.order_statement);
		insuranceText.setText(insurance.getText());
	}

	public void setHuocheInfo(Huoche huoche, long time) {
		if (huoche == null)
			return;
		((TextView) findViewById(R.id.order_checi)).setText(huoche.getName());
		((TextView) findViewById(R.id.order_depart)).setText(huoche.getDepart() + " " + huoche.getDeparttime());
		((TextView) findViewById(R.id.order_arrive)).setText(huoche.getArrive() + " " + huoche.getArrivetime());
		// A time of 0 leaves the date as the layout set it; any other value is read as epoch
		// milliseconds and formatted as year-month-day in the device's default time zone.
		if (time != 0)
			((TextView) findViewById(R.id.order_date)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
	}

	public void setHuocheSeat(HuocheSeat _seat) {
		seat = _seat;
		if (seat != null)
			((TextView) findViewById(R.id.order_seat)).setText(seat.getName() + " ¥" + seat.getPrice());
		// This runs even when the seat is null, so clearing the seat takes its price out of the
		// total, and each passenger then costs only the insurance, if it was chosen.
		updatePrice();
	}

	public void setPriceView(TextView tv) {
		priceView = tv;
		// The total is written at once, so the view shows the right price whichever setter ran
		// first.
		updatePrice();
	}

	public void setAddPassOnclickeListener(OnClickListener l) {
		findViewById(R.id.order_add_pass).setOnClickListener(l);
	}

	public void setInsuranceOnclickListener(OnClickListener l) {
		findViewById(R.id.order_insurance).setOnClickListener(l);
	}

	public void addContactOnclickeListener(OnClickListener l) {
		findViewById(R.id.order_contacts_pick).setOnClickListener(l);
	}

	public void setOnEditPassListener(OnEditPassengerListener l) {
		onEditPassengerListener = l;
	}

	public void setShowGanTrainListener(OnClickListener l) {
		findViewById(R.id.order_show_gan_train).setOnClickListener(l);
	}

	public void setOnTimertableListener(OnClickListener l) {
		findViewById(R.id.order_timetable).setOnClickListener(l);
	}

	/** Shows these passengers (one row each) and the insurance chosen. */
	public void setPassListDate(ArrayList<HuochePassenger> list, HuocheInsurance _insurance) {
		passList = list == null ? new ArrayList<HuochePassenger>() : list;
		// Rows from the previous list are dropped first, so calling this twice never doubles the
		// rows.
		passRoot.removeAllViews();
		for (final HuochePassenger p : passList) {
			// attachToRoot false gives the row passRoot's layout params without adding it; the
			// addView below adds it exactly once.
			View row = LayoutInflater.from(getContext()).inflate(R.layout.view_huoche_order_pass_item, passRoot, false);
			((TextView) row.findViewById(R.id.pass_name)).setText(p.getName());
			((TextView) row.findViewById(R.id.pass_card)).setText(p.getCardtypeString() + " " + p.getNumber());
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, not when the row is built, so
					// setOnEditPassListener may come before or after the rows; with no listener
					// set, a tap does nothing. The final p makes each row hand over its own
					// passenger.
					if (onEditPassengerListener != null)
						onEditPassengerListener.editPass(p);
				}
			});
			passRoot.addView(row);
		}
		// This also recomputes the price for the new passenger count.
		setPriceInsurance(_insurance);
	}

	public ArrayList<HuochePassenger> getPassList() {
		return passList;
	}

	public void setPriceInsurance(HuocheInsurance _insurance) {
		if (_insurance != null)
			insurance = _insurance;
		insuranceText.setText(insurance.getText());
		updatePrice();
	}

	private void updatePrice() {
		if (priceView == null)
			return;
		double each = 0;
		if (seat != null) {
			try {
				// A seat price that is not a number counts as 0, and the total then comes from the
				// insurance alone.
				each = Double.parseDouble(seat.getPrice());
			} catch (NumberFormatException e) {
			}
		}
		if (insurance.getInsurance() == HuocheInsurance.HAS_INSURANCE)
			each += HuocheInsurance.PRICE;
		// For example, a seat price of 123.5 with no insurance and 3 passengers gives 370.5, and
		// with no passengers the total is 0.
		double all = each * passList.size();
		// A whole total drops its fraction, so 247.0 shows as ¥247, while 370.5 shows as ¥370.5.
		priceView.setText("¥" + (all == Math.floor(all) ? String.valueOf((long) all) : String.valueOf(all)));
	}

	public void setContacts(String name, String number) {
		contactsName.setText(name);
		// Spaces and hyphens are stripped from the number, so a picked entry such as 123 4567-8901
		// lands as 12345678901.
		contactsPhone.setText(number.replace(" ", "").replace("-", ""));
	}

	/** The contact person as typed in. */
	public HuocheContacts getHuocheContacts() {
		// Both values are trimmed, and an empty field gives an empty string.
		return new HuocheContacts(contactsName.getText().toString().trim(), contactsPhone.getText().toString().trim());
	}

	public boolean isCheckStatment() {
		return statement.isChecked();
	}

	/** Moves the input focus on to the contact's phone number. */
	public void requestFoucsNum() {
		contactsPhone.requestFocus();
	}
}
