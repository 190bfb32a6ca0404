package com.quavitia.apps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.base.BaseActivity;
import com.quavitia.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Sp;

public class GuideFirstActivity extends  BaseActivity implements View.OnClickListener {
	//所有的页面
	private ContentPagerAdapter contentPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//内容的ViewPager
		ViewPager pager = new ViewPager(this);
		pager.setId(264);
		contentPagerAdapter = new ContentPagerAdapter(this, this);
		pager.setAdapter(contentPagerAdapter);
		setContentView(pager);
		// Sp must be initialized before onClick calls Sp.saveGuideFirst.
		Sp.init(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// Storing 1 records that the guide has been shown. The home screen is then reached by the
		// custom-scheme link rather than by an explicit class.
		Sp.saveGuideFirst(1, this);	
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxtrain://homepage"));
		startActivity(intent);
		finish();
	}


	/**
	 * 类描述: 页面内容的PagerAdapter，即ViewPager的数据源
	 *
	 */
	private static class ContentPagerAdapter extends PagerAdapter {
		private LinearLayout rightView ;
		private LinearLayout leftView ;
		private RelativeLayout threeView ;
		
		/**
		 * Each page is sized to the screen width in pixels read from the default display.
		 */
		public ContentPagerAdapter(GuideFirstActivity context, View.OnClickListener onClickListener) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			ViewGroup.LayoutParams lp = null;
			//背景图：图片要足够大
			lp = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.FILL_PARENT);
			leftView = new LinearLayout(context);
			leftView.setLayoutParams(lp);
			leftView.setOrientation(LinearLayout.HORIZONTAL);
			leftView.setBackgroundResource(R.drawable.huoche_guide1);
			
			rightView = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.FILL_PARENT);
			rightView.setLayoutParams(lp);
			rightView.setBackgroundResource(R.drawable.huoche_guide1);
	
			
			threeView = new RelativeLayout(context);
			lp = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.FILL_PARENT);
			threeView.setLayoutParams(lp);
			threeView.setBackgroundResource(R.drawable.huoche_guide3);
			// A 100 dp strip anchored to the bottom of the last page holds the button. The button
			// is 48 dp tall and fills the strip's width minus 60 dp margins on each side.
			RelativeLayout goroot = new RelativeLayout(context);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Tools.dp2px(context, 100));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			goroot.setLayoutParams(rlp);
			
			threeView.addView(goroot);
			Button gobutton = new Button(context);
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Tools.dp2px(context, 48));
			rlp.leftMargin = rlp.rightMargin = Tools.dp2px(context, 60);
			gobutton.setLayoutParams(rlp);
			gobutton.setText("立即体验");
			gobutton.setTextColor(0xff2aa274);
			gobutton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			gobutton.setBackgroundResource(R.drawable.huoche_guide_go_button);
			// The listener passed in is the activity, so a click runs GuideFirstActivity.onClick.
			gobutton.setOnClickListener(onClickListener);
			goroot.addView(gobutton);
		}
		
		@Override
		public int getCount() {
			//导航页的个数
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = null;
			//根据位置，获取对象
			switch (position) {
			case 0:
				page = rightView;
				break;
			case 1:
				page = threeView;
				break;
			case 2:
				page = threeView;
				break;
			default:
				break;
			}
			// Index 0 places the page first among the container's children. The ViewPager
			// positions its pages by their adapter position, not by child order.
			container.addView(page, 0); 
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View page = null;
			//根据位置，获取对象
			switch (position) {
			case 0:
				page = rightView;
				break;
			case 1:
				page = threeView;
				break;
			case 2:
				page = threeView;
				break;
			default:
				break;
			}
			// Position maps to view exactly as in instantiateItem, so the same instance that was
			// added is removed.
			container.removeView(page);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

}
