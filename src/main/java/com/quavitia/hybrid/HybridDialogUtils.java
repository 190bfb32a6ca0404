/*
 * Shows and hides a single app-wide loading dialog: a themed dialog with one message line, sized
 * from dimension resources. The last dialog shown is kept only through a static weak reference.
 * showLoading checks that reference to avoid stacking a second dialog, and handleLoadingStop uses
 * it to dismiss the dialog.
 */
package com.quavitia.hybrid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

import java.lang.ref.WeakReference;

public class HybridDialogUtils {
	/**
	 * Null until the first showLoading; once the dialog is collected, get() returns null and the
	 * dialog counts as gone.
	 */
	private static WeakReference<Dialog> dialogWeakReference = null;

	/**
	 * Builds the dialog but does not show it; setCancelable(true) lets the back key close it,
	 * after which isShowing is false and the next showLoading creates a new one.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCancelable(true);
		View v = LayoutInflater.from(context).inflate(R.layout.kx_dialog_loading, null);
		int h = context.getResources().getDimensionPixelSize(R.dimen.kx_loading_dialog_height);
		int w = context.getResources().getDimensionPixelSize(R.dimen.kx_loading_dialog_width);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
		((TextView) v.findViewById(R.id.message_content)).setText(msg);// 设置加载信息
		dialog.setContentView(v, lp);// 设置指定大小的内容视图
		return dialog;
	}

	/**
	 * 显示loading对话框
	 * 
	 * @param context
	 */
	public static void showLoading(Context context, String msg) {
		if (dialogWeakReference != null) {
			Dialog dialog = dialogWeakReference.get();
			// If a dialog is already on screen the call returns early, so a different message is
			// not applied to it.
			if (dialog != null && dialog.isShowing()) {
				return;
			}
		}
		Dialog dialog = createLoadingDialog(context, msg);
		dialog.show();
		dialogWeakReference = new WeakReference<Dialog>(dialog);
	}
	/**
	 * 显示loading对话框
	 * @param context
	 */
	public static void showLoading(Context context) {
		showLoading(context, "正在加载中");
	}

	/**
	 * 隐藏loading对话框
	 */
	public static void handleLoadingStop() {
		if (dialogWeakReference != null) {
			Dialog dialog = dialogWeakReference.get();
			// Does nothing when no dialog was shown, when it was collected, or when it is already
			// closed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
