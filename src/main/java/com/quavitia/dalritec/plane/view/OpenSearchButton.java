/*
 * Animates the button's width by replacing its RelativeLayout params in 2 px steps. A background
 * thread posts one width step to the UI thread about every 4 ms and stops looping once a posted
 * step reaches the target and clears the animationing flag. startScaleInAnimation shrinks the
 * width from the screen width to 50 dp less than that, and startScaleOutAnimation grows it from
 * currWidth back to the screen width. Both then post the complete Runnable.
 */
package com.quavitia.dalritec.plane.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.util.Tools;

public class OpenSearchButton extends Button {

	public OpenSearchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OpenSearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OpenSearchButton(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Set by a start method and cleared by a posted step once the target is reached. While it is
	 * set, any new start call is ignored.
	 */
	private boolean animationing;
	/**
	 * Shared by both animations, so a scale-out continues from the width the last scale-in left
	 * behind.
	 */
	private int currWidth = 0;
	
	private void init(Context context) {
		
		animationing = false;
	}

	public void startScaleInAnimation(final Activity activity, final Runnable complete) {
		
		if(!animationing) {
			
			animationing = true;
			
			DisplayMetrics outMetrics = new DisplayMetrics(); 
	        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
	        currWidth = outMetrics.widthPixels;
	        
	        // For example, on a 1080 px screen where 50 dp is 150 px, the target width is 930,
	        // reached after about 75 steps of 2 px.
	        final int minWidth = outMetrics.widthPixels - Tools.dp2px(activity, 50);
	        final int height = Tools.dp2px(activity, 45);
	        
	        new Thread(new Runnable(){

				@Override
				public void run() {
					
					while(animationing) {
						
						post(new Runnable(){
				
							@Override
							public void run() {
								if(currWidth <= minWidth) {
									animationing = false;
								}
								// Always builds RelativeLayout params, so the button must sit
								// inside a RelativeLayout.
								setLayoutParams(new RelativeLayout.LayoutParams(currWidth, height));
								currWidth -= 2;
							}
							
						});
						
						try {
							// The 4 ms pause between posts sets the speed of the animation.
							Thread.sleep(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					
					// Posted to the UI thread, after the queued width steps.
					if(complete != null)
						post(complete);
				}
	        	
	        }).start();
		}
		
	}
	
	/**
	 * Unlike scale-in, this reads no starting width from the screen. It grows from the current
	 * value of currWidth until it reaches the screen width.
	 */
	public void startScaleOutAnimation(final Activity activity, final Runnable complete) {
		
		if(!animationing) {
			
			animationing = true;
			
			DisplayMetrics outMetrics = new DisplayMetrics(); 
	        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
	        
	        final int maxWidth = outMetrics.widthPixels;
	        final int height = Tools.dp2px(activity, 45);
	        
	        new Thread(new Runnable(){

				@Override
				public void run() {
					while(animationing) {
						post(new Runnable(){
					
							@Override
							public void run() {
								if(currWidth >= maxWidth) {
									animationing = false;
								}
								setLayoutParams(new RelativeLayout.LayoutParams(currWidth, height));
								currWidth += 2;
							}
							
						});
						
						try {
							Thread.sleep(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					
					if(complete != null)
						post(complete);
				}
	        	
	        }).start();
		}
		
	}
	
}
