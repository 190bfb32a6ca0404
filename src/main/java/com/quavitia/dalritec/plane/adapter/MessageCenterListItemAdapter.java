/*
 * Shows pushed messages as rows with a date line, text, an unread marker and a picture spanning
 * nearly the screen width. The constructor takes an Activity so it can read the display width and
 * fix imageViewWidth once. getView sizes each picture to keep its aspect ratio. When a message has
 * no bitmap yet, getView attaches the shared download helper to it, queues it with the load helper
 * and shows a white placeholder.
 */
package com.quavitia.dalritec.plane.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.PushMessage;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.model.SclLoadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private List<PushMessage> mItems;
	private DisplayMetrics dm = new DisplayMetrics();
	private SclLoadImageHelper loadImageModel;
	private SclDownloadImageHelper downloadImageModel;
	private int imageViewWidth = 0;
	public static class Views {
		public TextView date;
		public TextView title;
		public LinearLayout unread;
		public ImageView image;
	}
	
	public MessageCenterListItemAdapter(Activity context){
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<PushMessage>();
		downloadImageModel = new SclDownloadImageHelper(context);
		loadImageModel = new SclLoadImageHelper(context,MessageCenterListItemAdapter.this.getClass().getName());
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width, minus the pixel value Tools.dp2px returns for 10, minus 26 more pixels. If
		// that conversion gives 30, a 1080-pixel-wide screen yields 1024.
		imageViewWidth = dm.widthPixels - Tools.dp2px(context, 10)-26;
	}
	public void setItems(List<PushMessage> data){
		if(data != null){
			mItems = data;
			this.notifyDataSetChanged();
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
		if(convertView==null){
			views = new Views();
			convertView = mLif.inflate(R.layout.plane_message_center_list_item, null);
			views.date = (TextView)convertView.findViewById(R.id.TextViewDate);
			views.title = (TextView)convertView.findViewById(R.id.TextViewTitle);
			views.unread = (LinearLayout)convertView.findViewById(R.id.LinearLayoutUnread);
			views.image = (ImageView)convertView.findViewById(R.id.ImageViewContent);
			
			// The initial height is half the width. The height is replaced per row below, but the
			// width stays the same for every row.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth/2);
			views.image.setLayoutParams(lp);
			
			convertView.setTag(views);
		}else{
			views = (Views)convertView.getTag();
		}
		PushMessage data = mItems.get(position);
		// Date and time joined by a space, followed by a fixed suffix.
		views.date.setText(data.date+" "+data.time+" 发布");
		views.title.setText(data.content);
		views.unread.setVisibility(data.unread?View.VISIBLE:View.INVISIBLE);
		
		// Scale the image height to keep the source aspect ratio at the fixed width
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)views.image.getLayoutParams();
		// Float division keeps the ratio: a 2048 by 1024 image at width 1024 gives 1024/2048*1024
		// = 512.
		lp.height = (int)((float)imageViewWidth/data.imageWidth*data.imageHeight);
		views.image.setLayoutParams(lp);
		// The same download helper object is attached to every message still lacking its image,
		// and the loader is asked again each time such a row is bound.
		if(data.getImage()==null){
			data.downloadImageModel = downloadImageModel;
			loadImageModel.appendLoad(data);
			views.image.setBackgroundColor(0xffffffff);
		}else{
			views.image.setBackgroundDrawable(new BitmapDrawable(data.getImage()));
		}
		return convertView;
	}
}
