/*
 * Supplies MtGridLayout with a count and one view per position; subclasses fill resource and build
 * each view in getView.
 */
package com.eltetor;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Gives MtGridLayout its cells: one view per entry of resource.
 */
public abstract class TrafficBasicGridLayoutAdapter<T> {

    protected Context context;
    protected List<T> resource;

    public TrafficBasicGridLayoutAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // A null resource counts as empty, so the grid shows no cells.
        return resource == null ? 0 : resource.size();
    }

    public abstract View getView(int position);
}
