/*
 * A full-screen loading dialog with a moving image, shown as soon as it is built. The close button
 * and the close area both run the optional runnable and then cancel. clearAnimnation stops the
 * image, and goneDialog hides the content while the dialog stays open.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.dalritec.huoche.R;

public class LoadingDialog extends Dialog {

	private ImageView ivMove;

	private Animation anim;

	private Button mCloseButton;

	public LoadingDialog(Context context, final Runnable run) {
		super(context, R.style.Theme_LoadingDialogs);
		setCancelable(false);
		setContentView(R.layout.huoche_loading_dialog);

		ivMove = (ImageView) this.findViewById(R.id.ImageView_move);
		anim = AnimationUtils.loadAnimation(context,
				R.anim.huoche_move_to_top);

		mCloseButton = (Button) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (run != null)
					run.run();
				LoadingDialog.this.cancel();
			}
		});
		
		findViewById(R.id.close_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (run != null)
					run.run();
				LoadingDialog.this.cancel();
			}
		});

		// Made cancelable only after setup, so the back key can also dismiss it, but without
		// running the runnable.
		setCancelable(true);
		show();
		// Posting the animation delays its start until the image view has been attached by show.
		ivMove.post(new Runnable() {

			@Override
			public void run() {
				ivMove.startAnimation(anim);
			}
		});
	}

	public void clearAnimnation() {
		ivMove.clearAnimation();
	}

	public void goneDialog() {
		findViewById(R.id.RelativeLayout_all).setVisibility(View.INVISIBLE);
	}
}
