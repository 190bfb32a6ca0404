/*
 * Holds the adapted list and exposes it to subclasses, which supply getView; the count and the
 * items come straight from that list, and each item's id is its position.
 */
package com.eltetor;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list. setData and clear put another list in place (the one handed in is
 * never changed), then tell the observers.
 */
public abstract class TrafficBaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public TrafficBaseListAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItem never meet null.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items move and do not follow an item across
        // setData.
        return position;
    }

    public void setData(List<T> data) {
        list = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void clear() {
        list = new ArrayList<T>();
        notifyDataSetChanged();
    }

    public int getColor(int colorRes) {
        return context.getResources().getColor(colorRes);
    }
}
