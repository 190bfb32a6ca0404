/*
 * Lists hotel reviews, each row showing a quoted title, a star rating, the post time, the author
 * and the text. setItems swaps in the caller's review list and refreshes. getView fills a recycled
 * row from the review at that position and blanks any empty field. The flag set in the constructor
 * decides whether the rating bar is shown, and a touch listener keeps the user from changing that
 * bar.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.CommentContent;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class HotelDaodaoCommentAdapter extends BaseAdapter{
	
	private TheApplication mApplication;
	/**
	 * Chooses the rating bar mode: "flag_daodao" shows the bar with the review's score, and
	 * "flag_mine" hides it.
	 */
	private String flag;
	private List<CommentContent> commentList;
	private LayoutInflater inFlater;
	
	public HotelDaodaoCommentAdapter(TheApplication app) {
		mApplication = app;
		this.flag = "flag_daodao";
		commentList = new ArrayList<CommentContent>();
		inFlater = LayoutInflater.from(mApplication);
		
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null) {
			convertView = inFlater.inflate(R.layout.hotel_comment_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleText = (TextView)convertView.findViewById(R.id.title_comment);
			mViewHolder.mCommentRating = (RatingBar)convertView.findViewById(R.id.rating_comment);
			mViewHolder.mTimeText = (TextView)convertView.findViewById(R.id.time_comment);
			mViewHolder.mAuthorText = (TextView)convertView.findViewById(R.id.author_comment);
			mViewHolder.mContentText = (TextView)convertView.findViewById(R.id.content_comment);
			// The listener is attached once at inflation and stays with the recycled row. Field
			// initializers run before the constructor body, so the listener is non-null here.
			mViewHolder.mCommentRating.setOnTouchListener(forbiddenRatingChanged);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		if (!SclTools.isEmpty(commentList.get(position).getTitle())) {
			// The title is wrapped in double quotes, so a title Great is shown as "Great".
			mViewHolder.mTitleText.setText("\""+commentList.get(position).getTitle()+"\"");
		}else {
			// Each empty field is set to "" so a recycled row never keeps text from the review it
			// showed before.
			mViewHolder.mTitleText.setText("");
		}
		if (!SclTools.isEmpty(commentList.get(position).getPostTime())) {
			mViewHolder.mTimeText.setText(commentList.get(position).getPostTime());
		}else {
			mViewHolder.mTimeText.setText("");
		}
		// A flag matching neither value leaves the bar's visibility as the recycled row already
		// had it.
		if (!SclTools.isEmpty(flag) && flag.equals("flag_daodao")) {
			mViewHolder.mCommentRating.setVisibility(View.VISIBLE);
			mViewHolder.mCommentRating.setRating(commentList.get(position).getScore());
		}else if (!SclTools.isEmpty(flag) && flag.equals("flag_mine")){
			mViewHolder.mCommentRating.setVisibility(View.GONE);
		}
		if (!SclTools.isEmpty(commentList.get(position).getAuthor())) {
			mViewHolder.mAuthorText.setText(commentList.get(position).getAuthor());
		}else {
			mViewHolder.mAuthorText.setText("");
		}
		if (!SclTools.isEmpty(commentList.get(position).getContent())) {
			mViewHolder.mContentText.setText(commentList.get(position).getContent());
		}else {
			mViewHolder.mContentText.setText("");
		}
		return convertView;
	}
	
	/**
	 * A null list is ignored and no refresh is sent. Otherwise the list is held by reference, so
	 * changes to it appear on the next notifyDataSetChanged.
	 */
	public void setItems(List<CommentContent> daodaoCommentList) {
		if(daodaoCommentList != null){
			if (commentList != null) {
				commentList = daodaoCommentList;
			}	
			notifyDataSetChanged();
		}
	}
	
	// Consumes touches so the rating bar stays read-only
	private View.OnTouchListener forbiddenRatingChanged = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	static class ViewHolder {
		TextView mTitleText;
		RatingBar mCommentRating;
		TextView mTimeText;
		TextView mAuthorText;
		TextView mContentText;
	}

}
