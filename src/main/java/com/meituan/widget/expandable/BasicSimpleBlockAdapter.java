package com.meituan.widget.expandable;

import android.content.Context;
import android.view.View;

/**
 * Provides the header, item and foot views of a {@link BasicSimpleBlock}.
 */
public abstract class BasicSimpleBlockAdapter {

    protected final Context context;

    public BasicSimpleBlockAdapter(Context context) {

        this.context = context;
    }

    /** get the total number of the items in the Block */
    public abstract int getTotal();

    /** get the number of the items already loaded in the Block */
    public abstract int getCount();

    /**
     * Counts only loaded items: getTotal() may be above zero while this returns true.
     */
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /** get the item in the position */
    public abstract Object getItem(int position);

    /** get the view according the position */
    public abstract View getItemView(int position);
    
    /** get the header view of the Block */
    public abstract View getHeaderView();

    /** get the view of showing more, will be int the bottom of the block,could be null */
    public abstract View getFootView();

}
