/*
 * Builds a loading dialog in code. It shows a loading image with a translucent mask over it, a
 * ViewFlipper that rotates through the given message and four fixed lines every two seconds, and a
 * close button. show restarts the mask animation and cancel clears it. The close button is visible
 * only when a Runnable is given; tapping it runs the Runnable and then cancels the dialog.
 */
package com.quavitia.dalritec.plane.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class LoadDialog extends Dialog {
	
	public LoadDialog(Context context, String msg, final Runnable runnable) {
		
		super(context, R.style.plane_Theme_LoadDialog);
		
		// The back key cannot dismiss the dialog, so only the close button or the caller's own
		// code closes it.
		setCancelable(false);
		
		// Loaded once and reused by each call to show.
		anim = AnimationUtils.loadAnimation(context, R.anim.plane_move_to_top);
		
		RelativeLayout.LayoutParams rootParam;
		
		root = new RelativeLayout(context);
		root.setBackgroundResource(R.drawable.plane_toast_frame);
		setContentView(root);
		
		RelativeLayout.LayoutParams pbRootParams = new RelativeLayout.LayoutParams(
				Tools.dp2px(context, 80), Tools.dp2px(context, 100));
		
		RelativeLayout pbRoot = new RelativeLayout(context);
		pbRoot.setLayoutParams(pbRootParams);
		root.addView(pbRoot);
		
		// The icon and the mask are both 86 raw pixels square, not dp, and both are centred in the
		// 80 x 100 dp box. The mask is added after the icon, so it is drawn on top of it.
		RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(
				86, 86);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		icon = new ImageView(context);
		icon.setLayoutParams(pbParams);
		icon.setBackgroundResource(R.drawable.plane_loading_1);
		pbRoot.addView(icon);
		
		// A new params object, because the mask needs its own LayoutParams instead of sharing the
		// icon's.
		pbParams = new RelativeLayout.LayoutParams(
				86, 86);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mask = new ImageView(context);
		mask.setLayoutParams(pbParams);
		mask.setBackgroundColor(0xe0f1f1f1);
		pbRoot.addView(mask);

		// The flipper starts 80 dp from the left, just right of the 80 dp loading box, and spans
		// 160 dp.
		rootParam = new RelativeLayout.LayoutParams(Tools.dp2px(context, 160), 
				Tools.dp2px(context, 100));
		rootParam.leftMargin = Tools.dp2px(context, 80);
		
		vf = new ViewFlipper(context);
		vf.setFlipInterval(2000);
		vf.setLayoutParams(rootParam);
		vf.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.plane_push_left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.plane_push_left_out));
		root.addView(vf);
		
		// The caller's message is added first, so it is the first line shown before flipping
		// begins.
		vf.addView(getVFTextView(context, msg));
		vf.addView(getVFTextView(context, "100%保障支付后出票"));
		vf.addView(getVFTextView(context, "100%保障支付无加价"));
		vf.addView(getVFTextView(context, "100%保障出票无假票"));
		vf.addView(getVFTextView(context, "专业比价，价格全网最低"));
		vf.startFlipping();

		ImageButton close = new ImageButton(context);
		rootParam = new RelativeLayout.LayoutParams(Tools.dp2px(context, 30), 
				Tools.dp2px(context, 30));
		
		// The close button sits 210 dp from the left, which places it over the right part of the
		// flipper, since the flipper ends at 240 dp.
		rootParam.leftMargin = Tools.dp2px(context, 210);
		
		close.setLayoutParams(rootParam);
		
		close.setBackgroundColor(0);
		
		close.setImageResource(R.drawable.plane_close);
		
		root.addView(close);
		
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(runnable != null)
					runnable.run();
				cancel();
			}
			
		});
		
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		close.setVisibility(runnable == null ? View.INVISIBLE : View.VISIBLE);
		
	}

	private ViewFlipper vf;
	private RelativeLayout root;
	private ImageView icon, mask;
	private Animation anim;
	
	/**
	 * Builds one flipper page: centred black text at 13 sp that fills the flipper.
	 */
	private TextView getVFTextView(Context context, String text) {
		
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xff000000);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setText(text);
		
		return textView;
	}
	
	/**
	 * The animation is cleared before it starts, so every show plays it again from the beginning.
	 */
	@Override
	public void show() {
		
		super.show();
		
		mask.clearAnimation();
		mask.startAnimation(anim);
	}
	
	@Override
	public void cancel() {
		
		super.cancel();
		
		mask.clearAnimation();
	}
	
}
