/*
 * Shows a horizontally scrolling row of day cells, one for each date from today to the end of the
 * fourth month after this one. init builds the cells and indexes them in priceDateMap by each
 * cell's date string. It also registers a one-shot layout listener that resizes the cells to
 * two-ninths of the view width and stores each cell's centering scroll offset. updateSelector
 * turns a dash-separated date into the map's key form, highlights the matching cell and scrolls it
 * to the middle; updateQushiPrice copies prices from the lists held in Tools into the cells found
 * by the same kind of key.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PriceDateView extends HorizontalScrollView {
	private HashMap<String, PriceDateItemView> priceDateMap = new HashMap<String, PriceDateItemView>();
	private int width;
	private LinearLayout content;
	private String updateSelectorDate;

	public PriceDateView(Context context) {
		super(context);
		init(context);
	}
	public PriceDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public PriceDateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Reads the return-trip list when isBackPrice is true and the other list otherwise; a null or
	 * empty list leaves every cell as it is.
	 */
	public void updateQushiPrice( boolean isBackPrice ){
		ArrayList<QushiPrice> list;
		if( isBackPrice )
			list = Tools.LastBackQushiPriceResult;
		else
			list = Tools.LastQushiPriceResult;
		if( list == null || list.size() <= 0 )
			return;
		for( int i = 0; i < list.size(); ++ i ){
			QushiPrice qp = list.get(i);
			// The key uses the unpadded month and day numbers, and list entries whose date has no
			// cell in the strip are skipped.
			PriceDateItemView item = priceDateMap.get( qp.year + "年" + qp.month + "月" + qp.day + "日" );
			if( item != null )
				item.updateQushiPrice(qp.mPrice);
		}
	}
	public void updateSelector( String dateString ){
		updateSelector(dateString, null );
	}
	/**
	 * This is a field shared by the calls below. The scroll Runnable copies it when posted, so a
	 * later call made before it runs does not change which item it scrolls to.
	 */
	PriceDateItemView item = null;
	/**
	 * A three-part dateString has leading zeros dropped from month and day, so "03" becomes "3"
	 * but "0" stays "0", matching the unpadded key form; any other string is used as the key
	 * unchanged, which is how the already-normalized key is replayed after layout. Every child is
	 * deselected first, so when no cell matches nothing stays selected and neither runnable is
	 * posted.
	 */
	public void updateSelector( String dateString, Runnable run ){
		String[] ds = dateString.split("-");
		if( ds.length == 3 )
			updateSelectorDate = ds[0] + "年" + ds[1].replaceFirst("^0+(?=\\d)", "") + "月" + ds[2].replaceFirst("^0+(?=\\d)", "") + "日";
		else
			updateSelectorDate = dateString;
		for( int i = 0; i < content.getChildCount(); ++ i  ){
			item = (PriceDateItemView)content.getChildAt(i);
			if( item == null )
				continue;
			item.updateSelector(false);
		}
		item = priceDateMap.get(updateSelectorDate);
		if( item != null ){
			item.updateSelector(true);
			final PriceDateItemView target = item;
			// Posting defers the scroll until the current message finishes; run is posted second,
			// so it executes after the scroll has been started.
			post( new Runnable() {
				@Override
				public void run() {
					smoothScrollTo( target.getScrollMidX(), 0);
				}
			} );
			if( run != null )
				post( run );
		}
	}
	public void setItemClickListener( OnClickListener listener  ){
		for( int i = 0; i < content.getChildCount(); ++ i  ){
			PriceDateItemView item = (PriceDateItemView)content.getChildAt(i);
			if( item == null )
				continue;
			item.setOnClickListener(listener);
		}
	}
	/**
	 * Counts the days left in the current month including today, plus the full lengths of the next
	 * four months; on day 30 of a 31-day month followed by months of 30, 31, 30 and 31 days it
	 * returns 2 + 122 = 124.
	 */
	private int getShowDayCount(){
		int result = 0;
		Calendar calendar = Calendar.getInstance();
		int dayCounts = calendar.getActualMaximum(Calendar.DATE);
		int nowDayCount= calendar.get(Calendar.DATE);
		result = dayCounts - nowDayCount + 1;
		for( int i = 0; i < 4; ++ i ){
			calendar.add(Calendar.MONTH, 1);
			dayCounts = calendar.getActualMaximum(Calendar.DATE);
			result += dayCounts;
		}
		return result;
	}
	private void init( Context context ){
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setScrollbarFadingEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		addView(content);
		priceDateMap.clear();
		Calendar calendar = Calendar.getInstance();
		// Each pass stores the calendar's current date in the cell and then advances one day, so
		// cell i holds the date i days after today; the 60dp width is provisional until the layout
		// listener replaces it.
		for( int i = 0; i < getShowDayCount(); ++ i ){
			QushiPrice qp = new QushiPrice();
			qp.year = calendar.get(Calendar.YEAR );
			qp.month = calendar.get(Calendar.MONTH ) + 1;
			qp.day = calendar.get(Calendar.DAY_OF_MONTH );
			qp.mDate = qp.month + "月" + qp.day + "日";
			calendar.add(Calendar.DATE, 1);
			PriceDateItemView pdiv = new PriceDateItemView(context);
			pdiv.setQushiPrice(qp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( Tools.dp2px(context, 60), LayoutParams.MATCH_PARENT );
			pdiv.setLayoutParams(lp);
			content.addView(pdiv);
			priceDateMap.put( pdiv.getDateString(), pdiv );
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Runs once the view has a real width, and removes itself so that later layouts
				// keep the sizes set here.
				width = getWidth();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int itemWidth = (int)( (float)width / 9 * 2 );
				for( int i =0; i < content.getChildCount(); ++ i ){
					PriceDateItemView pdiv= (PriceDateItemView)content.getChildAt(i);
					// Offset that puts the cell's center at the viewport's center: with width 900
					// the cell width is 200 and cell 5 gets 5*200 - 350 = 650, while the first
					// cells get negative offsets.
					pdiv.setScrollMidX( i * itemWidth - (width - itemWidth) / 2 );
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( itemWidth, LayoutParams.MATCH_PARENT );
					pdiv.setLayoutParams(lp);
				}
				// A selection requested before these offsets existed is replayed now so it scrolls
				// to the right place.
				if( updateSelectorDate != null )
					updateSelector(updateSelectorDate);
			}	
		});
	}
}
