/*
 * Shows hotel images in a list, one hotel_image_list_item per HotelDetail.HotelImage, with a
 * progress bar while an image's bitmap is missing. Each bind calls loadIcon and, once mIcon
 * exists, sizes the image view to full width at the bitmap's aspect ratio, using the width given
 * to setDidplayWidth. That call must come before rows with bitmaps are bound; until then the width
 * is 0 and such rows get height 0. recyle asks every image to release its bitmap through
 * recycleIcon.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class HotelImageListAdapter extends BaseAdapter {

    private TheApplication mApplication;
    
    private LayoutInflater mInflater;
    
    /**
     * Object List.
     */
    private List<HotelDetail.HotelImage> imageList;
    
    /**
     * Display width in pixels, set only through setDidplayWidth; it defaults to 0.
     */
    private int mDisWidth;

    public HotelImageListAdapter(TheApplication mApplication) {
        this.mApplication = mApplication;
        mInflater = LayoutInflater.from(mApplication);
        imageList = new ArrayList<HotelDetail.HotelImage>();
    }
    
    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder;
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.hotel_image_list_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.mHotelImage = (ImageView) convertView.findViewById(R.id.hotel_image);
            mViewHolder.mHotelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewHolder.mHotelProgressBar =  (ProgressBar) convertView.findViewById(R.id.image_progressbar);

            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        imageList.get(position).loadIcon(mApplication);
        if (imageList.get(position).mIcon !=null) 
        {
            // Example: display width 1080 and an 800x600 bitmap give 1080 * 600 / 800 = 810 px.
            // Multiplying before dividing keeps integer division from losing the ratio.
            int width = imageList.get(position).mIcon.getWidth();
            int height = imageList.get(position).mIcon.getHeight(); 
            // scale height so the image fills the display width
            int sh = mDisWidth * height / width;
             ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        sh);
            mViewHolder.mHotelImage.setLayoutParams(params);
            mViewHolder.mHotelImage.setBackgroundDrawable(new BitmapDrawable(imageList.get(position).mIcon));
            // Hidden once the bitmap is shown. When mIcon is null the bar is shown instead, and
            // the view keeps the layout params and background from its previous use.
            mViewHolder.mHotelProgressBar.setVisibility(View.GONE);
        } 
        else 
        {
            mViewHolder.mHotelProgressBar.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     *  Add list to UI.
     */
    public void setItems(ArrayList<HotelDetail.HotelImage> mImageList) {
        // A null list is ignored with no redraw; otherwise the caller's list object becomes the
        // backing list.
        if (mImageList != null) {
            if (imageList != null) {
                imageList = mImageList;
            }
            this.notifyDataSetChanged();
        }
    }
    
    public void setDidplayWidth(int width)
    {
    	mDisWidth = width;
    }
    
    static class ViewHolder {
        ImageView mHotelImage;
        ProgressBar mHotelProgressBar;
    }
    
    public void recyle()
    {
    	// Only the bitmaps are released. The list itself is kept, so getView still calls loadIcon
    	// for any row bound afterwards.
    	if (imageList != null && imageList.size() > 0)
    	{
    		for (int i = 0; i< imageList.size(); i++)
    		{
    			imageList.get(i).recycleIcon();
    		}
    	}
    }
}
