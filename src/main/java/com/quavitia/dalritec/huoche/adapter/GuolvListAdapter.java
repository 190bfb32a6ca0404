/*
 * Backs an expandable filter list whose groups are titled headers and whose children are rows with
 * an icon, a name and a check mark. Callers build it with the add methods, toggle children with
 * updateChecked and read back each group's selection with getCheckedChildItems. Every change that
 * alters content calls notifyDataSetChanged. Rows are inflated from layouts with their view
 * holders kept in the row tags; mGroupView and mChildView only hold the holder of the row
 * currently being bound.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class GuolvListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mLif;
	private ArrayList<Item> mItems;
	private Context mContext;
	private GroupView mGroupView;
	private ChildView mChildView;

	public GuolvListAdapter(Context context) {
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mItems = new ArrayList<Item>();
	}

	/**
	 * Adds an empty group only if no group with an equal title exists, and refreshes only in that
	 * case.
	 */
	public void add(GroupItem group) {
		if (group != null) {
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); i++) {
				if (group.equals(mItems.get(i).group)) {
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1) {
				mItems.add(new Item(group, new ArrayList<ChildItem>()));
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Children for a title already present are appended to that group; otherwise a new Item takes
	 * the given list itself.
	 */
	public void add(GroupItem group, ArrayList<ChildItem> children) {
		if (group != null || children != null) {
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); i++) {
				if (group.equals(mItems.get(i).group)) {
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1) {
				mItems.add(new Item(group, children));
			} else {
				mItems.get(hasIndex).children.addAll(children);
			}
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * With single true, every other child in the group is unchecked first and then the chosen one
	 * is flipped. Tapping an unchecked child leaves it as the only checked one, while tapping the
	 * checked one leaves the group with none. With single false, only the chosen child flips.
	 */
	public void updateChecked(int groupPosition, int childPosition, boolean single) {
		if (single) {
			ArrayList<ChildItem> children = mItems.get(groupPosition).children;
			for (int c = 0; c < children.size(); c++) {
				if (c != childPosition) {
					children.get(c).checked = false;
				}
			}
		}

		ChildItem ci = getChild(groupPosition, childPosition);
		ci.checked = !ci.checked;
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list of the checked children in group order; the ChildItem objects are the
	 * adapter's own, so changing them changes the rows.
	 */
	public List<ChildItem> getCheckedChildItems(int groupPosition) {
		List<ChildItem> cis = new ArrayList<ChildItem>();
		List<ChildItem> ics = mItems.get(groupPosition).children;
		for (int i = 0; i < ics.size(); i++) {
			if (ics.get(i).checked) {
				cis.add(ics.get(i));
			}
		}
		return cis;
	}

	/**
	 * Holders for inflated rows, stored with setTag so the views are looked up only once per row.
	 */
	public static class GroupView {
		public TextView title;
	}

	public static class ChildView {
		public ImageButton icon;
		public TextView name;
		public ImageView checked;
	}

	public static class Item {
		public GroupItem group;
		public ArrayList<ChildItem> children;

		public Item() {
			group = new GroupItem();
			children = new ArrayList<ChildItem>();
		}

		public Item(GroupItem group, ArrayList<ChildItem> children) {
			this.group = group;
			this.children = children;
		}
	}

	public static class GroupItem {
		public String title;

		/**
		 * Equal titles mean the same group, which is how the add methods merge; hashCode uses the
		 * title alone to match.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof GroupItem) {
				GroupItem gi = (GroupItem) o;
				return title.equals(gi.title);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return title.hashCode() + 629;
		}
	}

	public static class ChildItem {
		public Drawable icon;
		public String name;
		public String type;
		public boolean checked;

		/**
		 * Only type and name decide equality; icon and checked are ignored.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof ChildItem) {
				ChildItem ci = (ChildItem) o;
				return type.equals(ci.type) && name.equals(ci.name);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (type.hashCode() + 629) * 37 + name.hashCode();
		}
	}

	@Override
	public ChildItem getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).children.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated and its holder tagged; a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			mChildView = new ChildView();
			convertView = mLif.inflate(R.layout.huoche_guolv_child_item, null);
			mChildView.icon = (ImageButton) convertView.findViewById(R.id.ImageButtonIcon);
			mChildView.name = (TextView) convertView.findViewById(R.id.TextViewName);
			mChildView.checked = (ImageView) convertView.findViewById(R.id.ImageViewChecked);
			convertView.setTag(mChildView);
		} else {
			mChildView = (ChildView) convertView.getTag();
		}

		ChildItem ci = getChild(groupPosition, childPosition);
		mChildView.icon.setBackgroundDrawable(ci.icon);
		mChildView.name.setText(ci.name);
		// The check image follows checked and is set again each time the row is bound, so recycled
		// rows show the right state.
		mChildView.checked.setBackgroundResource(ci.checked ? R.drawable.huoche_check02 : R.drawable.huoche_check);

		return convertView;
	}

	@Override
	public GroupItem getGroup(int groupPosition) {
		return mItems.get(groupPosition).group;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers reuse their tagged holder in the same way as child rows.
		if (convertView == null) {
			mGroupView = new GroupView();
			convertView = mLif.inflate(R.layout.huoche_guolv_group_item, null);
			mGroupView.title = (TextView) convertView.findViewById(R.id.TextViewTitle);
			convertView.setTag(mGroupView);
		} else {
			mGroupView = (GroupView) convertView.getTag();
		}
		GroupItem gi = getGroup(groupPosition);
		mGroupView.title.setText(gi.title);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
