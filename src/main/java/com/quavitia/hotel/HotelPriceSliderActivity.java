/*
 * Picks a price range as two indexes into HotelMainActModel.PRICE_MARKS, using two SeekBars that
 * are kept in order. The incoming indexes seed the bars, and every change rewrites the range
 * label. OK broadcasts the pair and then finishes; the back button finishes without broadcasting.
 */
package com.quavitia.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelMainActModel;

/**
 * The hotel search form's price picker: two sliders over HotelMainActModel.PRICE_MARKS (lowest and
 * highest price), from the indexes given ("PriceSliderActivity.StartEndIndex"); OK broadcasts the
 * two indexes to the search form's model.
 */
public class HotelPriceSliderActivity extends KxUMActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private SeekBar start;
	private SeekBar end;
	private TextView priceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_price_slider);
		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setTitle("价格");
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
		titleView.setLeftButtonOnClickListener(this);
		priceText = (TextView) findViewById(R.id.price_text);
		start = (SeekBar) findViewById(R.id.price_start);
		end = (SeekBar) findViewById(R.id.price_end);
		// Both bars run from index 0 to length minus 1, so any progress is a valid PRICE_MARKS
		// index.
		int max = HotelMainActModel.PRICE_MARKS.length - 1;
		start.setMax(max);
		end.setMax(max);
		int[] se = getIntent().getIntArrayExtra(HotelMainActModel.StartEndIndex);
		// Anything other than a two-element extra falls back to the full range, from the lowest
		// mark to the highest.
		start.setProgress(se != null && se.length == 2 ? se[0] : 0);
		end.setProgress(se != null && se.length == 2 ? se[1] : max);
		start.setOnSeekBarChangeListener(this);
		end.setOnSeekBarChangeListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		updatePriceText();
		super.onCreate(savedInstanceState);
	}

	private void updatePriceText() {
		int low = HotelMainActModel.PRICE_MARKS[start.getProgress()];
		int high = HotelMainActModel.PRICE_MARKS[end.getProgress()];
		// A negative high mark is shown as no upper limit; for example, marks 150 and -1 read as
		// 150 yuan to unlimited.
		priceText.setText(low + "元 - " + (high < 0 ? "不限" : high + "元"));
	}

	/**
	 * Moving start to 7 while end is 4 sets end to 7. That calls back here with the pair already
	 * in order, so the nesting ends after one step.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// the lowest price stays at or below the highest
		if (bar == start && progress > end.getProgress())
			end.setProgress(progress);
		else if (bar == end && progress < start.getProgress())
			start.setProgress(progress);
		updatePriceText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onClick(View v) {
		// The title's back button also lands here; only the OK button broadcasts.
		if (v.getId() == R.id.ok) {
			Intent b = new Intent(HotelMainActModel.SelectedPriceBroadcast);
			b.putExtra(HotelMainActModel.StartEndIndex, new int[] { start.getProgress(), end.getProgress() });
			sendBroadcast(b);
		}
		finish();
	}
}
