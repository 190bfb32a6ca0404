/*
 * Builds the three check-box groups in code and tags each box with its key. The caller sets
 * earlier selections with the setSelected methods, then calls updateAllState to tick them. The
 * getters read back the boxes' current ticks, not those stored selections.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;

/**
 * The train list's filter panel: train types (G/C, D, Z, T, K, other) and departure and arrival
 * time ranges (0-6, 6-12, 12-18, 18-24), each a set of check boxes; ok (filter_ok), cancel
 * (filter_cancel) and the dimmed background (filter_bg) go to the listeners the list gives.
 */
public class HuocheListFilterView extends FrameLayout {
	/**
	 * TYPES and TYPE_NAMES are read by the same index, so they must keep the same length and
	 * order.
	 */
	public static final String[] TYPES = { "GC", "D", "Z", "T", "K", "other" };
	private static final String[] TYPE_NAMES = { "高铁/城际", "动车", "直达", "特快", "快速", "其他" };
	/**
	 * Departure and arrival boxes share these keys and are told apart only by the group they sit
	 * in.
	 */
	public static final String[] TIMES = { "0-6", "6-12", "12-18", "18-24" };

	private final LinearLayout types, departs, arrives;
	private ArrayList<String> selectedTypes = new ArrayList<String>();
	private ArrayList<String> selectedDeparts = new ArrayList<String>();
	private ArrayList<String> selectedArrives = new ArrayList<String>();

	public HuocheListFilterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_huoche_list_filter, this, true);
		types = (LinearLayout) findViewById(R.id.filter_types);
		departs = (LinearLayout) findViewById(R.id.filter_departs);
		arrives = (LinearLayout) findViewById(R.id.filter_arrives);
		for (int i = 0; i < TYPES.length; i++)
			types.addView(box(context, TYPES[i], TYPE_NAMES[i]));
		for (String t : TIMES) {
			departs.addView(box(context, t, t + "点"));
			// Each range needs two boxes, because one view cannot sit in two groups.
			arrives.addView(box(context, t, t + "点"));
		}
	}

	private static CheckBox box(Context context, String key, String text) {
		CheckBox b = new CheckBox(context);
		b.setTag(key);
		b.setText(text);
		b.setTextColor(0xFF333333);
		return b;
	}

	public void setOKOnClickListener(View.OnClickListener l) {
		findViewById(R.id.filter_ok).setOnClickListener(l);
	}

	public void setCancelOnClickListener(View.OnClickListener l) {
		findViewById(R.id.filter_cancel).setOnClickListener(l);
		// Tapping the dimmed background does the same as cancel.
		findViewById(R.id.filter_bg).setOnClickListener(l);
	}

	public void setSelectedTypes(ArrayList<String> l) {
		// The list is copied, so the caller's list is not changed; a null list throws.
		selectedTypes = new ArrayList<String>(l);
	}

	public void setSelectedDeparts(ArrayList<String> l) {
		selectedDeparts = new ArrayList<String>(l);
	}

	public void setSelectedArrives(ArrayList<String> l) {
		selectedArrives = new ArrayList<String>(l);
	}

	/** Ticks the boxes of the selections set before. */
	public void updateAllState() {
		// Until this runs, the stored selections tick no boxes.
		check(types, selectedTypes);
		check(departs, selectedDeparts);
		check(arrives, selectedArrives);
	}

	private static void check(LinearLayout group, ArrayList<String> selected) {
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckBox b = (CheckBox) group.getChildAt(i);
			// Each tag is the key set in box, so a box is ticked when its key is in the list: 6-12
			// in the departure list ticks only the departure 6-12 box.
			b.setChecked(selected.contains(b.getTag()));
		}
	}

	private static ArrayList<String> checked(LinearLayout group) {
		ArrayList<String> l = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckBox b = (CheckBox) group.getChildAt(i);
			// Keys come back in box order, not in the order they were ticked.
			if (b.isChecked())
				l.add((String) b.getTag());
		}
		return l;
	}

	public ArrayList<String> getSelectedTypes() {
		return checked(types);
	}

	public ArrayList<String> getSelectedDeparts() {
		return checked(departs);
	}

	public ArrayList<String> getSelectedArrives() {
		return checked(arrives);
	}
}
