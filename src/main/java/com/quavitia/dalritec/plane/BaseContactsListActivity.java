/*
 * Lists saved contacts in one of two modes, chosen by the subclass through isCommitOrder. In
 * selection mode a header sits at the top of the list; a tap marks a contact and returns the
 * adapter's selection to the caller, and a long tap opens the editor. In the other mode a tap
 * opens the editor and a long tap offers to delete. Contacts passed in under CONTACTS_PARAMS are
 * checked at start and again after each successful add or edit. Every change in count re-applies
 * the same list and tip visibility rules.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.ContactsListAdapter;
import com.quavitia.dalritec.plane.bean.Contacts;

import java.util.ArrayList;

public abstract class BaseContactsListActivity extends RootActivity{
	
	/**
	 * One key serves three uses: the incoming preselection, the contact sent to the editor, and
	 * the returned selection.
	 */
	public static final String CONTACTS_PARAMS = "contacts_params";
	/**
	 * A single request code covers both adding and editing, so one branch in onActivityResult
	 * handles either.
	 */
	public static final int ADD_EDIT_CONTACTS_RESULT = 50869;
	private View listHeader;
	private ArrayList<Contacts> initSelectedContactses;
	private ListView resultList;
	private Button addContacts;
	private ContactsListAdapter contactsListAdapter;
	private boolean isCommitOrder;
	
	@Override
	protected String getUserLogFlag() {
		return "E";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once and cached before any listener can run, so later calls see a fixed mode.
		isCommitOrder = isCommitOrder();
		setContentView(R.layout.plane_contacts_list_activity);
		
		// The caller may pass no list; using an empty one makes checkSelectedContactses do
		// nothing.
		initSelectedContactses = getIntent().getParcelableArrayListExtra(CONTACTS_PARAMS);
		if(initSelectedContactses == null){
			initSelectedContactses = new ArrayList<Contacts>();
		}
		
		((TextView)findViewById(R.id.headertitle)).setText(isCommitOrder ? "选择联系人" : "联系人列表");
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		resultList = (ListView) findViewById(R.id.result_list);
		if (isCommitOrder) {
			// The header is added before setAdapter is called below. Its button is wired to add a
			// contact but is then hidden.
			listHeader = LayoutInflater.from(this).inflate(
					R.layout.plane_contacts_list_header_view, null);
			((Button)listHeader.findViewById(R.id.add_contacts)).setOnClickListener(addContactsItemClickListener);
			resultList.addHeaderView(listHeader);
			((Button)listHeader.findViewById(R.id.add_contacts)).setVisibility(View.GONE);
		}
		
		resultList.setOnItemClickListener(itemClickListener);
		resultList.setOnItemLongClickListener(itemLongClickListener);
		contactsListAdapter = new ContactsListAdapter(this, isCommitOrder);
		resultList.setAdapter(contactsListAdapter);
		// An empty list is made INVISIBLE rather than GONE, so it keeps its layout space. The
		// delete hint shows only outside selection mode and only with at least one contact.
		resultList.setVisibility(contactsListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.delete_tip).setVisibility(isCommitOrder 
				|| contactsListAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
		
		addContacts = (Button) findViewById(R.id.add_contacts);
		addContacts.setOnClickListener(addContactsClickListener);
		addContacts.setText(isCommitOrder ? "新增" : "新增");
		
		checkSelectedContactses();
	}
	
	private View.OnClickListener addContactsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toAddContactsActivity();
		}
	};
	
	private View.OnClickListener addContactsItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toAddContactsActivity();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			if (isCommitOrder) {
				// The list has a header view in this mode
				int index = pos - 1;
				if (index >= 0 && index < contactsListAdapter.getCount()) {
					Contacts contacts = contactsListAdapter.getItem(index);
					contactsListAdapter.checkContacts(contacts);
					setResultAndFinish();
				}
			} else {
				// This mode has no header, so pos maps straight to an adapter index.
				Contacts contacts = contactsListAdapter.getItem(pos);
				toEditContactsActivity(contacts);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, final int pos,
				long id) {
			if (isCommitOrder) {
				int index = pos - 1;
				if (index >= 0 && index < contactsListAdapter.getCount()) {
					Contacts contacts = contactsListAdapter.getItem(index);
					toEditContactsActivity(contacts);
				}
			} else {
				AlertDialog dlg = new AlertDialog.Builder(BaseContactsListActivity.this).create();
				dlg.setMessage("是否删除此联系人信息？");
				dlg.setButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pos is used as-is because this branch runs only when no header exists.
						// The visibility rules are re-applied after the deletion.
						Contacts contacts = contactsListAdapter.getItem(pos);
						contactsListAdapter.deleteContacts(contacts);
						resultList.setVisibility(contactsListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
						findViewById(R.id.delete_tip).setVisibility(isCommitOrder 
								|| contactsListAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
					}
				});
				dlg.setButton2("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dlg.show();
			}
			// Always consumes the long press, so a normal click does not also fire.
			return true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result that carries data reloads the list; a cancel leaves it as it
		// was.
		if (requestCode == ADD_EDIT_CONTACTS_RESULT
				&& resultCode == RESULT_OK && data != null) {
			contactsListAdapter.updateItems();
			resultList.setVisibility(contactsListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.delete_tip).setVisibility(isCommitOrder 
					|| contactsListAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
			// The original preselection is marked again after the reload, so contacts passed in
			// stay checked.
			checkSelectedContactses();
		}
	}
	
	/**
	 * Marks each contact the caller passed in; how they are matched to list entries is decided by
	 * the adapter's checkContacts.
	 */
	private void checkSelectedContactses(){
		for (int i = 0; i < initSelectedContactses.size(); i++) {
			Contacts c = initSelectedContactses.get(i);
			contactsListAdapter.checkContacts(c);
		}
	}
	
	private void toAddContactsActivity() {
		Intent intent = new Intent(BaseContactsListActivity.this,
				UserCenterEditContactsActivity.class);
		startNextActivityForResult(intent, ADD_EDIT_CONTACTS_RESULT);
	}
	
	private void toEditContactsActivity(Contacts contacts) {
		Intent intent = new Intent(BaseContactsListActivity.this,
				UserCenterEditContactsActivity.class);
		intent.putExtra(CONTACTS_PARAMS, contacts);
		startNextActivityForResult(intent, ADD_EDIT_CONTACTS_RESULT);
	}
	
	private void setResultAndFinish() {
		Intent data = new Intent();
		// Returns the adapter's current selection under the same key that was used for input.
		data.putExtra(CONTACTS_PARAMS, contactsListAdapter.getSelectedContactses());
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * A true result selects the picking mode, with a header and a returned result; false selects
	 * the edit-and-delete mode.
	 */
	protected abstract boolean isCommitOrder();
	
	/**
	 * Base-class query hooks left empty; this screen starts no queries.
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
	
	
}
