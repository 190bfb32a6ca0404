/*
 * Shows the selected contact on an order form, with an add/change button whose click the caller
 * wires up. updateContacts stores the contact, fills in name and phone, shows the details block
 * only when both are non-empty, and relabels the button.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.util.Tools;

public class CommitOrderSelectContactsView extends LinearLayout {

	private LinearLayout addRoot;
	private Button addButton;
	private TextView name, number;
	private LinearLayout content;
	private Contacts contacts;
	
	public CommitOrderSelectContactsView(Context context) {
		super(context);
		init(context);
	}
	
	public CommitOrderSelectContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The view starts with an empty contact, and updateContacts only replaces it with a
		// non-null one, so getContacts never returns null.
		contacts = new Contacts();
		setOrientation(VERTICAL);
		
		// Inflating with a null parent drops the XML root's layout attributes, so the row gets
		// this LinearLayout's default params.
		addRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.plane_add_contacts_view, null);
		addView(addRoot);
		
		addButton = (Button) addRoot.findViewById(R.id.add_contacts);
		name = (TextView) addRoot.findViewById(R.id.contacts_name);
		number = (TextView) addRoot.findViewById(R.id.contacts_number);
		content = (LinearLayout) addRoot.findViewById(R.id.content);
		
		content.setVisibility(View.GONE);
	}
	
	public void setAddContactsClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	public void updateContacts(Contacts contacts) {
		if (contacts != null) {
			this.contacts = contacts;
			name.setText(this.contacts.getName());
			number.setText(this.contacts.getPhonenum());
			if (!Tools.isEmpty(contacts.getName()) && !Tools.isEmpty(contacts.getPhonenum()))
				content.setVisibility(View.VISIBLE);
			else
				content.setVisibility(View.GONE);
		} else {
			// A null argument only hides the details; the previous contact stays stored and still
			// decides the button label below.
			content.setVisibility(View.GONE);
		}
		// The label depends only on the name, so a contact with a name but no phone shows the
		// change label while its details stay hidden.
		addButton.setText((this.contacts == null || Tools.isEmpty(this.contacts.getName())) ? "添加" : "更改");
	}
	
	public Contacts getContacts() {
		return contacts;
	}
}
