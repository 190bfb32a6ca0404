/*
 * Shows a horizontal strip holding a pager of banner buttons, which advances by itself every five
 * seconds while the strip is attached. updateBanners copies the list and, when asked to show it,
 * has the inner adapter build one Button per banner. Banners whose bitmap is already loaded become
 * clickable and fire the callback, while the others get a placeholder and hide the whole strip. A
 * Timer thread advances currentIndex and posts the page change to the pager. User drags stop the
 * timer and a return to idle restarts it.
 */
package com.quavitia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitia.core.DalritecViewPager;
import com.quavitia.model.huoche.bean.PlaneBanner;
import com.quavitia.dalritec.huoche.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlaneBannersView extends LinearLayout implements DalritecViewPager.OnPageChangeListener{

	public interface OnBannerItemClickListener {
		public void onBannerClicked(PlaneBanner banner);
	}
	private OnBannerItemClickListener onBannerItemClickListener;
	
	/**
	 * Index of the page shown or about to be shown. It is written both by onPageSelected on the UI
	 * thread and by the timer thread.
	 */
	private int currentIndex = 0;
	private ArrayList<PlaneBanner> banners = new ArrayList<PlaneBanner>();
	private Timer autoTimer;
	private DalritecViewPager pager;
	private ContentPagerAdapter contentPagerAdapter;
	private Context context;
	private Runnable callBackRun;
	/**
	 * Reflects the last banner handled by setItems: true when that banner's bitmap was loaded.
	 */
	private boolean bannersIsShow;
	
	
	public PlaneBannersView(Context context) {
		super(context);
		init(context);
	}

	public PlaneBannersView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
		this.onBannerItemClickListener = onBannerItemClickListener;
	}
	
	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams layoutParams = null;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pager = new DalritecViewPager(this.context);
		pager.setLayoutParams(layoutParams);
		pager.setId(551170);
		pager.setOnPageChangeListener(this);
		this.addView(pager);
		contentPagerAdapter = new ContentPagerAdapter();
		pager.setAdapter(contentPagerAdapter);
	}
	
	/**
	 * The list is copied, so later changes to the caller's list do not reach the view. With flg
	 * false the old pages stay in place and only the strip is hidden.
	 */
	public void updateBanners(boolean flg,ArrayList<PlaneBanner> banners) {
		this.banners.clear();
		this.banners.addAll(banners);
		if (flg) {
			this.setVisibility(View.VISIBLE);
			contentPagerAdapter.setItems(this.banners);
			// Setting the adapter again after setItems makes the pager rebuild its pages from the
			// new list.
			pager.setAdapter(contentPagerAdapter);
		}else {
			this.setVisibility(View.GONE);
			this.bannersIsShow=false;
		}
	}
	
	private class ContentPagerAdapter extends PagerAdapter {
		private ArrayList<View> pages = new ArrayList<View>();
		
		public void setItems(ArrayList<PlaneBanner> banners) {
			pages.clear();
			if(banners != null){
				for (PlaneBanner banner : banners) {
					android.widget.Button view = new android.widget.Button(context);
					view.setTag(banner);
					banner.setImageUrl(banner.getImageUrl());
					SoftReference<Bitmap> bitmapRef = banner.getImage();
					if (bitmapRef != null && bitmapRef.get() != null) {
						bannersIsShow=true;
						view.setText("");
						view.setBackgroundDrawable(new BitmapDrawable(bitmapRef.get()));
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								PlaneBanner b =(PlaneBanner) v.getTag();
								if(onBannerItemClickListener != null){
									onBannerItemClickListener.onBannerClicked(b);
								}
							}
						});
						// callBackRun must be set through setCallBack before any banner with a
						// loaded bitmap arrives; it runs once for each such banner.
						callBackRun.run();
					}else {
						view.setText("");
						view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
						view.setTextColor(0xff999999);
						view.setBackgroundResource(R.drawable.expander);
						view.setOnClickListener(null);
						bannersIsShow=false;
						// One banner without a bitmap hides the whole strip. A later loaded banner
						// sets the flag true again but does not make the strip visible.
						PlaneBannersView.this.setVisibility(View.GONE);
						
					}
					pages.add(view);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, since instantiateItem returns the view itself.
			return arg0 == arg1;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page, 0);
			

			return page;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View page = (View) object;
			container.removeView(page);
		}
	}
	
	private void startAutoTimer() {
		// A non-null timer means one is already scheduled, so repeat calls do nothing.
		if (autoTimer == null) {
			int interval = 5*1000;
			autoTimer = new Timer();
			autoTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the timer thread. For example, with 3 pages and currentIndex 2, the
					// index becomes 3, wraps to 0, and page 0 is posted; a negative index also
					// resets to 0.
					if(contentPagerAdapter.getCount() > 0){
						currentIndex++;
						if (currentIndex >= contentPagerAdapter.getCount() || currentIndex < 0) {
							currentIndex = 0;
						}
						// The page change is posted so it happens on the UI thread rather than the
						// timer thread.
						pager.post(new Runnable() {
							
							@Override
							public void run() {
								pager.setCurrentItem(currentIndex, true);
								
							}
						});
					}
					
				}
			}, interval, interval);
		}
	}
	
	private void stopAutoTimer() {
		if (autoTimer != null) {
			autoTimer.cancel();
		}
		// Nulling lets startAutoTimer create a new Timer, since a cancelled Timer cannot be
		// scheduled again.
		autoTimer = null;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoTimer();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping on detach ends the timer thread so it no longer posts page changes to a
		// detached pager.
		stopAutoTimer();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the timer's next step relative to a page the user picked.
		this.currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// 1：拖动中，0：空闲
		if(arg0 == 1){
			// Dragging (state 1) stops auto-advance, and idle (state 0) restarts it with a full
			// five-second delay; other states leave the timer as it is.
			stopAutoTimer();
		}else if(arg0 == 0){
			startAutoTimer();
		}
	}
	
	public void setCallBack(Runnable run){
		this.callBackRun=run;
	}
	
	public boolean getBannerShow(){
		// True only when the pager holds attached pages and the last banner handled had a bitmap.
		if(pager.getChildCount()>0&&bannersIsShow==true){
			return true;
		}else {
			return false;
		}
	}

}
