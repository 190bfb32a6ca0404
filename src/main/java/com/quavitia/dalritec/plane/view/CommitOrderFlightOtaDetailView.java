/*
 * Builds a full-screen overlay that lays a dimmed background, a tap-catching full-size button, an
 * info panel and a white top row (flight summary plus arrow) on top of each other. setFlightDetail
 * moves the top row and the info panel to the same Y and gives both the same flight result. show
 * fades the background in, has the panel show its loading or detail part and turns the arrow; hide
 * animates the panel out, fades the background and only then makes the container INVISIBLE. The
 * order of the addView calls in init sets the drawing order.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;

// 商议确认页代理商信息详情框容器
public class CommitOrderFlightOtaDetailView extends RelativeLayout {
	
	// 点击空白处要关闭, 需要不定长的按钮
	private Button bgButton;
	// 淡灰色背景
	private TextView bg;
	
	// 上下文句柄
	private Context context;

	// 屏幕上方的航班详情信息
	private FlightDetailView topFlightDetailView;
	// 航班详情框在屏幕的Y坐标
	private int flightDetailY;
	
	/**
	 * White row holding topFlightDetailView and the arrow; its topMargin is the Y that
	 * setFlightDetail sets, and its height matches the offset the info panel uses for its own
	 * contents.
	 */
	private RelativeLayout toproot;
	private ImageView arrow;
	// 箭头动画
    private RotateAnimation arrowDownAnim;
    /**
     * Reverse turn from 90 back to 0, started by hide.
     */
    private RotateAnimation arrowUpAnim;
	
	// 屏幕下方的代理商详情窗口
	private CommitOrderFlightOtaInfoView flightOtaInfoView;
	// 代理商详情框在屏幕的Y坐标
	private int flightOtaDetailY;
	// 该详情框的航班详情
	private CheckFlightPriceResult checkFlightPriceResult;
	
	public CommitOrderFlightOtaDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommitOrderFlightOtaDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommitOrderFlightOtaDetailView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The full-size background button and the top row both call the same listener; this class does
	 * not close itself, so the listener has to call hide.
	 */
	public void setCloseClickListener(View.OnClickListener listener) {
		bgButton.setOnClickListener(listener);
		topFlightDetailView.setOnClickListener(listener);
	}
	
	/**
	 * fy becomes the topMargin of both toproot and the info panel, so both start at the same Y.
	 * The panel pushes its contents down by the row height. For example, fy = 300 puts the row at
	 * 300 and the panel's content at 300 plus the row height.
	 */
	public void setFlightDetail(int fy, CheckFlightPriceResult flight) {
		this.flightDetailY = fy;
		this.checkFlightPriceResult = flight;
		
		RelativeLayout.LayoutParams toplp = (RelativeLayout.LayoutParams)toproot.getLayoutParams();
		toplp.topMargin = this.flightDetailY;
		toproot.setLayoutParams(toplp);
		
		// Both children get the same result object; the panel also records its size after the next
		// layout.
		this.flightOtaInfoView.setFlightDetail(this.checkFlightPriceResult);
		this.topFlightDetailView.setFlightDetail(this.checkFlightPriceResult);
	    this.flightOtaDetailY = flightDetailY;
	    RelativeLayout.LayoutParams foilp = (RelativeLayout.LayoutParams)this.flightOtaInfoView.getLayoutParams();
	    foilp.topMargin = this.flightOtaDetailY;
	    this.flightOtaInfoView.setLayoutParams(foilp);
	}
	
	/**
	 * Children are added bottom to top: dim bg, then bgButton, then the info panel, then toproot.
	 * Taps that miss the panel and the row reach bgButton, and the row draws over the top of the
	 * panel.
	 */
	private void init(Context context) {
		this.context = context;
		
		int padding = Tools.dp2px(context, 10);
		// Default Y, used until setFlightDetail is called.
		flightDetailY = Tools.dp2px(context, 90);
		 
		// 动画
	    int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
	    // 箭头朝向
        arrowDownAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnim.setDuration(duration); 
        arrowDownAnim.setFillEnabled(true);
        arrowDownAnim.setFillAfter(true);
        arrowUpAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnim.setDuration(duration); 
        arrowUpAnim.setFillEnabled(true);
        arrowUpAnim.setFillAfter(true);
        
		// 背景
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bg = new TextView(context);
		bg.setLayoutParams(bgParams);
		// ARGB colour with alpha 0xD6 (214 of 255), about 84% opaque black.
		bg.setBackgroundColor(0xD6000000);
		// Starts INVISIBLE; show uses this flag to decide whether to run the fade-in.
		bg.setVisibility(View.INVISIBLE);
		addView(bg);
		
		// 背景按钮
		RelativeLayout.LayoutParams bgButtonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgButton = new Button(context);
		bgButton.setBackgroundResource(R.drawable.expander);
		bgButton.setLayoutParams(bgButtonParams);
		addView(bgButton);
		
		// 代理商信息
		RelativeLayout.LayoutParams otaInfoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otaInfoParams.leftMargin = padding;
		otaInfoParams.rightMargin = padding;
		flightOtaInfoView = new CommitOrderFlightOtaInfoView(context);
		flightOtaInfoView.setLayoutParams(otaInfoParams);
		flightOtaInfoView.setVisibility(View.INVISIBLE);
		addView(flightOtaInfoView);
		
		// 顶层的
		RelativeLayout.LayoutParams topRootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2px(context, 95));
		topRootParams.topMargin = flightDetailY;
		topRootParams.leftMargin = padding;
		topRootParams.rightMargin = padding;
		toproot = new RelativeLayout(context);
		toproot.setLayoutParams(topRootParams);
		toproot.setBackgroundColor(Color.WHITE);
		addView(toproot);
		
		// 航班信息
		RelativeLayout.LayoutParams topDetailParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		topFlightDetailView = new FlightDetailView(context);
		topFlightDetailView.setLayoutParams(topDetailParams);
		topFlightDetailView.setBackgroundResource(R.drawable.plane_list_selector);
		topFlightDetailView.showRightArrawImage(false);
		toproot.addView(topFlightDetailView);
		
		// 箭头图片
		Bitmap arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_arrow);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centres the arrow in the row: (row height − bitmap height) / 2. For example, a 285 px
		// row and a 45 px bitmap give 120. The decoded bitmap is used only for these sizes.
		arrowParams.topMargin = (Tools.dp2px(context, 95) - arrowBitmap.getHeight()) / 2;
		arrowParams.rightMargin = Tools.dp2px(context, 20) - arrowBitmap.getWidth();
		arrowParams.addRule(ALIGN_PARENT_RIGHT);
		arrow = new ImageView(context);
		arrow.setLayoutParams(arrowParams);
		arrow.setBackgroundResource(R.drawable.plane_arrow);
		toproot.addView(arrow);
	}
	
	/**
	 * Follows the container's own visibility, which hide clears only when the background fade
	 * ends, so this still returns true while hide is animating.
	 */
	public boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}

	/**
	 * The two flags go to the info panel, which picks the loading part (checking first) or the
	 * detail part.
	 */
	public void show(boolean isChecking, boolean isCheckSuccess) {
		this.setVisibility(View.VISIBLE);
		// Skips the fade when the background is already visible, so a repeated show does not flash
		// it. hide makes bg INVISIBLE when its fade starts, so a show during hide still fades in.
		if (bg.getVisibility() != View.VISIBLE) {
			// A running hide fade is cleared without its end callback, which would hide this
			// container again.
			if (bg.getAnimation() != null)
				bg.getAnimation().setAnimationListener(null);
			bg.clearAnimation();
			AlphaAnimation showAlphaAnim = new AlphaAnimation(0f, 1f);
			showAlphaAnim.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
			showAlphaAnim.setInterpolator(new LinearInterpolator());
			showAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The background becomes VISIBLE only when the fade-in ends.
					bg.setVisibility(View.VISIBLE);
				}
			});
			bg.startAnimation(showAlphaAnim);
		}
		
		flightOtaInfoView.setVisibility(View.VISIBLE);
		flightOtaInfoView.showOtaInfo(isChecking, isCheckSuccess);
		
		// 箭头朝下
		arrow.clearAnimation();
        arrow.startAnimation(arrowDownAnim);
	}
	
	/**
	 * The callback runs after the panel's hide animation and after the panel is made INVISIBLE. If
	 * neither panel part was visible it runs at once. It does not wait for the background fade.
	 */
	public void hide(final Runnable animComplete) {
		// Cancels a fade-in still running on the background before the fade-out starts.
		bg.clearAnimation();
		flightOtaInfoView.hideOtaInfo(new Runnable() {
			@Override
			public void run() {
				flightOtaInfoView.setVisibility(View.INVISIBLE);
				if (null != animComplete) {
					animComplete.run();
				}
			}
		});
		AlphaAnimation hideAlphaAnim = new AlphaAnimation(1f, 0f);
		// Uses the long duration; the container stays VISIBLE and keeps catching taps until this
		// fade ends.
		hideAlphaAnim.setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
		hideAlphaAnim.setInterpolator(new LinearInterpolator());
		hideAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Clears the flag when the fade starts so that show can tell the background is
				// going away; the running animation still draws it.
				bg.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Last step of hiding: isShowing turns false here.
				CommitOrderFlightOtaDetailView.this.setVisibility(View.INVISIBLE);
			}
		});
		bg.startAnimation(hideAlphaAnim);
		
		// 箭头朝上
		arrow.clearAnimation();
        arrow.startAnimation(arrowUpAnim);
	}
}
