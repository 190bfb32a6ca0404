/*
 * Non-cancelable loading dialog with a message and a looping frame animation, so back presses and
 * outside taps do not close it. The close button and its surrounding layout both run the given
 * Runnable, if any, and then cancel the dialog. With disableClose the close layout is made
 * invisible, which hides both close targets.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

public class LoadingDialog extends Dialog {
	// 关闭按钮
	Button mCloseButton;
	// 动画
	AnimationDrawable drawable;

	public LoadingDialog(Context context, String message, boolean disableClose,final Runnable run) {
		super(context, R.style.Theme_LoadingDialog);
		setCancelable(false);
		setContentView(R.layout.hotel_loading_dialog);
		TextView mTextView = (TextView) findViewById(R.id.show_text_message);
		mTextView.setText(message);

		ImageView mView = (ImageView) findViewById(R.id.anim_dialog);

		mCloseButton = (Button) findViewById(R.id.close_button);
		// The resource must be an animation-list drawable, or the cast on the next line throws
		// ClassCastException.
		mView.setBackgroundResource(R.anim.hotel_anim_dialog);
		drawable = (AnimationDrawable) mView.getBackground();
		// 开始动画
		drawable.start();
		if (disableClose) {
			findViewById(R.id.close_layout).setVisibility(View.INVISIBLE);
		}
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (run != null) {
					run.run();
				}
				cancel();
			}
		});
		
		findViewById(R.id.close_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (run != null) {
					run.run();
				}
				cancel();
			}
		});
	}
}
