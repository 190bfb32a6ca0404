/*
 * Builds one flat city list for a picker by joining four database queries in a fixed order. Any of
 * them may include title rows that act as section headers. After loading, it records the list
 * position of each title, so a caller can scroll to a section by its title through
 * getTitlePosition. The data is read once in the constructor and never reloaded. getView shows
 * either a header or a city name with its pinyin in grey.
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
import java.util.HashMap;

public class SelectCityAdapter extends BaseAdapter {
    private LayoutInflater lif;
    private CitiesDatabaseHelper citiesDatabaseHelper;
    private ArrayList<City> items;
    private HashMap<String, Integer> titlePos;

    public SelectCityAdapter(Context context) {
        lif = LayoutInflater.from(context);

        // The helper comes from a static method and not from a new instance. It is opened only for
        // the duration of the four loads.
        citiesDatabaseHelper = CitiesDatabaseHelper.getCitiesDatabaseHelper(context);

        citiesDatabaseHelper.open();

        items = new ArrayList<City>();
        items.addAll(citiesDatabaseHelper.getChangyongCities());
        items.addAll(citiesDatabaseHelper.getHotCities());
        items.addAll(citiesDatabaseHelper.getLvyouCities());
        items.addAll(citiesDatabaseHelper.getAllCities());

        citiesDatabaseHelper.close();

        titlePos = new HashMap<String, Integer>();

        City c;
        // If two title rows share a title, the later position overwrites the earlier one in the
        // map.
        for (int i=0; i<items.size(); i++) {
            c = items.get(i);
            if (c.isTitle()) {
                titlePos.put(c.getTitle(), i);
            }
        }
    }

    /**
     * Returns -1 both for an empty title and for a title with no header row. Callers must check
     * for it before scrolling.
     */
    public int getTitlePosition(String title) {
        if (Tools.isEmpty(title)) {
            return -1;
        } else {
            Integer ii = titlePos.get(title);
            return ii == null ? -1 : ii;
        }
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

        // A row shows exactly one of its two text views. GONE removes the other view's space, so
        // header rows and city rows can differ in height.
        views.title.setVisibility(city.isTitle()?View.VISIBLE:View.GONE);
        views.name.setVisibility(city.isTitle()?View.GONE:View.VISIBLE);

        views.title.setText(city.getTitle());

        // Html.fromHtml turns the font tag into grey styling for the pinyin, placed after the name
        // and a space.
        views.name.setText(Html.fromHtml(city.getName() + " <font color=\"#999999\">" + city.getPinyin() + "</font>"));

        return convertView;
    }

    public static class Views {
        public TextView title; 
        public TextView name; 
    }
}
