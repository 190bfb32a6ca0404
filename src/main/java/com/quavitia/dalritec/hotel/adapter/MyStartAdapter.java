/*
 * Gallery adapter over a list of bitmaps, giving one ImageView per entry that fills the gallery
 * and crops around the centre.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** The welcome screen's cover gallery: one full-size picture a page. */
public class MyStartAdapter extends BaseAdapter {

	private final Context mContext;
	private List<Bitmap> mListBit = new ArrayList<Bitmap>();

	public MyStartAdapter(Context context) {
		mContext = context;
	}

	public void setListBit(List<Bitmap> listBit) {
		// Null becomes an empty list, so getCount never meets null.
		mListBit = listBit != null ? listBit : new ArrayList<Bitmap>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListBit.size();
	}

	@Override
	public Object getItem(int position) {
		// This indexes directly, so an out-of-range position throws.
		return mListBit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView, and its scale, params and bitmap
		// are set again on every bind.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The params are Gallery.LayoutParams because the views go into a Gallery, and
		// MATCH_PARENT in both directions makes each page span it.
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setImageBitmap(mListBit.get(position));
		return image;
	}
}
