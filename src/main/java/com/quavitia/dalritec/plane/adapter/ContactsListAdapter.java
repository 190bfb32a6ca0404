/*
 * Shows stored contacts as list rows, loading them through SyncDatabaseHelper and keeping a
 * selection flag on each entry. The constructor flag picks the row mode: when it is set, the
 * check-mark area is visible and the arrow area is hidden, and otherwise the reverse.
 * checkContacts marks exactly one entry as selected, and getSelectedContactses collects the
 * flagged entries. deleteContacts removes an entry from both the list and the database. Each
 * change calls notifyDataSetChanged so the view redraws.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;

import java.util.ArrayList;

public class ContactsListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater lif;
	private ArrayList<Contacts> items;
	private boolean isCommitOrder = false;
	
	public ContactsListAdapter(Context context, boolean isOrderCommit)
	{
		this.context = context;
		isCommitOrder = isOrderCommit;
		lif = LayoutInflater.from(context);
		items = new ArrayList<Contacts>();
		
		// Items are loaded once at construction, so updateItems must be called again after the
		// database changes.
		updateItems();
	}
	
	public void updateItems()
	{
		items.clear();
		// A new helper is opened and closed around each read, so no connection is held between
		// calls.
		SyncDatabaseHelper db = new SyncDatabaseHelper(context);
		db.open();
		items.addAll(db.getContactsList(false));
		db.close();
		notifyDataSetChanged();
	}
	
	public void checkContacts(Contacts cs)
	{
		// indexOf relies on Contacts.equals, and an entry that is not in the list leaves the
		// selection unchanged.
		int pos = items.indexOf(cs);
		if(pos >= 0)
		{
			// This gives a single selection: with three entries and pos 1, entries 0 and 2 are
			// cleared and entry 1 is set.
			for (int i = 0; i < items.size(); i++)
				items.get(i).setSelect(i == pos);
			notifyDataSetChanged();
		}
	}


	public void deleteContacts(Contacts cs)
	{
		int pos = items.indexOf(cs);
		if(pos >= 0)
		{
			// The list's own matched instance is used for both the removal and the database
			// delete.
			cs = items.get(pos);
			items.remove(cs);
			
			SyncDatabaseHelper db = new SyncDatabaseHelper(context);
			db.open();
			db.deleteJSONBean(cs, true);
			db.close();
			
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<Contacts> getSelectedContactses()
	{
		ArrayList<Contacts> cs = new ArrayList<Contacts>();
		for (int i = 0; i < items.size(); i++)
		{
			Contacts tmp = items.get(i);
			if(tmp.isSelect())
				cs.add(tmp);
		}
		return cs;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Contacts getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Views views = null;
		if(null == convertView)
		{
			views = new Views();
			convertView = lif.inflate(R.layout.plane_contacts_list_item_view, null);
			convertView.setTag(views);
			
			views.name = (TextView)convertView.findViewById(R.id.contacts_name);
			views.number = (TextView)convertView.findViewById(R.id.contacts_number);
			views.selector = (ImageView)convertView.findViewById(R.id.selector);
			views.selectorroot = (RelativeLayout)convertView.findViewById(R.id.selector_root);
			views.arrowroot = (RelativeLayout)convertView.findViewById(R.id.arrow_root);
			// Visibility depends only on the constructor flag, so it is set once per inflated row
			// and stays correct when the row is recycled.
			views.selectorroot.setVisibility(isCommitOrder ? View.VISIBLE : View.INVISIBLE);
			views.arrowroot.setVisibility(isCommitOrder ? View.INVISIBLE : View.VISIBLE);
		}else
			views = (Views)convertView.getTag();
		
		Contacts contacts = items.get(position);
		
		views.name.setText(contacts.getName());
		views.number.setText(contacts.getPhonenum());
		views.selector.setBackgroundResource(contacts.isSelect() ? R.drawable.plane_btn_check_on: R.drawable.plane_btn_check_off);
		return convertView;
	}


	public static class Views
	{
		public TextView name;
		public TextView number;
		public ImageView selector;
		public RelativeLayout selectorroot;
		public RelativeLayout arrowroot;
	}
}
