/*
 * Backs a list of saved receivers loaded from the sync database, with one-at-a-time selection and
 * deletion that updates both the in-memory list and the database. The constructor fills the list
 * at once, and later calls to updateItems reload it. checkReceiver and deleteReceiver find their
 * target through indexOf, so they rely on Receiver's equals. The isCommitOrder flag, fixed at
 * construction, decides whether each row shows a check selector or an arrow.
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
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;

import java.util.ArrayList;

/**
 * Each method that changes items ends with notifyDataSetChanged so the attached list redraws.
 */
public class ReceiverListAdapter extends BaseAdapter {
    private LayoutInflater lif;
    private ArrayList<Receiver> items;
    private Context context;
    private boolean isCommitOrder;

    public ReceiverListAdapter(Context context, boolean isCommitOrder) {
        this.context = context;
        this.isCommitOrder = isCommitOrder;
        lif = LayoutInflater.from(context);

        items = new ArrayList<Receiver>();

        updateItems();
    }

    /**
     * Replaces the whole list with the database contents. The helper is opened and closed around
     * the single query, so no connection is held between calls.
     */
    public void updateItems() {
        items.clear();

        SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(context);
        syncDatabaseHelper.open();

        items.addAll(syncDatabaseHelper.getReceiverList());

        syncDatabaseHelper.close();

        notifyDataSetChanged();
    }

    /**
     * Makes the selection exclusive. For items A, B and C, checking B gives index 1, so A and C
     * are set false and only B is set true. A receiver that is not in the list leaves every flag
     * unchanged and triggers no redraw.
     */
    public void checkReceiver(Receiver _r) {
        int index = items.indexOf(_r);

        if (index >= 0) {
            for (int i = 0; i < items.size(); i++) {
                Receiver r = items.get(i);
                r.setSelect(i == index);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Removes the receiver from memory first, then writes the "d" operation for it to the
     * database. An unknown receiver changes neither.
     */
    public void deleteReceiver(Receiver _r) {
        int i = items.indexOf(_r);

        if (i >= 0) {
            Receiver r = items.get(i);

            items.remove(r);

            SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(context);
            syncDatabaseHelper.open();

            syncDatabaseHelper.operatorReceiver(r, r, "d");

            syncDatabaseHelper.close();

            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list on each call, in list order. It is empty when nothing is selected.
     */
    public ArrayList<Receiver> getSelectedReceivers() {
        ArrayList<Receiver> rs = new ArrayList<Receiver>();

        for (int i = 0; i < items.size(); i++) {
            Receiver r = items.get(i);
            if (r.isSelect()) {
                rs.add(r);
            }
        }

        return rs;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Receiver getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so it changes whenever rows are removed or reloaded.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Views views;

        // Row widgets are looked up once per inflated view and cached in its tag. Recycled views
        // reuse them.
        if (convertView == null) {
            views = new Views();

            convertView = lif.inflate(R.layout.plane_receiver_list_item_view, null);

            convertView.setTag(views);

            views.name = (TextView) convertView.findViewById(R.id.receiver_name);
            views.number = (TextView) convertView.findViewById(R.id.receiver_number);
            views.address = (TextView) convertView.findViewById(R.id.receiver_address);

            views.selector = (ImageView) convertView.findViewById(R.id.selector);

            views.selectorroot = (RelativeLayout) convertView.findViewById(R.id.selector_root);
            views.arrowroot = (RelativeLayout) convertView.findViewById(R.id.arrow_root);

            // Visibility is set only when a row is first inflated, because isCommitOrder never
            // changes for this adapter. INVISIBLE keeps the hidden part's space in the row.
            views.selectorroot.setVisibility(isCommitOrder ? View.VISIBLE : View.INVISIBLE);
            views.arrowroot.setVisibility(isCommitOrder ? View.INVISIBLE : View.VISIBLE);
        } else {
            views = (Views) convertView.getTag();
        }

        Receiver receiver = items.get(position);

        views.name.setText(receiver.getName());
        views.number.setText(receiver.getPhonenum());
        views.address.setText(receiver.getAddress());

        views.selector.setBackgroundResource(receiver.isSelect() ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);

        return convertView;
    }

    public static class Views {
        public TextView name; 
        public TextView number; 
        public TextView address; 

        public ImageView selector;

        public RelativeLayout selectorroot;
        public RelativeLayout arrowroot;
    }
}
