/*
 * Builds and shows an AlertDialog whose body is a centered 16sp message, with an optional icon and
 * title and up to two buttons, each added only when its label is non-empty.
 */
package com.quavitia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public final class DialogUtils {

    private DialogUtils() {

    }

    public static void showDialogWithButton(final Activity context, String title,
            CharSequence msg, int icon, boolean cancelable, String btn1, String btn2,
            DialogInterface.OnClickListener listener, DialogInterface.OnClickListener clickListener) {
        final AlertDialog tDialog = new AlertDialog.Builder(context, 3).create();
        if (icon > 0) {
            tDialog.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            tDialog.setTitle(title);
        }

        LayoutParams pm;

        LinearLayout layout = new LinearLayout(context);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        // The message row fills the width and has a fixed height of 60dp, converted to pixels by
        // Tools.dp2px.
        pm = new LayoutParams(LayoutParams.FILL_PARENT, Tools.dp2px(context, 60));
        layout.addView(tv, pm);
        layout.setGravity(Gravity.CENTER);
        tDialog.setView(layout);
        tDialog.setCancelable(cancelable);

        if (!TextUtils.isEmpty(btn1)) {
            // btn1 goes on the button set by setButton2; when no listener is given, one that
            // dismisses the dialog is used.
            tDialog.setButton2(btn1, listener == null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tDialog.dismiss();
                }
            } : listener);
        }
        if (!TextUtils.isEmpty(btn2)) {
            // btn2 gets clickListener as passed, which may be null.
            tDialog.setButton(btn2, clickListener);
        }
        // Skips showing when the Activity is finishing, so no dialog is attached to a closing
        // window.
        if (!context.isFinishing()) {
            tDialog.show();
        }
    }

}
