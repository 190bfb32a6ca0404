/*
 * Shows a list of CommentContent entries as rows of hotel_comment_item, with a ViewHolder kept in
 * each row's tag so recycled rows skip the view lookups. setItems replaces the list and redraws,
 * and getView fills the title, time, author and content for the row's position. The flag field
 * decides whether the rating bar is shown. Because the constructor sets it to "flag_mine", the
 * rating bar is hidden.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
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

public class HotelMineCommentAdapter extends BaseAdapter
{
	static class ViewHolder
	{
		public TextView mTitleText;
		public RatingBar mCommentRating;
		public TextView mTimeText;
		public TextView mAuthorText;
		public TextView mContentText;
	}
	
	private TheApplication mApplication;
	private LayoutInflater mInflater;

	private List<CommentContent> commentList;		
	/**
	 * Set once in the constructor; "flag_daodao" would show the score in the rating bar, and
	 * "flag_mine" hides it.
	 */
	private String flag;
	
	public HotelMineCommentAdapter(TheApplication application)
	{
		mApplication = application;
		mInflater = LayoutInflater.from(mApplication);
		commentList = new ArrayList<CommentContent>();
		flag = "flag_mine";
	}
	
	@Override
	public int getCount()
	{
		return commentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mViewHolder;
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.hotel_comment_item, null);
			mViewHolder = new ViewHolder();
			
			mViewHolder.mTitleText = (TextView) convertView.findViewById(R.id.title_comment);
			mViewHolder.mCommentRating = (RatingBar) convertView.findViewById(R.id.rating_comment);
			mViewHolder.mTimeText = (TextView) convertView.findViewById(R.id.time_comment);
			mViewHolder.mAuthorText = (TextView) convertView.findViewById(R.id.author_comment);
			mViewHolder.mContentText = (TextView) convertView.findViewById(R.id.content_comment);
			
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}	
		
		// Each field shows its value, or is cleared when the value is empty.
		if(!SclTools.isEmpty(commentList.get(position).getTitle())){
			// The title is wrapped in double quotes, while an empty title clears the field.
			mViewHolder.mTitleText.setText("\"" + commentList.get(position).getTitle() + "\"");
		}else{
			mViewHolder.mTitleText.setText("");
		}
		
		if(!SclTools.isEmpty(commentList.get(position).getPostTime())){
			mViewHolder.mTimeText.setText(commentList.get(position).getPostTime());
		}else{
			mViewHolder.mTimeText.setText("");
		}
		
		// With neither flag value, the rating bar keeps whatever visibility the recycled row last
		// had.
		if(!SclTools.isEmpty(flag) && flag.equals("flag_daodao")){
			mViewHolder.mCommentRating.setVisibility(View.VISIBLE);
			mViewHolder.mCommentRating.setRating(commentList.get(position).getScore());	
		}else if(!SclTools.isEmpty(flag) && flag.equals("flag_mine")){
			mViewHolder.mCommentRating.setVisibility(View.GONE);
		}
		
		if(!SclTools.isEmpty(commentList.get(position).getAuthor())){
			mViewHolder.mAuthorText.setText(commentList.get(position).getAuthor());
		}else{
			mViewHolder.mAuthorText.setText("");
		}
		
		if(!SclTools.isEmpty(commentList.get(position).getContent())){
			mViewHolder.mContentText.setText(commentList.get(position).getContent());
		}else{
			mViewHolder.mContentText.setText("");
		}

		return convertView;
	}
	
	/**
	 * A null list is ignored without a redraw; otherwise the adapter keeps the caller's list
	 * itself and redraws.
	 */
	public void setItems(List<CommentContent> mineCommentList)
	{
		if (mineCommentList != null)
		{
			if (commentList != mineCommentList)
			{
				commentList = mineCommentList;
			}
			notifyDataSetChanged();
		}
	}
}
