/*
 * Draws the panel under the flight row, with two overlapping parts offset by the row height: a
 * scrolling column of text rows and a grey loading strip with a spinner. setFlightDetail fills the
 * rows from a CheckFlightPriceResult, removes rows whose value is empty, and records the view's
 * size after the next layout. showOtaInfo animates in either the loading strip or the details,
 * depending on flags kept in fields that the animation's end callback reads. hideOtaInfo animates
 * out whichever part is visible and then runs a caller callback.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

// 询价代理商信息展示
public class CommitOrderFlightOtaInfoView extends RelativeLayout {
	
	/**
	 * Scrolling detail part; starts INVISIBLE and becomes VISIBLE only at the end of a show
	 * animation when not checking and the check succeeded.
	 */
	private ScrollView otaDetailRoot;
	/**
	 * Vertical column holding every text row in the order they are added below.
	 */
	private LinearLayout otaDetailView;
			
	private TextView otaName;
	private TextView otaFlightType;
	private TextView otaShops;
	private TextView otaShareFn;
	private TextView otaTime;
	private TextView otaHasFood;
	private TextView otaAdultPrice;
	private TextView otaChildPrice;
	private TextView otaEiLabel;
	private TextView otaEi;
	
	/**
	 * Loading strip, the same height and offset as the flight row; VISIBLE only while a check is
	 * running, and its spinner runs only then.
	 */
	private RelativeLayout loadRoot;
	private SclProgressBar loadProgressBar;
		
	private Context context;
	
	/**
	 * Stored so the show animation's end callback reads the latest values; a newer showOtaInfo
	 * call made before that callback runs changes what it reveals.
	 */
	private boolean isChecking;
	private boolean isCheckSuccess;
		
	// 该详情框的航班详情
	private CheckFlightPriceResult checkFlightPriceResult;

	// 自身大小
	private int width;
	private int height;
	
	public CommitOrderFlightOtaInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommitOrderFlightOtaInfoView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		
		int padding = Tools.dp2px(context, 10);
		
		RelativeLayout.LayoutParams flightOtaDetailRootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Same height as the row in CommitOrderFlightOtaDetailView, so the scroll area starts just
		// below that row while this view itself starts at the row's Y.
		flightOtaDetailRootParams.topMargin = Tools.dp2px(context, 95); // 叠放在航班详情信息的底下
		otaDetailRoot = new ScrollView(context);
		otaDetailRoot.setLayoutParams(flightOtaDetailRootParams);
		otaDetailRoot.setBackgroundResource(R.drawable.plane_co_commonbg);
		otaDetailRoot.setHorizontalScrollBarEnabled(false);
		otaDetailRoot.setVerticalScrollBarEnabled(false);
		otaDetailRoot.setPadding(padding, padding/2, padding, padding);
		otaDetailRoot.setVisibility(View.INVISIBLE);
		addView(otaDetailRoot);
		
		RelativeLayout.LayoutParams otaDetailViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otaDetailView = new LinearLayout(context);
		otaDetailView.setLayoutParams(otaDetailViewParams);
		otaDetailView.setOrientation(LinearLayout.VERTICAL);
		otaDetailRoot.addView(otaDetailView);
		
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2px(context, 95));
		FrameLayout fdroot = new FrameLayout(context);
		fdroot.setLayoutParams(rootParams);
		addView(fdroot);
		
	    final int fdotaTextSize = 14;
	    final int fdotaTextEmptyColor = 0xFF666666;
        // Space above each text row; the rules label below gets twice this.
        final int fdotaTextLineSpacing = Tools.dp2px(context, 3);
		// Passed as the unit argument of setTextSize; 2 is TypedValue.COMPLEX_UNIT_SP, so 14 means
		// 14 sp.
		int otaFontSize = 2; 

        LinearLayout.LayoutParams otaNameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaNameParams.topMargin = fdotaTextLineSpacing;
        otaName = new TextView(context);
        otaName.setLayoutParams(otaNameParams);
        otaName.setTextSize(otaFontSize, fdotaTextSize);
        otaName.setTextColor(fdotaTextEmptyColor);
        otaName.setText("代理商:简捷旅行网");
        otaDetailView.addView(otaName);
        LinearLayout.LayoutParams otaFlightTypeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaFlightTypeParams.topMargin = fdotaTextLineSpacing;
        otaFlightType = new TextView(context);
        otaFlightType.setLayoutParams(otaFlightTypeParams);
        otaFlightType.setTextSize(otaFontSize, fdotaTextSize);
        otaFlightType.setTextColor(fdotaTextEmptyColor);
        otaFlightType.setText("机型:747");
        otaDetailView.addView(otaFlightType);
        LinearLayout.LayoutParams otaShopsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaShopsParams.topMargin = fdotaTextLineSpacing;
        otaShops = new TextView(context);
        otaShops.setLayoutParams(otaShopsParams);
        otaShops.setTextSize(otaFontSize, fdotaTextSize);
        otaShops.setTextColor(fdotaTextEmptyColor);
        otaShops.setText("经停:北京");
        otaDetailView.addView(otaShops);
        LinearLayout.LayoutParams otaShareFnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaShareFnParams.topMargin = fdotaTextLineSpacing;
        otaShareFn = new TextView(context);
        otaShareFn.setLayoutParams(otaShareFnParams);
        otaShareFn.setTextSize(otaFontSize, fdotaTextSize);
        otaShareFn.setTextColor(fdotaTextEmptyColor);
        otaShareFn.setText("共享航班:CA1234");
        otaDetailView.addView(otaShareFn);
        LinearLayout.LayoutParams otaTimeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaTimeParams.topMargin = fdotaTextLineSpacing;
        otaTime = new TextView(context);
        otaTime.setLayoutParams(otaTimeParams);
        otaTime.setTextSize(otaFontSize, fdotaTextSize);
        otaTime.setTextColor(fdotaTextEmptyColor);
        otaTime.setText("飞行时间:2小时20分钟");
        otaDetailView.addView(otaTime);
        LinearLayout.LayoutParams otaHasFoodParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaHasFoodParams.topMargin = fdotaTextLineSpacing;
        otaHasFood = new TextView(context);
        otaHasFood.setLayoutParams(otaHasFoodParams);
        otaHasFood.setTextSize(otaFontSize, fdotaTextSize);
        otaHasFood.setTextColor(fdotaTextEmptyColor);
        otaHasFood.setText("是否供餐:提供");
        otaDetailView.addView(otaHasFood);
        LinearLayout.LayoutParams otaAdultPriceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaAdultPriceParams.topMargin = fdotaTextLineSpacing;
        otaAdultPrice = new TextView(context);
        otaAdultPrice.setLayoutParams(otaAdultPriceParams);
        otaAdultPrice.setTextSize(otaFontSize, fdotaTextSize);
        otaAdultPrice.setTextColor(fdotaTextEmptyColor);
        otaAdultPrice.setText("成人票价:￥9999+机建￥50+燃油￥140");
        otaDetailView.addView(otaAdultPrice);
        LinearLayout.LayoutParams otaChildPriceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaChildPriceParams.topMargin = fdotaTextLineSpacing;
        otaChildPrice = new TextView(context);
        otaChildPrice.setLayoutParams(otaChildPriceParams);
        otaChildPrice.setTextSize(otaFontSize, fdotaTextSize);
        otaChildPrice.setTextColor(fdotaTextEmptyColor);
        otaChildPrice.setText("儿童票价:￥9999+燃油￥70");
        otaDetailView.addView(otaChildPrice);
        LinearLayout.LayoutParams otaEiLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Heading row: double spacing, size 15 and darker grey set it apart from the value rows.
        otaEiLabelParams.topMargin = fdotaTextLineSpacing*2;
        otaEiLabel = new TextView(context);
        otaEiLabel.setLayoutParams(otaEiLabelParams);
        otaEiLabel.setTextSize(otaFontSize, 15);
        otaEiLabel.setTextColor(0xFF333333);
        otaEiLabel.setText("退票/更改/转签规定:");
        otaDetailView.addView(otaEiLabel);
        LinearLayout.LayoutParams otaEiParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        otaEiParams.topMargin = fdotaTextLineSpacing;
        otaEi = new TextView(context);
        otaEi.setLayoutParams(otaEiParams);
        otaEi.setTextSize(otaFontSize, fdotaTextSize);
        otaEi.setTextColor(fdotaTextEmptyColor);
        otaEi.setText("退改签");
        otaDetailView.addView(otaEi);
        
		// 加载航班代理商信息
		RelativeLayout.LayoutParams loadRootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2px(context, 95));
		// Same offset as the scroll area, so the loading strip and the details fill the same place
		// and only one of them is shown.
		loadRootParams.topMargin = Tools.dp2px(context, 95); // 叠放在航班详情信息的底下
		loadRoot = new RelativeLayout(context);
		loadRoot.setLayoutParams(loadRootParams);
		loadRoot.setBackgroundColor(0xFFEDEDED);
		loadRoot.setVisibility(View.INVISIBLE);
		addView(loadRoot);
		
		// Used as both width and height of the spinner, which is centred in the strip.
		int progressBarRadius = Tools.dp2px(context, 30);
		RelativeLayout.LayoutParams progressBarRootParams = new RelativeLayout.LayoutParams(progressBarRadius, progressBarRadius);
		progressBarRootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadProgressBar = new SclProgressBar(context);
		loadProgressBar.setLayoutParams(progressBarRootParams);
		loadProgressBar.setRotateResourcesId(R.drawable.plane_alert);
		loadRoot.addView(loadProgressBar);
	}
	
	/**
	 * A null result is ignored and the rows keep their previous text. Every non-null call sets
	 * every row again.
	 */
	public void setFlightDetail(CheckFlightPriceResult flight) {
		if (null != flight) {
			checkFlightPriceResult = flight;
	        
	        otaName.setText("代理商:" + checkFlightPriceResult.getOtaName());
	        
	        final String pc = checkFlightPriceResult.getFlightPlaneCode();
	        otaFlightType.setText("机型:" + pc);
	        // GONE (not INVISIBLE) takes the row out of the column's layout, so no empty gap is
	        // left.
	        otaFlightType.setVisibility(Tools.isEmpty(pc) ? View.GONE : View.VISIBLE);
	        
	    	final JSONArray array = checkFlightPriceResult.getFlightStops();
	        // Stops row is shown only when the array has at least one entry; otherwise the row is
	        // removed.
	        if (array != null && array.length() > 0) {
	        	StringBuffer sps = new StringBuffer();
	        	sps.append("经停:");
	        	for (int i = 0 ; i < array.length() ; i++) {
	    			JSONObject obj = array.optJSONObject(i);
	    			// Each stop becomes city(arrive-depart) followed by ", ". For example, one
	    			// stop with stop_city X, arrive_time 08:10 and depart_time 08:50 gives
	    			// "经停:X(08:10-08:50)".
	    			sps.append(obj.optString("stop_city") + "(" + obj.optString("arrive_time") + "-" + obj.optString("depart_time") + ")"); 
	    			sps.append(", ");
	    		}
	        	String spss = sps.toString();
	        	// Since the loop ran at least once, the text always ends with the separator, and
	        	// the last two characters are cut.
	        	if (spss.toString().endsWith(", ")) {
	        		spss = spss.substring(0, spss.length() - 2);
	        	}
	        	otaShops.setText(spss);
	        	otaShops.setVisibility(View.VISIBLE);
	        } else {
	        	otaShops.setVisibility(View.GONE);
	        }
	        
	        final String sfn = checkFlightPriceResult.getFlightShareFn();
	        otaShareFn.setText("实际乘坐航班:" + sfn);
	        // The share-flight row is hidden when the value is empty, as the plane-type row is.
	        otaShareFn.setVisibility(Tools.isEmpty(sfn) ? View.GONE : View.VISIBLE);
	        
	        otaTime.setText("飞行时间:" + checkFlightPriceResult.getFlightPlaneTime());
	        
	        otaHasFood.setText("是否供餐:" + checkFlightPriceResult.getFlightHasFood());
	        
	        // The price texts are used as given, with no label prefix.
	        otaAdultPrice.setText(checkFlightPriceResult.getFlightAdultPriceDescription());
	        otaChildPrice.setText(checkFlightPriceResult.getFlightChildPriceDescription());
	        otaEi.setText(checkFlightPriceResult.getOtaEi());
	        
	        
	        // Registers a listener that runs once on the next layout pass, after the new text has
	        // changed the size, stores the width and height, and removes itself. Each call adds
	        // its own listener.
	        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					width = getWidth();
					height = getHeight();
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			} );
		}
	}
	
	/**
	 * Returns the width recorded after the last layout that followed setFlightDetail, or 0 before
	 * any.
	 */
	public int getViewWidth() {
		return width;
	}
	
	public int getViewHeight() {
		return height;
	}
	
	/**
	 * Checking takes precedence over success. If both are false, no animation starts and the
	 * visibility of the parts is left as it was.
	 */
	public void showOtaInfo(boolean isChecking, boolean isCheckSuccess) {
		this.isChecking = isChecking;
		this.isCheckSuccess = isCheckSuccess;
		
		// Cancels any show or hide animation still running on either part before starting a new
		// one.
		loadRoot.clearAnimation();
		otaDetailRoot.clearAnimation();
		
		final Animation otaanim = AnimationUtils.loadAnimation(context, R.anim.plane_flight_ota_info_show);
		otaanim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the fields rather than the parameters, so the latest call decides what is
				// revealed.
				if (CommitOrderFlightOtaInfoView.this.isChecking) {
					loadRoot.setVisibility(View.VISIBLE);
					// The loading strip and spinner are revealed only after the slide-in animation
					// ends.
					loadProgressBar.start();
				} else if (CommitOrderFlightOtaInfoView.this.isCheckSuccess) {
					otaDetailRoot.setVisibility(View.VISIBLE);
				}
			}
		});
		if (this.isChecking) {
			// Hides the details at once, so after a check starts again only the loading strip is
			// revealed.
			otaDetailRoot.setVisibility(View.INVISIBLE);
			loadRoot.startAnimation(otaanim);
		} else if (this.isCheckSuccess) {
			// On success the loading strip and spinner go away at once, before the details animate
			// in.
			loadRoot.setVisibility(View.INVISIBLE);
			loadProgressBar.stop();
			otaDetailRoot.startAnimation(otaanim);
		}
	}
	
	/**
	 * The details are chosen first, then the loading strip. If neither is VISIBLE, the callback
	 * runs at once, inside this call.
	 */
	public void hideOtaInfo(final Runnable animComplete) {
		loadRoot.clearAnimation();
		otaDetailRoot.clearAnimation();
		
		final Animation otaanim = AnimationUtils.loadAnimation(context, R.anim.plane_flight_ota_info_hide);
		otaanim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Uses the same order as the selection below, so it makes INVISIBLE the part being
				// animated, and stops the spinner when that part is the loading strip.
				if (otaDetailRoot.getVisibility() == View.VISIBLE) {
					otaDetailRoot.setVisibility(View.INVISIBLE);
				} else if (loadRoot.getVisibility() == View.VISIBLE){
					loadRoot.setVisibility(View.INVISIBLE);
					loadProgressBar.stop();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs the callback only after the hide animation ends;
				// CommitOrderFlightOtaDetailView uses this to make the whole panel INVISIBLE.
				if (null != animComplete) {
					animComplete.run();
				}
			}
		});
		
		if (otaDetailRoot.getVisibility() == View.VISIBLE) {
			otaDetailRoot.startAnimation(otaanim);
		} else if (loadRoot.getVisibility() == View.VISIBLE){
			loadRoot.startAnimation(otaanim);
		} else if (null != animComplete) {
			// Nothing to animate, so the caller is told at once.
			animComplete.run();
		}
	}
}
