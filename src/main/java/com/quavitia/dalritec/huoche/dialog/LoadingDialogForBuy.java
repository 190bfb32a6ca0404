/*
 * A loading dialog with a moving image and no close controls, shown and animated as soon as it is
 * built. Because it becomes cancelable after setup, the back key can dismiss it.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

public class LoadingDialogForBuy extends Dialog {
	
	private ImageView ivMove;
	
	private Animation anim;
	
	public LoadingDialogForBuy(Context context) {
		super(context, R.style.Theme_LoadingDialogs);
		setCancelable(false);
		setContentView(R.layout.huoche_loading_dialog_for_buy);
		
		ivMove = (ImageView) this.findViewById(R.id.ImageView_move);
		anim = AnimationUtils.loadAnimation(context, R.anim.huoche_move_to_top);
		
		setCancelable(true);
		show();
		ivMove.startAnimation(anim);
	}
	
	/**
	 * Works like the one-argument constructor, but also fills the content and message text views.
	 */
	public LoadingDialogForBuy(Context context, String content, String message) {
		super(context, R.style.Theme_LoadingDialogs);
		setCancelable(false);
		setContentView(R.layout.huoche_loading_dialog_for_buy);
		
		ivMove = (ImageView) this.findViewById(R.id.ImageView_move);
		anim = AnimationUtils.loadAnimation(context, R.anim.huoche_move_to_top);
		
		((TextView)findViewById(R.id.TextView_content)).setText(content);
		((TextView)findViewById(R.id.TextView_message)).setText(message);
		
		setCancelable(true);
		show();
		ivMove.startAnimation(anim);
	}
	
	/**
	 * Stops only the image's animation. The dialog stays open until it is dismissed.
	 */
	public void clearAnimnation() {
		ivMove.clearAnimation();
	}
}
