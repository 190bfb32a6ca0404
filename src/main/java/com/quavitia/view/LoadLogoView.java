/*
 * Shows a centred logo inside a ring image that rotates while the view is attached to a window.
 * init builds two full-size ImageViews inside the RelativeLayout, with the ring first and the icon
 * second so the icon draws on top. Each takes an optional drawable from XML attributes and falls
 * back to a bundled image. Attaching starts the ring animation loaded from R.anim.logo_around, and
 * detaching clears it. The mask colour is read from XML and exposed through a getter and setter.
 */
package com.quavitia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.util.Tools;
import com.quavitia.dalritec.huoche.R;

public class LoadLogoView extends RelativeLayout{

	/**
	 * Default mask colour, replaced by XML attribute index 1 when that attribute is present.
	 */
	private int maskBackground = 0xE0F1F1F1;
	private Animation anim;
	private ImageView around;
	private ImageView icon;
	
	public LoadLogoView(Context context) {
		super(context);
		init(context,null);
	}
	
	public LoadLogoView(Context context,AttributeSet attr){
		super(context,attr);
		init(context,attr);
	}

    public LoadLogoView(Context context,AttributeSet attr,int defStyle){
    	super(context, attr,defStyle);
    	init(context, attr);
    }
    
    /**
     * 获取遮罩层背景
     */
    public int getMaskBackground() {
		return maskBackground;
	}

    /**
     * 设置遮罩层背景
     */
	public void setMaskBackground(int maskBackground) {
		this.maskBackground = maskBackground;
	}
	
	private void init(Context context,AttributeSet attr){
		
		// Loaded once here and reused by every startAnimation call.
		this.anim = AnimationUtils.loadAnimation(context, R.anim.logo_around);
		Drawable aroundDrawable = null;
		Drawable iconDrawable = null;
		
		if(attr != null)
		{
			// 索引：0 外圈图片，1 遮罩背景色，2 中间图标
			TypedArray array = context.obtainStyledAttributes(attr,R.styleable.LoadLogoView);
			maskBackground = array.getColor(1, maskBackground);
			aroundDrawable = array.getDrawable(0);
			iconDrawable = array.getDrawable(2);
			// Recycling returns the pooled TypedArray, so it must come after all three reads.
			array.recycle();
		}
        
        //构造旋转的外圈
        int dpToPx = Tools.dp2px(context, 5);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // An equal margin on each edge, with FILL_PARENT and CENTER_IN_PARENT, keeps the ring
        // centred with the same inset all round.
        layoutParams.rightMargin = dpToPx;
        layoutParams.leftMargin = dpToPx;
        layoutParams.bottomMargin = dpToPx;
        layoutParams.topMargin = dpToPx;
        this.around = new ImageView(context);
        this.around.setLayoutParams(layoutParams);
        // The bundled ring image is used only when the XML gave no drawable at index 0.
        if(aroundDrawable == null)
        {
        	this.around.setBackgroundResource(R.drawable.load_icon_new_around);
        }
        else
        {
        	this.around.setBackgroundDrawable(aroundDrawable);
        }
        addView(this.around);
        
        //构造中间logo
        dpToPx = Tools.dp2px(context, 12);
        android.widget.RelativeLayout.LayoutParams layoutParams1 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams1.rightMargin = dpToPx;
        layoutParams1.leftMargin = dpToPx;
        layoutParams1.bottomMargin = dpToPx;
        layoutParams1.topMargin = dpToPx;
        this.icon = new ImageView(context);
        this.icon.setLayoutParams(layoutParams1);
        // The bundled icon is used only when the XML gave no drawable at index 2.
        if(iconDrawable == null)
        {
        	this.icon.setBackgroundResource(R.drawable.load_icon_new);
        }
        else
        {
        	this.icon.setBackgroundDrawable(iconDrawable);
        }
        addView(icon);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Starting here means the ring spins whenever the view is on screen, with no call needed
		// from the owner.
		startAnimation();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Clearing on detach stops the rotation for a view that is no longer shown.
		stopAnimation();
		super.onDetachedFromWindow();
	}
	
	/**
	 * 播放外圈动画
	 */
	public void startAnimation(){
		// Clearing first makes a call made while already running restart the rotation from the
		// beginning.
		around.clearAnimation();
		around.startAnimation(anim);
	}
	
	/**
	 * 停止动画
	 */
	public void stopAnimation(){
		around.clearAnimation();
	}
}
