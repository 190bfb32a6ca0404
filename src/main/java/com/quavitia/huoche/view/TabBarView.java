/*
 * Builds a bottom tab bar as a table: a one-pixel divider row on top, then one row of three
 * equal-width tab items whose icon and title colour switch between normal and selected resources.
 * A touch-down on an item's background reads the item back from the view tag, takes its index and
 * calls selectItem. selectItem updates every item's look, records the index and tells the
 * registered listener. The flight tab can also show or hide a small tip badge. Nothing is selected
 * until selectItem is first called, from code or by a touch.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavitia.util.Tools;
import com.quavitia.dalritec.huoche.R;

public class TabBarView extends TableLayout {
	private ItemView item1;
	private ItemView item2;
	private ItemView item3;
	/**
	 * Optional; when it is null the selection still changes but no one is told.
	 */
	private SelectedItemChangedListener selectedItemChangedListener;
	/**
	 * -1 means no tab is selected yet, so the first selectItem call for 0, 1, 2 or 3 always counts
	 * as a change and notifies the listener.
	 */
	private int selectedIndex = -1;

	public TabBarView(Context context) {
		super(context);
		init(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Stretching all columns gives the three items in the row equal width.
		setStretchAllColumns(true);
		setBackgroundColor(getResources().getColor(R.color.train_tab_background));
		View dividerView = new View(context);
		dividerView.setBackgroundColor(getResources().getColor(R.color.train_divider));
		LayoutParams diverLP = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The divider is a full-width line one pixel high (a raw pixel value, not dp) above the
		// tab row.
		diverLP.height = 1;
		addView(dividerView, diverLP);
		TableRow row = new TableRow(context);
		addView(row);

		// Each item's resources must be set before setSelectStatus, because that call applies
		// whatever ids and colours are stored at that moment; ids still at 0 would clear the
		// background and icon. The index set here is what the touch listener later passes to
		// selectItem.
		item1 = new ItemView(context);
		item1.setBackgroundResourceIds(R.color.train_tab_background, R.color.train_tab_background);
		item1.setIconResourceIds(R.drawable.train_ic_tab_booking_normal, R.drawable.train_ic_tab_booking_selected);
		item1.setTitleColors(getResources().getColor(R.color.train_tab_title_text_normal), getResources().getColor(R.color.train_green));
		item1.setTitle(getResources().getString(R.string.train_tab_title_book));
		item1.setSelectStatus(false);
		item1.setTouchListener(itemTouchListener);
		item1.setIndex(0);
		// The tip badge starts hidden; only the second item's badge is shown, through
		// showFlightStatusTipIcon.
		item1.hideTipIcon();
		row.addView(item1);

		item2 = new ItemView(context);
		item2.setBackgroundResourceIds(R.color.train_tab_background, R.color.train_tab_background);
		item2.setIconResourceIds(R.drawable.train_ic_tab_flight_normal, R.drawable.train_ic_tab_flight_selected);
		item2.setTitleColors(getResources().getColor(R.color.train_tab_title_text_normal), getResources().getColor(R.color.train_green));
		item2.setTitle(getResources().getString(R.string.train_tab_title_flight));
		item2.setSelectStatus(false);
		item2.setTouchListener(itemTouchListener);
		item2.setIndex(1);
		item2.hideTipIcon();
		row.addView(item2);

		item3 = new ItemView(context);
		item3.setBackgroundResourceIds(R.color.train_tab_background, R.color.train_tab_background);
		item3.setIconResourceIds(R.drawable.train_ic_tab_user_center_normal, R.drawable.train_ic_tab_user_center_selected);
		item3.setTitleColors(getResources().getColor(R.color.train_tab_title_text_normal), getResources().getColor(R.color.train_green));
		item3.setTitle(getResources().getString(R.string.train_tab_title_user_center));
		item3.setSelectStatus(false);
		item3.setTouchListener(itemTouchListener);
		item3.setIndex(2);
		item3.hideTipIcon();
		row.addView(item3);
	}

	public void setSelectedItemChangedListener(
			SelectedItemChangedListener listener) {
		this.selectedItemChangedListener = listener;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns true and notifies only when index differs from the current one and is 0 to 3.
	 * Indices 0, 1 and 2 select that item and deselect the others; 3 deselects all three but still
	 * becomes the selected index. Any other value, or the current index again, changes nothing and
	 * returns false. Example: with 1 selected, selectItem(2) returns true and fires
	 * onItemChanged(2); a second selectItem(2) returns false.
	 */
	public boolean selectItem(int index) {
		boolean ret = false;
		if (selectedIndex != index) {
			switch (index) {
			case 0:
				ret = true;
				selectedIndex = index;
				item1.setSelectStatus(true);
				item2.setSelectStatus(false);
				item3.setSelectStatus(false);
				// The listener runs after the item looks are updated and selectedIndex is set, so
				// getSelectedIndex inside the callback already returns the new value.
				if (selectedItemChangedListener != null) {
					selectedItemChangedListener.onItemChanged(selectedIndex);
				}
				break;
			case 1:
				ret = true;
				selectedIndex = index;
				item1.setSelectStatus(false);
				item2.setSelectStatus(true);
				item3.setSelectStatus(false);
				if (selectedItemChangedListener != null) {
					selectedItemChangedListener.onItemChanged(selectedIndex);
				}
				break;
			case 2:
				ret = true;
				selectedIndex = index;
				item1.setSelectStatus(false);
				item2.setSelectStatus(false);
				item3.setSelectStatus(true);
				if (selectedItemChangedListener != null) {
					selectedItemChangedListener.onItemChanged(selectedIndex);
				}
				break;
			case 3:
				ret = true;
				selectedIndex = index;
				item1.setSelectStatus(false);
				item2.setSelectStatus(false);
				item3.setSelectStatus(false);
				if (selectedItemChangedListener != null) {
					selectedItemChangedListener.onItemChanged(selectedIndex);
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Attached to each item's full-size bg view, whose tag is its ItemView, so the cast recovers
	 * the item and its index.
	 */
	private OnTouchListener itemTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Selection happens on touch-down, not on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int index = ((ItemView) v.getTag()).getIndex();
				selectItem(index);
			}
			// Returning false leaves the touch unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}

	};

	public void showFlightStatusTipIcon() {
		this.item2.showTipIcon(R.drawable.tip01);
	}

	public void hideFlightStatusTipIcon() {
		this.item2.hideTipIcon();
	}

	/**
	 * Receives the new selected index, 0 to 3, after each selectItem call that returns true.
	 */
	public interface SelectedItemChangedListener {
		void onItemChanged(int index);
	}

	/**
	 * One tab cell: a full-size background TextView that takes touches, a vertically centred
	 * column holding a 25dp icon over an 11sp title, and a tip badge pinned near the top-right
	 * corner.
	 */
	public static class ItemView extends RelativeLayout {
		private TextView bg;
		private LinearLayout content;
		private RelativeLayout iconroot;
		private ImageView icon;
		private ImageView tipicon;
		private TextView title;
		private int iconResourceId;
		private int selectedIconResourceId;
		private int bgResourceId;
		private int selectedBgResourceId;
		private int titleColor;
		private int selectedTitleColor;
		private int index;

		public ItemView(Context context) {
			super(context);
			bg = new TextView(context);
			content = new LinearLayout(context);
			iconroot = new RelativeLayout(context);
			icon = new ImageView(context);
			title = new TextView(context);
			tipicon = new ImageView(context);
			android.widget.RelativeLayout.LayoutParams bglp = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			bg.setLayoutParams(bglp);
			// The tag lets the touch listener set on bg find this ItemView.
			bg.setTag(this);
			addView(bg);
			RelativeLayout.LayoutParams contentlp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			contentlp.addRule(CENTER_VERTICAL);
			content.setLayoutParams(contentlp);
			content.setOrientation(LinearLayout.VERTICAL);
			addView(content);

			RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(
					Tools.dp2px(context, 25), Tools.dp2px(context, 25));
			iconlp.addRule(CENTER_IN_PARENT);
			icon.setLayoutParams(iconlp);
			iconroot.addView(icon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			iconroot.setLayoutParams(lp);
			content.addView(iconroot);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(lp1);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			content.addView(title);

			// The badge sits 5dp below the top and 15dp in from the right; it is added last, so it
			// draws above bg and content.
			RelativeLayout.LayoutParams iconlp1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconlp1.addRule(ALIGN_PARENT_TOP);
			iconlp1.addRule(ALIGN_PARENT_RIGHT);
			iconlp1.topMargin = Tools.dp2px(context, 5);
			iconlp1.rightMargin = Tools.dp2px(context, 15);
			tipicon.setLayoutParams(iconlp1);
			tipicon.setBackgroundResource(R.drawable.red);
			addView(tipicon);
		}

		public void setIndex(int i) {
			this.index = i;
		}

		public int getIndex() {
			return this.index;
		}

		public void setTouchListener(OnTouchListener listener) {
			bg.setOnTouchListener(listener);
		}

		/**
		 * The setters below only store values, so this call is what makes them visible; the icon
		 * state is applied as the ImageView background.
		 */
		public void setSelectStatus(boolean isSelected) {
			bg.setBackgroundResource(isSelected ? selectedBgResourceId
					: bgResourceId);
			icon.setBackgroundResource(isSelected ? selectedIconResourceId
					: iconResourceId);
			title.setTextColor(isSelected ? selectedTitleColor : titleColor);
		}

		public void setBackgroundResourceIds(int resourceId,
				int selectedResourceId) {
			this.bgResourceId = resourceId;
			this.selectedBgResourceId = selectedResourceId;
		}

		public void setIconResourceIds(int resourceId, int selectedResourceId) {
			this.iconResourceId = resourceId;
			this.selectedIconResourceId = selectedResourceId;
		}

		public void setTitleColors(int color, int selectedColor) {
			this.titleColor = color;
			this.selectedTitleColor = selectedColor;
		}

		public void setTitle(String t) {
			title.setText(t);
		}

		/**
		 * Replaces the badge drawable set in the constructor and makes the badge visible.
		 */
		public void showTipIcon(int resId) {
			tipicon.setBackgroundResource(resId);
			tipicon.setVisibility(View.VISIBLE);
		}

		/**
		 * INVISIBLE keeps the badge's space in the layout, so the item does not shift when the
		 * badge appears.
		 */
		public void hideTipIcon() {
			tipicon.setVisibility(View.INVISIBLE);
		}
	}
}
