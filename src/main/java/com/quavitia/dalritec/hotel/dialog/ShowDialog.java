/*
 * Builds and shows a two-button alert on each showAlert call and keeps the last one so
 * dismissDialog can close it. The negative button only dismisses. The positive button runs the
 * given Runnable if it is non-null, and the standard AlertDialog button then closes the dialog.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalritec.libs.util.SclTools;

public class ShowDialog {

	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private Context mContext;
	public ShowDialog(Context mContext) {
		this.mContext=mContext;
	}

	public void showAlert(String title, String message, String ensure,
			String cancle,final Runnable ensreRun) {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		// A message that SclTools.isEmpty reports as empty is replaced by an empty string.
		builder.setMessage(SclTools.isEmpty(message) ? "":message);
		builder.setNegativeButton(cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(ensreRun!=null){
							ensreRun.run();
						}
					}
				});
		dialog = builder.create();
		dialog.show();
	}
	/**
	 * Only the most recent dialog is tracked, so earlier ones from repeated showAlert calls are
	 * not closed here.
	 */
	public void dismissDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}

}
