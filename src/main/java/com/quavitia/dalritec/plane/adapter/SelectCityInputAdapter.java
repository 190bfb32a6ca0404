/*
 * Backs the city search list that the user types into. It starts empty and is filled either with
 * recent cities or with matches for the typed input, both read from a database helper obtained
 * through a static method. Each load opens the helper, runs one query and closes it, then redraws.
 * Rows use the same layout and title/name switching as the full city picker. A city with a
 * non-empty zhuanyi value gets a different label format.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.City;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public class SelectCityInputAdapter extends BaseAdapter {
    private LayoutInflater lif;
    private CitiesDatabaseHelper citiesDatabaseHelper;
    private ArrayList<City> items;

    public SelectCityInputAdapter(Context context) {
        lif = LayoutInflater.from(context);

        citiesDatabaseHelper = CitiesDatabaseHelper.getCitiesDatabaseHelper(context);

        items = new ArrayList<City>();
    }

    /**
     * Replaces the current contents with the recent cities.
     */
    public void showRecentCities() {
        items.clear();
        citiesDatabaseHelper.open();
        items.addAll(citiesDatabaseHelper.getRecentCities());
        citiesDatabaseHelper.close();
        notifyDataSetChanged();
    }

    /**
     * Passes the adapter's own list to the helper, and that call is what changes its contents.
     * This method does not clear the list first.
     */
    public void updateItemsWithInput(String input) {
        citiesDatabaseHelper.open();
        citiesDatabaseHelper.getSearchInputCities(items, input);
        citiesDatabaseHelper.close();
        notifyDataSetChanged();
    }

    /**
     * Empties the list without touching the database.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public City getItem(int position) {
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

            convertView = lif.inflate(R.layout.plane_select_city_list_item_view, null);

            convertView.setTag(views);

            views.title = (TextView) convertView.findViewById(R.id.title);
            views.name = (TextView) convertView.findViewById(R.id.name);
        } else {
            views = (Views) convertView.getTag();
        }

        City city = items.get(position);

        views.title.setVisibility(city.isTitle()?View.VISIBLE:View.GONE);
        views.name.setVisibility(city.isTitle()?View.GONE:View.VISIBLE);

        views.title.setText(city.getTitle());

        // With an empty zhuanyi, the label is "name pinyin". Otherwise it is "zhuanyi(name
        // pinyin)", so zhuanyi "A", name "B" and pinyin "c" give A(B c). In both forms the pinyin
        // is grey.
        views.name.setText(Html.fromHtml(Tools.isEmpty(city.getZhuanyi())?
                    city.getName() + " <font color=\"#999999\">" + city.getPinyin() + "</font>"
                    :
                    city.getZhuanyi() + "(" + city.getName() + " <font color=\"#999999\">" + city.getPinyin() + "</font>)"
                    ));

        return convertView;
    }

    public static class Views {
        public TextView title; 
        public TextView name; 
    }
}
