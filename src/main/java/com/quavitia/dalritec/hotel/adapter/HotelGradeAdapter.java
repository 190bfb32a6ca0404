/*
 * Lists plain strings, one hotel_grad_item row each, with a single text view filled per position.
 * setItems swaps in the caller's list and redraws only when that list is non-null. getView reuses
 * rows through a ViewHolder stored in the view's tag.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class HotelGradeAdapter extends BaseAdapter {

    private TheApplication mApplication;
    
    /**
     * Starts empty, so getCount returns 0 until setItems supplies a list.
     */
    private List<String> str;

    public HotelGradeAdapter(TheApplication mApplication) {
        this.mApplication = mApplication;
        str = new ArrayList<String>();
    }
    public void setItems(List<String> grade) 
    {
        if (grade != null) 
        {

            if(str != null)
            {
                str = grade;
            }
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return str.size();
    }

    @Override
    public Object getItem(int position) {
        return str.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) 
        {
            // Inflates from the application context each time a new row is needed; no inflater is
            // cached in this adapter.
            convertView = LayoutInflater.from(mApplication).inflate(R.layout.hotel_grad_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mNameText = (TextView) convertView.findViewById(R.id.listnameitm);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Empty entries clear the text so a recycled row never shows the previous string.
        if (!SclTools.isEmpty(str.get(position))) {
            mViewHolder.mNameText.setText(str.get(position));
        } else {
            mViewHolder.mNameText.setText("");
        }
        return convertView;
    }
    
    static class ViewHolder {
        TextView mNameText;
    }

}
