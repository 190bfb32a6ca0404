package com.meituan.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a WheelView's item views. In getItem and getEmptyItem, cachedView is a view the caller
 * passes back in, which can be reused instead of building a new one. Registered observers are how
 * the adapter reports data changes.
 */
public interface WheelViewAdapter{
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data set
	 * @param index the item index
	 * @param cachedView a cached view
	 * @param parent the parent ViewGroup
	 * @return the View for wheel item
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Get a View that displays an empty wheel item for placeholders.
	 * @param cachedView a cached view
	 * @param parent the parent ViewGroup
	 * @return the empty View
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter.
	 * @param observer the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
