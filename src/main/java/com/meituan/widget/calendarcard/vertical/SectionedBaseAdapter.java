package com.meituan.widget.calendarcard.vertical;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is a header row followed by its item rows.
 * Subclasses give the sections, their items and views; list positions are mapped onto
 * (section, position in section) here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter
		implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int HEADER_POSITION = -1;

	private final SparseArray<Integer> sectionCache = new SparseArray<Integer>();
	private final SparseArray<Integer> sectionPositionCache = new SparseArray<Integer>();
	private final SparseArray<Integer> sectionCountCache = new SparseArray<Integer>();
	private int count = -1;
	private int sectionCount = -1;

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		sectionCache.clear();
		sectionPositionCache.clear();
		sectionCountCache.clear();
		count = -1;
		sectionCount = -1;
	}

	@Override
	public final int getCount() {
		if (count >= 0) return count;
		int total = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			total += internalGetCountForSection(i) + 1;
		}
		count = total;
		return total;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getItemViewTypeCount() + getSectionHeaderViewType(section);
		}
		return getItemViewType(section, getPositionInSectionForPosition(position));
	}

	@Override
	public final int getViewTypeCount() {
		return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	/** The section of a list position. */
	@Override
	public final int getSectionForPosition(int position) {
		Integer cached = sectionCache.get(position);
		if (cached != null) return cached;
		int start = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int end = start + internalGetCountForSection(i) + 1;
			if (position >= start && position < end) {
				sectionCache.put(position, i);
				return i;
			}
			start = end;
		}
		return 0;
	}

	/** The item index in its section of a list position; -1 for a section header. */
	public int getPositionInSectionForPosition(int position) {
		Integer cached = sectionPositionCache.get(position);
		if (cached != null) return cached;
		int start = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int end = start + internalGetCountForSection(i) + 1;
			if (position >= start && position < end) {
				int inSection = position - start - 1;
				sectionPositionCache.put(position, inSection);
				return inSection;
			}
			start = end;
		}
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		int start = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			if (position == start) return true;
			if (position < start) return false;
			start += internalGetCountForSection(i) + 1;
		}
		return false;
	}

	public int getItemViewType(int section, int position) {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	public int getSectionHeaderViewType(int section) {
		return 0;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	@Override
	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	private int internalGetCountForSection(int section) {
		Integer cached = sectionCountCache.get(section);
		if (cached != null) return cached;
		int n = getCountForSection(section);
		sectionCountCache.put(section, n);
		return n;
	}

	private int internalGetSectionCount() {
		if (sectionCount >= 0) return sectionCount;
		sectionCount = getSectionCount();
		return sectionCount;
	}
}
