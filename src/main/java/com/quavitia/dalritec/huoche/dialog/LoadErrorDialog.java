/*
 * Builds and shows, on construction, an alert whose retry button runs the given runnable and whose
 * cancel button only closes it.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadErrorDialog {

	private Context mContext;
	
	private AlertDialog mDlg;
	
	private Runnable mOkListener;
	
	public LoadErrorDialog(Context context, Runnable runnable){
		try {
			mContext = context;
			
			mOkListener = runnable;
			
			mDlg = new AlertDialog.Builder(mContext).create();
			mDlg.setTitle("加载失败，请重试");
			mDlg.setButton("重新加载", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// With a null runnable, retry just closes the dialog.
					if (mOkListener != null)
						mOkListener.run();
				}
			});
			
			mDlg.setButton2("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			mDlg.show();
		} catch (Exception e) {
			// A failure while building or showing is printed and swallowed, so no dialog appears.
			e.printStackTrace();
		}
	}
	
	
}
