/*
 * Title bar that inflates a back-arrow image and a title text from its layout and hands both out
 * for callers to configure.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

public class KxTrainTitleView extends LinearLayout {
	private ImageView backView;
	private TextView titleView;

	public KxTrainTitleView(final Context context) {
		super(context);
		init(context);
	}

	public KxTrainTitleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KxTrainTitleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(final Context context) {
		// Inflating with this as parent attaches the layout's children directly to this
		// LinearLayout, so both lookups below search the freshly inflated views; a layout without
		// those ids leaves the getters returning null.
		LayoutInflater.from(context).inflate(R.layout.kx_layout_title_view, this);
		this.backView = (ImageView) findViewById(R.id.image_back_view);
		this.titleView = (TextView) findViewById(R.id.text_title_view);
	}

	/**
	 * 获取标题文本
	 * 
	 * @return
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * 获取返回按钮
	 * 
	 * @return
	 */
	public ImageView getBackView() {
		return backView;
	}

}
