/*
 * Pages through a hotel's images with a support ViewPager whose adapter reads the count and the
 * bitmaps directly from the screen's HotelDetailImagesActModel. onCreate wires up the pager, runs
 * the base setup and then asks the model to fetch the images. Each model update refreshes the
 * adapter and the caption. The caption is recomputed from the current page whenever a page is
 * selected or the data changes.
 */
package com.quavitia.hotel;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelDetailImagesActModel;

/**
 * The hotel's images, one a page, with the image's title and place ("2/5"). The model is the one
 * the detail registered under this screen's name with the hotel set.
 */
public class HotelDetailImagesActivity extends KxUMActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private TextView titleText;
	private final ImagesAdapter adapter = new ImagesAdapter();

	@Override
	protected KxActModel onCreateActModel() {
		return new HotelDetailImagesActModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_detail_images);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setTitle("酒店图片");
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.image_title);
		pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		super.onCreate(savedInstanceState);
		((HotelDetailImagesActModel) getActModel()).httpHotelImages();
	}

	@Override
	public void onUpdateViewsWithActModel(KxActModel actModel) {
		super.onUpdateViewsWithActModel(actModel);
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		HotelDetailImagesActModel model = (HotelDetailImagesActModel) getActModel();
		int n = model.getImageCount();
		int i = pager.getCurrentItem();
		// With 5 images and page index 1, the caption reads "2/5" followed by that image's title;
		// with no images it shows the no-images text.
		titleText.setText(n > 0 ? (i + 1) + "/" + n + "  " + model.getImageTitle(i) : "暂无图片");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTitle();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ImagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			HotelDetailImagesActModel model = (HotelDetailImagesActModel) getActModel();
			// Counts zero while there is no model yet.
			return model == null ? 0 : model.getImageCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh ImageView. Its bitmap is read from the model when the page is
			// created and is refreshed only through the recreation that getItemPosition forces.
			ImageView v = new ImageView(HotelDetailImagesActivity.this);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			v.setImageBitmap(((HotelDetailImagesActModel) getActModel()).getImage(position));
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate
			// all live pages, so newly loaded bitmaps appear.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
