/*
 * Builds a bottom tab bar of four items in one stretched TableRow and tracks which item is
 * selected. Each ItemView layers a full-size Button for touches, a centered icon-over-title stack
 * and a top-right badge. A touch down on an item's button finds the item through the button's tag
 * and calls selectItem with its index, which restyles all four items, stores the index and
 * notifies the listener. The indices in use are 0, 1, 2 and 4; no item has 3.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class TabBarView extends TableLayout{
	/**
	 * Selection only swaps between the stored normal and selected resources and colors, so their
	 * setters must run before setSelectStatus, or the ids and colors it applies are still 0.
	 */
	public static class ItemView extends RelativeLayout{
		private Button bg;
		private LinearLayout content;
		private RelativeLayout iconroot;
		private ImageView icon;
		private TextView title;
		private ImageView tipicon;
		private int bgResourceId;
		private int selectedBgResourceId;
		private int iconResourceId;
		private int selectedIconResourceId;
		private int titleColor;
		private int selectedTitleColor;
		private int index;
		public ItemView(Context context) {
			super(context);
			bg = new Button( context );
			content = new LinearLayout( context );
			iconroot = new RelativeLayout(context);
			icon = new ImageView( context );
			title = new TextView( context );
			tipicon = new ImageView( context );
			LayoutParams bglp = new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
			bg.setLayoutParams(bglp);
			// The touch listener receives this button as its view and reads the owning ItemView
			// back from this tag, so the tag must stay set.
			bg.setTag(this);
			addView( bg );
			LayoutParams contentlp = new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
			// Centers the icon-and-title stack vertically over the button, which fills the whole
			// item.
			contentlp.addRule( RelativeLayout.CENTER_VERTICAL );
			content.setLayoutParams(contentlp);
			content.setOrientation(LinearLayout.VERTICAL);
			addView( content );
			LayoutParams iconlp = new LayoutParams( Tools.dp2px(context, 25), Tools.dp2px(context, 25));
			iconlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			icon.setLayoutParams(iconlp);
			iconroot.addView(icon);
			LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
			iconroot.setLayoutParams(lp );
			content.addView(iconroot);
			lp = new  LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(lp);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			content.addView(title);
			LayoutParams iconlp1 = new LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
			iconlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconlp1.topMargin = Tools.dp2px(context, 5);
			iconlp1.rightMargin = Tools.dp2px(context, 15);
			tipicon.setLayoutParams(iconlp1);
			// Default badge drawable, kept until showTipIcon replaces it.
			tipicon.setBackgroundResource(R.drawable.plane_red);
			addView( tipicon );
		}
		public void setIndex( int index ){
			this.index = index;
		}
		public int getIndex(){
			return index;
		}
		public void setTouchListener( OnTouchListener listener  ){
			bg.setOnTouchListener(listener);
		}
		/**
		 * Applies the button background, icon and title color from the pair stored for the
		 * requested state.
		 */
		public void setSelectStatus( boolean isSelected ){
			bg.setBackgroundResource(  isSelected ? selectedBgResourceId : bgResourceId );
			icon.setBackgroundResource( isSelected ? selectedIconResourceId : iconResourceId );
			title.setTextColor( isSelected ? selectedTitleColor : titleColor );
		}
		public void setBackgroundResourceIds(int normalBackroundResourceId, int selectedBackgroundResource ){
			this.bgResourceId = normalBackroundResourceId;
			this.selectedBgResourceId = selectedBackgroundResource;
		}
		public void setIconResourceIds( int normalIconResourceId, int selectedIconResourceId ){
			this.iconResourceId = normalIconResourceId;
			this.selectedIconResourceId = selectedIconResourceId;
		}
		public void setTitleColors( int normalTitleColor, int selectedTitleColor ){
			this.titleColor = normalTitleColor;
			this.selectedTitleColor = selectedTitleColor;
		}
		public void setTitle( String title ){
			this.title.setText(title);
		}
		public void showTipIcon( int resourcesId ){
			// The new drawable is set before the badge is made visible, so it never shows the old
			// one.
			tipicon.setBackgroundResource(resourcesId);
			tipicon.setVisibility(View.VISIBLE);
		}
		public void hideTipIcon(){
			// INVISIBLE hides the badge without removing it from the layout; showTipIcon makes it
			// visible again.
			tipicon.setVisibility(View.INVISIBLE);
		}
	}
	public interface SelectedItemChangedListener{
		void onItemChanged( int selectedIndex );
	}
	private SelectedItemChangedListener selectedItemChangedListener;
	/**
	 * -1 means no tab is highlighted until the first successful selectItem.
	 */
	private int selectedIndex = -1;
	private ItemView searchItem;
	private ItemView statusItem;
	private ItemView helpItem;
	private ItemView centerItem;
	public TabBarView(Context context) {
		super(context);
		init(context);
	}
	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Each item gets its resources and colors before setSelectStatus(false), and the index it is
	 * given must match a case in selectItem or touches on it change nothing.
	 */
	private void init( Context context ){
		setStretchAllColumns(true);
		setBackgroundResource(R.drawable.plane_bottom_tab_bg);
		TableRow row = new TableRow( context );
		addView(row);
		searchItem = new ItemView( context );
		searchItem.setBackgroundResourceIds(  R.drawable.expander, R.drawable.expander );
		searchItem.setIconResourceIds( R.drawable.plane_m_2, R.drawable.plane_m_2_s );
		searchItem.setTitleColors( getResources().getColor(R.color.plane_tab_title_text_color), getResources().getColor(R.color.plane_tab_title_text_sele_color) );
		searchItem.setTitle("机票预订");
		searchItem.setSelectStatus(false);
		searchItem.setTouchListener(itemTouchListener);
		searchItem.setIndex(0);
		searchItem.hideTipIcon();
		row.addView( searchItem );
		statusItem = new ItemView( context );
		statusItem.setBackgroundResourceIds(  R.drawable.expander, R.drawable.expander );
		statusItem.setIconResourceIds( R.drawable.plane_m_4, R.drawable.plane_m_4_s );
		statusItem.setTitleColors( getResources().getColor(R.color.plane_tab_title_text_color), getResources().getColor(R.color.plane_tab_title_text_sele_color) );
		statusItem.setTitle("航班动态");
		statusItem.setSelectStatus(false);
		statusItem.setTouchListener(itemTouchListener);
		statusItem.setIndex(1);
		statusItem.hideTipIcon();
		row.addView( statusItem );
		helpItem = new ItemView( context );
		helpItem.setBackgroundResourceIds(  R.drawable.expander, R.drawable.expander );
		helpItem.setIconResourceIds( R.drawable.plane_m_5, R.drawable.plane_m_5_s );
		helpItem.setTitleColors( getResources().getColor(R.color.plane_tab_title_text_color), getResources().getColor(R.color.plane_tab_title_text_sele_color) );
		helpItem.setTitle("机场信息");
		helpItem.setSelectStatus(false);
		helpItem.setTouchListener(itemTouchListener);
		helpItem.setIndex(2);
		helpItem.hideTipIcon();
		row.addView( helpItem );
		centerItem = new ItemView( context );
		centerItem.setBackgroundResourceIds(  R.drawable.expander, R.drawable.expander );
		centerItem.setIconResourceIds( R.drawable.plane_m_8, R.drawable.plane_m_8_s );
		centerItem.setTitleColors( getResources().getColor(R.color.plane_tab_title_text_color), getResources().getColor(R.color.plane_tab_title_text_sele_color) );
		centerItem.setTitle("个人中心");
		centerItem.setSelectStatus(false);
		centerItem.setTouchListener(itemTouchListener);
		// This item uses index 4, so selectItem and the listener receive 4 for it, not 3.
		centerItem.setIndex(4);
		centerItem.hideTipIcon();
		row.addView( centerItem );
	}
	public void setSelectedItemChangedListener( SelectedItemChangedListener listener ){
		this.selectedItemChangedListener = listener;
	}
	public int getSelectedIndex(){
		return selectedIndex;
	}
	/**
	 * Field initializers run after super() returns but before the constructor calls init, so this
	 * listener already exists when init hands it to the items.
	 */
	private OnTouchListener itemTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press triggers selection, so a tab is highlighted as soon as it is touched.
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				int index = ((ItemView)v.getTag()).getIndex();
				selectItem( index );
			}
			// Returning false leaves the event unconsumed, so the button still handles the rest of
			// the gesture.
			return false;
		}
	};
	/**
	 * Returns true only when the selection changed. With 0 selected, selectItem(1) highlights the
	 * status item, clears the others, calls the listener with 1 and returns true; a second
	 * selectItem(1) returns false with no callback. Any index other than 0, 1, 2 or 4 also returns
	 * false and leaves the current selection unchanged.
	 */
	public boolean selectItem( int index ){
		if( selectedIndex == index )
			return false;
		switch( index ){
		case 0:
			selectedIndex = index;
			searchItem.setSelectStatus(true);
			statusItem.setSelectStatus(false);
			helpItem.setSelectStatus(false);
			centerItem.setSelectStatus(false);
			// The listener runs after selectedIndex and the visuals are updated, so
			// getSelectedIndex inside the callback already returns the new index.
			if( selectedItemChangedListener != null )
				selectedItemChangedListener.onItemChanged(selectedIndex);
			return true;
		case 1:
			selectedIndex = index;
			searchItem.setSelectStatus(false);
			statusItem.setSelectStatus(true);
			helpItem.setSelectStatus(false);
			centerItem.setSelectStatus(false);
			if( selectedItemChangedListener != null )
				selectedItemChangedListener.onItemChanged(selectedIndex);
			return true;
		case 2:
			selectedIndex = index;
			searchItem.setSelectStatus(false);
			statusItem.setSelectStatus(false);
			helpItem.setSelectStatus(true);
			centerItem.setSelectStatus(false);
			if( selectedItemChangedListener != null )
				selectedItemChangedListener.onItemChanged(selectedIndex);
			return true;
		case 4:
			selectedIndex = index;
			searchItem.setSelectStatus(false);
			statusItem.setSelectStatus(false);
			helpItem.setSelectStatus(false);
			centerItem.setSelectStatus(true);
			if( selectedItemChangedListener != null )
				selectedItemChangedListener.onItemChanged(selectedIndex);
			return true;
		}
		return false;
	}
	public void showFlightStatusTipIcon(){
		// Shows the badge on the flight-status item with its own drawable; hideFlightStatusTipIcon
		// hides it again.
		statusItem.showTipIcon(R.drawable.plane_tip01);
	}
	public void hideFlightStatusTipIcon(){
		statusItem.hideTipIcon();
	}
	public void showUserCenterTipIcon(){
		// Shows the badge on the personal-center item with a different drawable from the
		// flight-status badge.
		centerItem.showTipIcon(R.drawable.plane_tip02);
	}
	public void hideUserCenterTipIcon(){
		centerItem.hideTipIcon();
	}
}
