/*
 * Shows the stored orders as OrderListItemView rows, loading them from SyncDatabaseHelper on a
 * background thread. updateItems raises isDataLoading and runs the start listener. A worker thread
 * then reads the orders into a separate list and posts a task to the Handler, which swaps them
 * into items, clears the flag, refreshes and runs the end listener. Listeners must be set before
 * updateItems for that run to see them.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.OrderListItemView;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Order> items;
	private boolean isDataLoading;
	private Handler handler;
	private Runnable loadStartListener;
	private Runnable loadEndListener;
	
	public OrderListAdapter(Context context){
		this.context = context;
		// The Handler binds to the looper of the thread that creates the adapter, so the list swap
		// and both callbacks run there.
		handler = new Handler();
		items = new ArrayList<Order>();
	}
	
	public void updateItems(){
		isDataLoading = true;
		if(loadStartListener!=null){
			loadStartListener.run();
		}
		// The worker fills only this local list, so items is changed only on the handler's thread,
		// where the list reads it.
		final ArrayList<Order> orders = new ArrayList<Order>();
		// Load orders off the UI thread, then publish them on the handler's thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SyncDatabaseHelper helper = new SyncDatabaseHelper(context);
				helper.open();
				orders.addAll(helper.getOrderList(false));
				helper.close();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						items.clear();
						items.addAll(orders);
						isDataLoading = false;
						notifyDataSetChanged();
						if(loadEndListener!=null){
							loadEndListener.run();
						}
					}
				});
			}
		}).start();
	}
	public void setLoadStartListener(Runnable listener){
		loadStartListener = listener;
	}
	public void setLoadEndListener(Runnable listener){
		loadEndListener = listener;
	}
	
	public boolean isDataLoading(){
		return isDataLoading;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Order getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are built in code at a fixed 130 dp height, and recycled rows only get a new
			// order.
			convertView = new OrderListItemView(context);
			((OrderListItemView)convertView).setHeight(Tools.dp2px(context, 130));
		}
		Order order = items.get(position);
		((OrderListItemView)convertView).setOrder(order);
		
		return convertView;
	}

}
