/*
 * Builds and shows a load-failure alert as soon as it is constructed. The reload button runs the
 * given Runnable when it is non-null; the cancel button only closes the dialog. Any exception
 * while building or showing is printed and swallowed, so the caller gets no signal that nothing
 * appeared.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadErrorDialog {
	private Context mContext;
	private Runnable mOkListener;
	private AlertDialog mDlg;
	public LoadErrorDialog(Context context, Runnable okListener) {
		try {
			mContext = context;
			mOkListener = okListener;
			mDlg = new AlertDialog.Builder(mContext).create();
			mDlg.setTitle("加载失败，请重试");
			mDlg.setButton("重新加载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mOkListener != null) {
						mOkListener.run();
					}
				}
			});
			mDlg.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			mDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
