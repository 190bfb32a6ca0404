/*
 * Shows an auto-advancing, horizontally paged strip of banners built from the "bottom_banner"
 * online config parameter. updateBanners parses that JSON array into Banner objects, queues a
 * download for each image not yet on disk, and hands the list to the inner adapter, which builds
 * one Button page per banner. While the view is attached and no drag is in progress, a Timer
 * advances the shared currentIndex every five seconds; onPageSelected keeps that index in step
 * with manual swipes. Tapping a page with a loaded image opens its detail URL in WebViewActivity
 * through the hosting MainActivity.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class BannersView extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Tag attached to every image download queued by updateBanners.
	 */
	public static final String BannersView_DOWNADIMAGE_FLAG = "BannersView_DOWNADIMAGE_FLAG";

	private Context context;
	private ViewPager pager;
	private ContentPagerAdapter contentPagerAdapter;

	private Timer autoTimer;
	/**
	 * Page the auto timer advances from; it is written on the timer thread and also by
	 * onPageSelected on the UI thread.
	 */
	private int currentIndex = 0;

	/**
	 * Parsed banners, rebuilt from scratch on each updateBanners call.
	 */
	private ArrayList<Banner> banners = new ArrayList<Banner>();

	public BannersView(Context context) {
		super(context);
		init(context);
	}

	public BannersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		// 10dp padding on the left, right and bottom, none on top.
		setPadding(Tools.dp2px(this.context, 10), 0, Tools.dp2px(this.context, 10),
				Tools.dp2px(this.context, 10));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pager = new ViewPager(this.context);
		pager.setLayoutParams(lp);
		pager.setId(551170);
		pager.setOnPageChangeListener(this);
		addView(pager);

		contentPagerAdapter = new ContentPagerAdapter();
		pager.setAdapter(contentPagerAdapter);
	}

	public void updateBanners() {
		// Cleared before parsing, so entries from an earlier call never mix with new ones.
		banners.clear();
		try {
			String result = MobclickAgent.getConfigParams(context, "bottom_banner");
			if (Tools.DEBUG) {
				Log.i("BannersView", "BottomBanner Result : " + result);
			}
			JSONArray array = new JSONArray(result);
			if (array != null) {
				// The strip is shown only when there is at least one complete triple: a length of
				// 3 opens it, a length of 2 hides it.
				boolean open = array.length() >= 3 ? true : false;
				// Entries come in triples: title, image url, detail url
				for (int tindex = 0; tindex < array.length(); tindex += 3) {

					int iindex = tindex + 1;
					int dindex = tindex + 2;
					// A trailing partial triple is skipped: with length 7 the loop reaches tindex
					// 6, dindex 8 is out of range, so only two banners are built.
					if (dindex < array.length()) {
						Banner banner = new Banner();
						banner.setTitle(array.optString(tindex));
						// setImageUrl also tries to decode the cached file; false means the file
						// is not on disk, so a download is queued below.
						boolean has = banner.setImageUrl(array.optString(iindex));
						banner.setDetailUrl(array.optString(dindex));
						banners.add(banner);

						if (!has) {
							SclDownloadImageHelper sclDownloadImageHelper = new SclDownloadImageHelper(
									context);
							SclDownloadImageHelper.Image image = new SclDownloadImageHelper.Image();
							image.mFlag = BannersView_DOWNADIMAGE_FLAG;
							image.mName = banner.getImageName();
							// The file is saved under the MD5-derived name in the icons directory,
							// the same path Banner.setImageUrl reads back.
							image.mPath = Tools.getIconsPath();
							image.mUrl = banner.getImageUrl();
							sclDownloadImageHelper.appendImage(image);
						}
					}
				}

				if (open) {
					setVisibility(View.VISIBLE);
					contentPagerAdapter.setItems(banners);
				}
				else {
					setVisibility(View.GONE);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check keeps one Timer at most, so repeated attach or idle events do nothing; the
	 * first tick comes after 5 seconds, then every 5 seconds.
	 */
	private void startAutoTimer() {
		if (autoTimer == null) {
			autoTimer = new Timer();
			autoTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (contentPagerAdapter.getCount() > 0) {
						++currentIndex;
						// Wraps to the first page after the last, e.g. with 3 pages the index goes
						// 1, 2, 0.
						if (currentIndex >= contentPagerAdapter.getCount() || currentIndex < 0) {
							currentIndex = 0;
						}
						// TimerTask runs off the UI thread, so the page change is posted to the
						// pager.
						pager.post(new Runnable() {
							@Override
							public void run() {
								pager.setCurrentItem(currentIndex, true);
							}
						});
					}
				}
			}, 5000, 5000);
		}
	}

	private void stopAutoTimer() {
		if (autoTimer != null) {
			autoTimer.cancel();
		}
		// A cancelled Timer cannot be rescheduled, so the field is nulled to let startAutoTimer
		// create a fresh one.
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
		stopAutoTimer();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Lets the auto timer continue from a page the user swiped to.
		currentIndex = arg0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Auto-advance pauses while the user drags and restarts, with a fresh five-second delay,
		// once scrolling settles.
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			stopAutoTimer();
		}
		else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
			startAutoTimer();
		}
	}

	private class ContentPagerAdapter extends PagerAdapter {

		private ArrayList<View> pages = new ArrayList<View>();

		public ContentPagerAdapter() {

		}

		/**
		 * Rebuilds every page from the banner list, then notifyDataSetChanged makes the pager drop
		 * its old views.
		 */
		public void setItems(final ArrayList<Banner> banners) {
			pages.clear();
			if (banners != null) {
				for (final Banner banner : banners) {
					Button view = new Button(context);
					// Setting the same URL again re-reads the cached file, so images downloaded
					// since updateBanners show up now.
					banner.setImageUrl(banner.getImageUrl());
					Bitmap bitmap = banner.getImage();
					// A missing bitmap gives a text placeholder page with no click handler.
					if (bitmap == null) {
						view.setText("\u52a0\u8f7d\u4e2d");
						view.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								16.0f);
						view.setTextColor(0xff999999);
						view.setBackgroundResource(R.drawable.expander);
					}
					else {
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty detail URL makes the tap do nothing; otherwise the
								// context is cast to MainActivity, so the host must be one.
								if (!Tools.isEmpty(banner.getDetailUrl())) {
									Intent intent = new Intent(context, WebViewActivity.class);
									intent.putExtra("title", banner.getTitle());
									intent.putExtra("load_url", banner.getDetailUrl());
									((MainActivity) context).startNextActivity(intent);
								}
							}
						});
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
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are prebuilt in setItems, so this only attaches the existing view.
			View page = pages.get(position);
			container.addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			View page = (View) obj;
			container.removeView(page);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page views themselves are the keys returned by instantiateItem.
			return arg0 == arg1;
		}
	}

	/**
	 * One banner entry; its bitmap is held through a SoftReference, so it may be reclaimed, after
	 * which getImage returns null.
	 */
	public static class Banner {

		private String title;
		private String imageUrl;
		private String detailUrl;

		private SoftReference<Bitmap> image;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImageName() {
			// The cache file name is the MD5 of the image URL, or empty when there is no URL.
			return Tools.isEmpty(imageUrl) ? "" : Tools.MD5(imageUrl);
		}

		public String getImageUrl() {
			return imageUrl;
		}

		// Returns true when the image is already cached on disk
		public boolean setImageUrl(String url) {
			// Any path that does not find a decodable cached file clears the image reference and
			// returns false.
			imageUrl = url;
			if (Tools.isEmpty(imageUrl)) {
				image = null;
			}
			else {
				String name = getImageName();
				if (Tools.isEmpty(name)) {
					image = null;
				}
				else {
					Bitmap bitmap = BitmapFactory.decodeFile(Tools.getIconsPath() + "/" + name);
					if (bitmap != null) {
						image = new SoftReference<Bitmap>(bitmap);
						return true;
					}
					else {
						image = null;
					}
				}
			}
			return false;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public void setDetailUrl(String url) {
			detailUrl = url;
		}

		public Bitmap getImage() {
			return image != null ? image.get() : null;
		}
	}
}
