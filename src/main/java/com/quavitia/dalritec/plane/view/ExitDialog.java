/*
 * A confirm-exit dialog built entirely in the constructor. It holds an info line, a fixed
 * confirmation question, a two-button row and an optional close icon, placed by top margins inside
 * one RelativeLayout. Each button cancels the dialog and runs its matching Runnable, and any of
 * the three Runnables may be null.
 */
package com.quavitia.dalritec.plane.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class ExitDialog extends Dialog {

	private RelativeLayout root;
	
	public ExitDialog(final Context context, final String info, final String next, final Runnable closeRunnable, final Runnable nextRunnable, final Runnable exitRunnable) {
		super(context, R.style.plane_Theme_LoadDialog);
		root = new RelativeLayout(context);
		root.setBackgroundResource(R.drawable.plane_toast_frame);
		setContentView(root);
		// This empty 130dp child only sets the dialog's height; the other children are placed by
		// their own top margins within root.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Tools.dp2px(context, 130));
		RelativeLayout pbroot = new RelativeLayout(context);
		pbroot.setLayoutParams(lp);
		root.addView(pbroot);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Tools.dp2px(context, 10);
		TextView finfo = new TextView(context);
		finfo.setLayoutParams(lp);
		finfo.setText(info);
		finfo.setTextColor(0xff666666);
		finfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		root.addView(finfo);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Tools.dp2px(context, 35);
		TextView sinfo = new TextView(context);
		sinfo.setLayoutParams(lp);
		sinfo.setTextColor(0xff666666);
		sinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		sinfo.setText("是否确认退出？");
		root.addView(sinfo);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The button row starts 75dp down, below the two text lines at 10dp and 35dp.
		lp.topMargin = Tools.dp2px(context, 75);
		lp.leftMargin = Tools.dp2px(context, 30);
		lp.rightMargin = Tools.dp2px(context, 33);
		View buttons = LayoutInflater.from(context).inflate(R.layout.plane_exit_dialog_buttons, null);
		buttons.setLayoutParams(lp);
		root.addView(buttons);
		Button button = (Button) buttons.findViewById(R.id.next);
		button.setText(next);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Next and exit cancel first and then run their action, so the action runs with
				// the dialog already cancelled.
				cancel();
				if (nextRunnable != null)
					nextRunnable.run();
			}
		});
		button = (Button) buttons.findViewById(R.id.exit);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancel();
				if (exitRunnable != null)
					exitRunnable.run();
			}
		});
		
		// The close icon is placed by a fixed 210dp left margin, not aligned to the root's right
		// edge.
		ImageButton close = new ImageButton(context);
		lp = new RelativeLayout.LayoutParams(Tools.dp2px(context, 30), Tools.dp2px(context, 30));
		lp.leftMargin = Tools.dp2px(context, 210);
		close.setLayoutParams(lp);
		// A transparent background means only the icon image shows.
		close.setBackgroundColor(0x00000000);
		close.setImageResource(R.drawable.plane_close);
		root.addView(close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Unlike the other two buttons, close runs its action before cancelling the
				// dialog.
				if (closeRunnable != null)
					closeRunnable.run();
				cancel();
			}
		});
		// the close button is only shown when a close action is given
		close.setVisibility(closeRunnable == null ? View.INVISIBLE : View.VISIBLE);
	}
}
