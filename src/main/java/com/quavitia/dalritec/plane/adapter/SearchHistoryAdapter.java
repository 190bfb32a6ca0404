/*
 * Shows recent search history (departure, arrival, date) read from a database helper that the
 * adapter keeps for its whole life. Each load or delete opens the helper, runs its queries and
 * closes it again. Deleting a row writes to the database and then reloads the list from it, rather
 * than removing the row in memory. A showDate flag controls whether the date column is visible.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.SearchHistory;
import com.quavitia.dalritec.plane.model.SearchHistoryDatabaseHelper;
import com.quavitia.dalritec.plane.view.DateView;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    private LayoutInflater lif;
    private SearchHistoryDatabaseHelper searchHistoryDatabaseHelper;

    private ArrayList<SearchHistory> items;

    private boolean showDate;

    public SearchHistoryAdapter(Context context) {
        lif = LayoutInflater.from(context);
        searchHistoryDatabaseHelper = new SearchHistoryDatabaseHelper(context);

        items = new ArrayList<SearchHistory>();

        updateItems();
    }

    public void updateItems() {
        items.clear();

        searchHistoryDatabaseHelper.open();
        items.addAll(searchHistoryDatabaseHelper.getLimit10SearchHistory());
        searchHistoryDatabaseHelper.close();

        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored. The item is taken before the list is cleared, since
     * the clear would otherwise lose it. The list is then rebuilt from the database inside the
     * same open/close, so rows not shown before the delete may now appear.
     */
    public void deleteItem(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return;
        }

        SearchHistory sh = items.get(pos);
        items.clear();

        searchHistoryDatabaseHelper.open();
        searchHistoryDatabaseHelper.deleteSearch(sh);
        items.addAll(searchHistoryDatabaseHelper.getLimit10SearchHistory());
        searchHistoryDatabaseHelper.close();

        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged itself, so the change shows only when rows are next
     * drawn.
     */
    public void setShowDate(boolean _showDate) {
        showDate = _showDate;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Views views;

        if (convertView == null) {
            views = new Views();

            convertView = lif.inflate(R.layout.plane_search_history_list_item_view, null);

            convertView.setTag(views);

            views.depart = (TextView) convertView.findViewById(R.id.depart);
            views.arrive = (TextView) convertView.findViewById(R.id.arrive);
            views.date = (DateView) convertView.findViewById(R.id.date);
        } else {
            views = (Views) convertView.getTag();
        }

        SearchHistory searchHistory = items.get(position);

        views.depart.setText(searchHistory.getDepart());
        views.arrive.setText(searchHistory.getArrive());
        views.date.setDate(searchHistory.getDate());

        // INVISIBLE rather than GONE keeps the date's space, so the columns line up whether or not
        // dates are shown.
        views.date.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    public static class Views {
        public TextView depart; 
        public TextView arrive; 
        public DateView date;
    }
}
