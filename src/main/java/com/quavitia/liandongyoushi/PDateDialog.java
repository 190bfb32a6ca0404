/*
 * Dialog for choosing a year and month. Its layout is built in code: a vertical panel holds a
 * DatePicker with the day column hidden, followed by a row with confirm and cancel buttons.
 * Confirm passes the picker's year and a one-based month to the listener given at construction,
 * then closes. Cancel only closes.
 */
package com.quavitia.liandongyoushi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class PDateDialog extends Dialog {

    /**
     * Receives the month as 1 to 12, not the picker's zero-based value.
     */
    public interface OnSelectedDateListener {
        public void onSelectedDate(int year, int month);
    }

    private OnSelectedDateListener onSelectedDateListener;

    private LinearLayout root;
    private DatePicker mDatePicker;
    private Button mBtnSet;
    private Button mBtnCancel;

    public PDateDialog(Context context, OnSelectedDateListener onSelectedDateListener) {
        // The constructor stores the listener before init builds the views, so the confirm handler
        // can use it.
        super(context, R.style.plane_Theme_LoadDialog);
        this.onSelectedDateListener = onSelectedDateListener;
        init(context);
    }

    private void init(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Tools.dp2px(context, 20);
        root.setPadding(pad, pad, pad, pad);
        // ARGB color: alpha 0xaa (170 of 255) over black, a translucent dark backdrop.
        root.setBackgroundColor(0xaa000000);
        setContentView(root);

        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants of ViewGroup.LayoutParams.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        mDatePicker = new DatePicker(context);
        lp = new LinearLayout.LayoutParams(-1, -2);
        // hide the day column of the picker
        ((LinearLayout) ((ViewGroup)mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        mDatePicker.setLayoutParams(lp);
        root.addView(mDatePicker);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The button row fills the width, is 50 dp tall, and sits 20 dp below the picker.
        lp = new LinearLayout.LayoutParams(-1, Tools.dp2px(context, 50));
        lp.topMargin = Tools.dp2px(context, 20);
        buttons.setLayoutParams(lp);
        root.addView(buttons);

        mBtnSet = new Button(context);
        // Each button is 130 dp wide and fills the row height; the cancel button uses the same
        // size.
        lp = new LinearLayout.LayoutParams(Tools.dp2px(context, 130), -1);
        mBtnSet.setText("确定");
        mBtnSet.setLayoutParams(lp);
        mBtnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onSelectedDateListener != null) {
                    int year = mDatePicker.getYear();
                    // DatePicker.getMonth is zero-based, so adding 1 turns 0 (January) into 1 and
                    // 11 into 12.
                    int month = mDatePicker.getMonth() + 1;
                    onSelectedDateListener.onSelectedDate(year, month);
                }
                // cancel runs even when no listener was given, so the confirm button always closes
                // the dialog.
                cancel();
            }
        });
        buttons.addView(mBtnSet);

        mBtnCancel = new Button(context);
        lp = new LinearLayout.LayoutParams(Tools.dp2px(context, 130), -1);
        mBtnCancel.setText("取消");
        mBtnCancel.setLayoutParams(lp);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(mBtnCancel);
    }

}
