/*
 * Shows the itinerary-mailing receiver on an order form: a label, an add/change button, and a
 * details block with name, phone, address and fee. setReceiverDetail decides from the price-check
 * result whether mailing is offered. updateReceiver then stores and shows a receiver only while it
 * is. The delete button resets to an empty receiver before notifying the caller. The stored
 * receiver is replaced but never set to null, so getReceiver always returns an object.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;

public class CommitOrderSelectReceiverView extends LinearLayout {

	private LinearLayout addRoot;
	private RelativeLayout content;
	private TextView receiverLabel, name, number, address;
	private Button addButton, deleteButton;
	private PriceView amount;
	private Receiver receiver;
	private View arrow;
	/**
	 * The flag starts true, so updateReceiver accepts receivers even before setReceiverDetail has
	 * been called.
	 */
	private boolean otaHasReceiver = true;
	
	public CommitOrderSelectReceiverView(Context context) {
		super(context);
		init(context);
	}

	public CommitOrderSelectReceiverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		receiver = new Receiver();
		setOrientation(VERTICAL);
		
		addRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.plane_add_receiver_view, null);
		addView(addRoot);
		
		arrow = addRoot.findViewById(R.id.arrow_root);
		receiverLabel = (TextView) addRoot.findViewById(R.id.receiver_label);
		addButton = (Button) addRoot.findViewById(R.id.add_receiver);
		name = (TextView) addRoot.findViewById(R.id.receiver_name);
		number = (TextView) addRoot.findViewById(R.id.receiver_number);
		address = (TextView) addRoot.findViewById(R.id.receiver_address);
		amount = (PriceView) addRoot.findViewById(R.id.receiver_amount);
		amount.setPriceSize(15);
		deleteButton = (Button) addRoot.findViewById(R.id.delete_receiver);
		deleteButton.setOnClickListener(deleteReceiverClickListener);
		content = (RelativeLayout) addRoot.findViewById(R.id.content);
		
		content.setVisibility(View.GONE);
	}
	
	public void setAddReceiverClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	private OnClickListener deleteClickListener;
	private OnClickListener deleteReceiverClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Resetting through updateReceiver hides the details and restores the add label before
			// the caller's listener runs.
			updateReceiver(new Receiver());
			if (deleteClickListener != null)
				deleteClickListener.onClick(v);
		}
	};
	
	public void setDeleteReceiverClickListener(OnClickListener listener) {
		deleteClickListener = listener;
	}
	
	public void setReceiverDetail(CheckFlightPriceResult detail) {
		// Only express type 1 enables mailing; a null result or any other type turns it off.
		if (detail == null || detail.getOtaExpressType() != 1) {
			otaHasReceiver = false;
			arrow.setVisibility(View.INVISIBLE);
			receiverLabel.setText("本次航班不提供行程单邮寄服务");
			addButton.setVisibility(View.INVISIBLE);
			// This discards any receiver already chosen. While the flag stays false, later
			// updateReceiver calls also reset to an empty receiver, so mailing must be re-enabled
			// here before one can be shown again.
			updateReceiver(new Receiver());
		} else {
			otaHasReceiver = true;
			arrow.setVisibility(View.VISIBLE);
			receiverLabel.setText("(需要另付快递费)");
			addButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateReceiver(Receiver receiver) {
		if (!otaHasReceiver || receiver == null) {
			this.receiver = new Receiver();
			content.setVisibility(View.GONE);
		} else {
			this.receiver = receiver;
			name.setText(this.receiver.getName());
			number.setText(this.receiver.getPhonenum());
			address.setText(this.receiver.getAddress());
			// The fee is set even when the block stays hidden because a field is missing.
			amount.setPrice(this.receiver.getAmount());
			// Name, phone and address must all be non-empty for the block to show.
			if (!Tools.isEmpty(this.receiver.getName()) 
					&& !Tools.isEmpty(this.receiver.getPhonenum()) 
					&& !Tools.isEmpty(this.receiver.getAddress()))
				content.setVisibility(View.VISIBLE);
			else
				content.setVisibility(View.GONE);
		}
		// The label follows only the name, so a receiver with a name but no address shows the
		// change label while its block is hidden.
		addButton.setText((this.receiver == null || Tools.isEmpty(this.receiver.getName())) ? "添加" : "更改");
	}
	
	public Receiver getReceiver() {
		return receiver;
	}
}
