/*
 * Shows a tip dialog as soon as it is constructed. OK closes it, stores -1 through
 * Sp.putShowYuPiaoTip when the box is ticked, then runs the given callback; Cancel only closes it.
 * Tapping anywhere on the root layout toggles the check box.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.util.Sp;

public class YuPiaoTipDialog extends Dialog
{
	private CheckBox mCheckBox;

	public YuPiaoTipDialog(Context context, final Runnable run)
	{
		super(context, R.style.Theme_YuPiaoTipDialogs);

		setCancelable(false);
		setContentView(R.layout.huoche_yupiao_tip);

		mCheckBox = (CheckBox) findViewById(R.id.CheckBok);

		findViewById(R.id.Button_ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is cancelled before the preference write and the callback, so both
				// run after it has closed.
				cancel();

				if (mCheckBox.isChecked())
				{
					// 不再提示
					Sp.putShowYuPiaoTip(-1);
				}

				run.run();
			}
		});

		findViewById(R.id.Button_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		});

		findViewById(R.id.RelativeLayout_all).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (mCheckBox.isChecked())
				{
					mCheckBox.setChecked(false);
				}
				else
				{
					mCheckBox.setChecked(true);
				}
			}
		});

		// Cancellation by the back key is enabled again just before the dialog is shown.
		setCancelable(true);
		show();
	}
}
