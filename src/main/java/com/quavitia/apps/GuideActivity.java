/*
 * A guide screen whose pages are images read from the folder returned by Tools.getInfoPath. The
 * adapter picks files whose names end in _0, _1, _2 and so on, then decodes each into a Bitmap
 * kept in the bit array. It shows each image as a page of a ViewPager, in suffix order. The last
 * page adds a button that opens HuocheMainActivity and closes this screen. onDestroy recycles the
 * decoded bitmaps. The back key is consumed, so the button is the way out of this screen.
 */
package com.quavitia.apps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.base.BaseActivity;
import com.quavitia.huoche.HuocheMainActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述: 应用的引导页
 */
public class GuideActivity extends  BaseActivity implements ViewPager.OnPageChangeListener {

	/** 记录自己 */
	public static GuideActivity ME = null;
	//所有的页面
	private ContentPagerAdapter contentPagerAdapter;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GuideActivity.ME = this;
		//内容的ViewPager
		viewPager = new ViewPager(this);
		// The ViewPager is created in code, so it is given an id by hand.
		viewPager.setId(8592);
		contentPagerAdapter = new ContentPagerAdapter();
		viewPager.setAdapter(contentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		setContentView(viewPager);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Returning true consumes the back key, so it does nothing on this screen.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  return true;
		  }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 排序
	 * @param list
	 */
	public static void sort(List<File> list) {

		// 按照文件名中的序号从大到小排序
		 Collections.sort(list, new Comparator<File>() {
		 	
		  // Names must split on "_" into exactly two parts with a numeric second part. For guide_3
		  // against guide_1, ret is 2, so -1 is returned and guide_3 sorts first. When either name
		  // has another shape, ret stays -1 and the result is 1. A parse failure returns 0.
		  public int compare(File o1, File o2) {
			  int ret = -1;
		   if (o1.getName().split("_").length==2 &&
				   o2.getName().split("_").length==2) {
		    try {
		     int p1 = Integer.parseInt(o1.getName().split("_")[1]);
		     int p2 = Integer.parseInt(o2.getName().split("_")[1]);
		     ret = p1 - p2;
		    } catch (Exception e) {
		     return 0;
		    }
		   }
			   return ret > 0 ? -1 : 1;
		  }
		  });
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
	}

	private Bitmap[] bit;
	/**
	 * Each bitmap is recycled and its slot cleared before the array itself is dropped, releasing
	 * the pixel memory of every guide page.
	 */
	public void recycle() {
		if (bit != null) {
			for (int i = 0; i < bit.length; i++) {
				if (bit[i] != null) {
					bit[i].recycle();
				}
			}
			for (int i = 0; i < bit.length; i++) {
				bit[i] = null;
			}
		}
		bit = null;
	}
	
	/**
	 * 类描述: 页面内容的PagerAdapter，即ViewPager的数据源
	 *
	 */
	private class ContentPagerAdapter extends PagerAdapter {
		//记录每个页面对应的view
		private ArrayList<View> pages = new ArrayList<View>();
		
		public ContentPagerAdapter() {
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			// A null listing, meaning the folder is missing or unreadable, leaves the adapter with
			// zero pages.
			File sdCardPath = new File(Tools.getInfoPath());
			File[] childArray = sdCardPath.listFiles();

			List<File> imgList = new ArrayList<File>();

			if (childArray!=null) {
				// 依次取出文件名以 "_序号" 结尾的图片
				for (int j = 0; j <childArray.length ; j++) {
					// For each j, the first matching entry in the listing wins and the rest are
					// skipped. Since j stops below the entry count, with entries x_0, x_1 and x_5
					// only x_0 and x_1 are taken.
					for (int i = 0; i < childArray.length; i++) {
						if (!childArray[i].isDirectory()
								&& !childArray[i].getName().contains("temp")
								&& childArray[i].getName().endsWith("_" + j )) {
							imgList.add(childArray[i]);
							break;
						}
					}
				}

				for (int i=0 ;i<imgList.size();i++){
					Log.i("test","name = "+imgList.get(i).getName());
				}

				// The array holds one slot per chosen file, in the same order as pages, so recycle
				// can free every image.
				bit = new Bitmap[imgList.size()];
				for (int i = 0; i < imgList.size(); i++) {
					bit[i] = Tools.loadImage(imgList.get(i).getAbsolutePath());
					if(bit!=null) {
						ImageView imgBackground = new ImageView(GuideActivity.this);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT
						);
						imgBackground.setLayoutParams(lp);

						imgBackground.setBackgroundDrawable( new BitmapDrawable(bit[i]));

						// The last image is wrapped in a RelativeLayout. A 252x55 dp button sits
						// centered 60 dp above its bottom edge; with a single image, that one page
						// gets the button.
						if (i==imgList.size()-1) {
							RelativeLayout relClick = new RelativeLayout(GuideActivity.this);
							Button mbtnClick = new Button(GuideActivity.this);
							lp = new RelativeLayout.LayoutParams(Tools.dp2px(GuideActivity.this,252), Tools.dp2px(GuideActivity.this,55));
							lp.bottomMargin = Tools.dp2px(GuideActivity.this,60);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							mbtnClick.setLayoutParams(lp);
							mbtnClick.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(GuideActivity.this, HuocheMainActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.input_activity_close_enter, R.anim.input_activity_open_enter);
								}
							});
							//设置一个背景图
							mbtnClick.setBackgroundResource(R.drawable.huoche_guide_go_button);

							mbtnClick.setText("立即体验");
							mbtnClick.setTextColor(0xff2aa274);
							mbtnClick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
							mbtnClick.setGravity(Gravity.CENTER);

							// The image needs RelativeLayout parameters to fill its new parent, so
							// the earlier ones are replaced.
							RelativeLayout.LayoutParams paramsBg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
							imgBackground.setLayoutParams(paramsBg);

							//添加控件
							relClick.addView(imgBackground);
							relClick.addView(mbtnClick);

							pages.add(relClick);
						}else{
							pages.add(imgBackground);
						}
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			//导航页的个数
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = null;
			// Pages are built once in the constructor. instantiateItem attaches the cached view,
			// and destroyItem detaches the same instance.
			page = pages.get(position);
			container.addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View page = null;
			page = pages.get(position);
			container.removeView(page);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
		
	}
}
