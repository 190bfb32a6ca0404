/*
 * Shows a list of favorite hotels, one hotel_list_item row per Hotel, with name, nearby place or
 * address, comment score, grade and icon. setItems replaces the backing list and redraws even when
 * given null. getView reuses rows through a ViewHolder kept in the view's tag. The price area and
 * distance icon of the row layout are hidden on every bind, and each hotel's icon is loaded
 * through loadIcon with the application before it is drawn.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class HotelFavoriteAdapter extends BaseAdapter {

    /**
     * Serves both as the context for inflating rows and as the argument to each Hotel.loadIcon
     * call.
     */
    private TheApplication mApplication;
    
    private LayoutInflater mInflater;
    
    /**
     * Object List.
     */
    private List<Hotel> hotelList;

    public HotelFavoriteAdapter(TheApplication mApplication) {
        this.mApplication = mApplication;
        mInflater = LayoutInflater.from(mApplication);
        hotelList = new ArrayList<Hotel>();
    }
    
    @Override
    public int getCount() {
        return hotelList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotelList.get(position);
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
            mInflater.inflate(R.layout.hotel_list_item, null);
            mViewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.hotel_list_item, null);

            mViewHolder.icon = (ImageView) convertView.findViewById(R.id.ImageViewIcon);

            mViewHolder.hotelName = (TextView) convertView.findViewById(R.id.TextViewName);

            mViewHolder.star = (TextView) convertView.findViewById(
                    R.id.grade_description_text);

            mViewHolder.price = (TextView) convertView.findViewById(R.id.TextViewPrice);

            mViewHolder.praiserate = (TextView) convertView.findViewById(R.id.TextViewPraiserate);

            mViewHolder.around = (TextView) convertView.findViewById(R.id.TextViewAround1);

            mViewHolder.score = (TextView) convertView.findViewById(R.id.text_score);
            mViewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout_item);
            mViewHolder.mDistanceIcon = (ImageView) convertView.findViewById(R.id.littel_icon);

            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind: this adapter never fills the price or distance parts of the row
        // layout, so they are kept hidden.
        mViewHolder.price.setVisibility(View.INVISIBLE);
        mViewHolder.priceLayout.setVisibility(View.GONE);
        mViewHolder.mDistanceIcon.setVisibility(View.GONE);
       
        if (!SclTools.isEmpty(hotelList.get(position).mName)) {
            mViewHolder.hotelName.setText(hotelList.get(position).mName);
        } else {
            mViewHolder.hotelName.setText("");
        }
        Hotel mHotel = hotelList.get(position);
        // Prefers the nearby landmark, falls back to the address with its own prefix, and clears
        // the text when both are empty so a recycled row shows nothing stale.
        if (!SclTools.isEmpty(mHotel.mAround)) {
            mViewHolder.around.setText("靠近："+mHotel.mAround);
        } else {
            if (!SclTools.isEmpty(mHotel.mHoteladdress)) {
                mViewHolder.around.setText("地址："+mHotel.mHoteladdress);
            } else {
                mViewHolder.around.setText("");
            }
        }

        // The score is wrapped in an HTML font tag and rendered with Html.fromHtml to color it, at
        // 13sp. With no score, placeholder text replaces it and the score label is hidden.
        if (!SclTools.isEmpty(mHotel.mCommentScore)) {
            String praiserate = mHotel.mCommentScore + "";
            String str = "<font color =#FF599543>" + praiserate + "</font>";
            mViewHolder.praiserate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.praiserate.setText(Html.fromHtml(str));

            mViewHolder.score.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.praiserate.setText("暂无评分");
            mViewHolder.score.setVisibility(View.GONE);
        }

        if (!SclTools.isEmpty(mHotel.getGrade())) {
            mViewHolder.star.setVisibility(View.VISIBLE);
            mViewHolder.star.setText(mHotel.getGrade());
        } else {
            mViewHolder.star.setVisibility(View.GONE);
        }
        
        // mIcon is checked right after loadIcon. While it is null the placeholder drawable is
        // used; otherwise a new BitmapDrawable wrapping it is set on each bind.
        mHotel.loadIcon(mApplication);
        if (mHotel.mIcon !=null) {
            mViewHolder.icon.setBackgroundDrawable(new BitmapDrawable(mHotel.mIcon));
        } else {
            mViewHolder.icon.setBackgroundResource(R.drawable.hotel_noicon);
        }
        return convertView;
    }
    
    /**
     *  Add list to UI.
     */
    public void setItems(List<Hotel> favoriteHotels) {
        // A null argument keeps the current list but still triggers notifyDataSetChanged;
        // otherwise the caller's list object becomes the backing list.
        if (favoriteHotels != null) {
            if (hotelList != null) {
                hotelList = favoriteHotels;
            }
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Holds one row's views, kept in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView hotelName;
        TextView star;
        TextView price;
        TextView praiserate;
        TextView around;
        TextView score;
        LinearLayout priceLayout;
        ImageView mDistanceIcon;
    }

}
