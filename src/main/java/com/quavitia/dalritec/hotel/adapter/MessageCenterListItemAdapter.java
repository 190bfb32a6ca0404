/*
 * Shows push messages in a list, each row with a date and time line, the message text and an
 * image. The image width is computed once from the screen width, and each row's image height
 * follows the message's own aspect ratio. setItems swaps in a new list and redraws. getView asks
 * each message to load its bitmap before drawing it, and falls back to a white background.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.PushMessage;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterListItemAdapter extends BaseAdapter {
	
	private LayoutInflater mLif;
	private TheApplication mApplication;
	private List<PushMessage> mItems;
	
	/**
	 * Filled with the screen size in the constructor and used only to derive imageViewWidth.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private int imageViewWidth = 0;
	
	public MessageCenterListItemAdapter(TheApplication application, Activity context) {
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<PushMessage>();
		this.mApplication = application;
		
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is the screen width minus 10 dp minus 26 px; for a 720 px screen at density 2 that
		// is 720 - 20 - 26 = 674.
		imageViewWidth = dm.widthPixels - Tools.dp2px(context, 10.0F) - 26;
	}
	
	public void setItems(List<PushMessage> messages) {
		// A null list is ignored and the previous items stay shown; otherwise the given list
		// object itself becomes the backing list.
		if (messages != null) {
			this.mItems = messages;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PushMessage getItem(int position) {
		return mItems.get(position);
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
			convertView = mLif.inflate(R.layout.hotel_message_center_list_item, null);
			views.date = (TextView) convertView.findViewById(R.id.TextViewDate);
			views.title = (TextView) convertView.findViewById(R.id.TextViewTitle);
			views.image = (ImageView) convertView.findViewById(R.id.ImageViewContent);
			
			// New rows start at full width and half that height; the height is replaced on every
			// bind below.
			RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth / 2);
			views.image.setLayoutParams(imageLp);
			
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}
		PushMessage mPushMes = mItems.get(position);
		views.date.setText(mPushMes.date + " " + mPushMes.time + " 发布");
		views.title.setText(mPushMes.content);
		
		RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) views.image.getLayoutParams();
		// Height scales the fixed width by the message image's ratio, computed in float: with
		// width 674 and a 600 x 300 image, 674 / 600 * 300 = 337.
		imageLp.height = (int) ((float) imageViewWidth / mPushMes.imageWidth * mPushMes.imageHeight);
		views.image.setLayoutParams(imageLp);
		
		mPushMes.loadIcon(mApplication);
		// A white background is set when no bitmap is loaded, so a recycled row does not keep the
		// previous message's image.
		if (mPushMes.mIcon == null) {
			views.image.setBackgroundColor(0xffffffff);
		} else {
			views.image.setBackgroundDrawable(new BitmapDrawable(mPushMes.mIcon));
		}
		return convertView;
	}
	
	public static class Views {
		public TextView date;
		public TextView title;
		public ImageView image;
	}

}
