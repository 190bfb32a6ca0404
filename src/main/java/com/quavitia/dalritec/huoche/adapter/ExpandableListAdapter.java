/*
 * Feeds an expandable list with groups of text children held as Item entries, each pairing a
 * GroupItem title with a list of ChildItem rows. The add methods merge by title, so children added
 * under a title already present are appended to that group instead of creating a second one.
 * changeColorByInputString writes into each child's show field an HTML copy of its name with the
 * matched letters in red. getChildView renders show, or name while show is empty, through
 * Html.fromHtml. setpointPosition picks one child to draw with a yellow background, and rows are
 * plain TextViews built in code.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<Item> mItems;
	private String mInputString;
	
	// 特殊查看点
	private int mGroupPositionOfPoint = -1;
	/**
	 * Both positions start at -1, which matches no real position, so no child is highlighted until
	 * setpointPosition is called.
	 */
	private int mChildPosition = -1;
	
	public ExpandableListAdapter(Context context) {
		mContext = context;
		mItems = new ArrayList<Item>();
	}

	/**
	 * Holds the given list itself, so later add and clear calls change that same list.
	 */
	public void setItem(ArrayList<Item> list) {
		mItems = list;
		notifyDataSetChanged();
	}
	
	public ArrayList<Item> getItems() {
		return mItems;
	}
	
	/**
	 * For each child, walks the upper-cased input letters in order. For each letter it marks the
	 * first matching non-space letter of the upper-cased name that lies after the previous mark;
	 * letters with no such match are skipped. An empty or null input changes nothing, and any
	 * exception ends the pass, leaving the remaining children as they were.
	 */
	public void changeColorByInputString(String inputString) {
		mInputString = inputString;
		if (!SclTools.isEmpty(mInputString)) {
			try {
				char[] strchars = mInputString.toUpperCase().toCharArray();
				for (int g = 0; g < getGroupCount(); g++) {
					for (int c = 0; c < getChildrenCount(g); c++) {
						ChildItem ci = getChild(g, c);
						int nowindex = -1;
						char[] namechars = ci.name.toUpperCase().toCharArray();
						StringBuffer sb = new StringBuffer();
						ArrayList<Integer> redindex = new ArrayList<Integer>();
						ArrayList<String> redstring = new ArrayList<String>();
						for (int sci = 0; sci < strchars.length; sci++) {
							char sc = strchars[sci];
							for (int nci = 0; nci < namechars.length; nci++) {
								char nc = namechars[nci];
								if (nc == sc) {
									if (nc != ' ' && nci > nowindex) {
										nowindex = nci;
										redindex.add(nci);
										redstring.add("<font color='#FF0000'>" + nc + "</font>");
										break;
									}
								}
							}
						}
						sb.append(namechars);
						// Each marker is the 22-character opening tag, one letter and the
						// 7-character closing tag, 30 characters in all, so it replaces one letter
						// and grows the text by l = 29. Marks are strictly increasing, so mark i
						// sits at its index plus i * 29. For input "bj" on "BEIJING" the marks are
						// 0 and 3, and the second replacement goes at 3 + 29 = 32.
						int l = redstring.isEmpty() ? 0 : redstring.get(0).length() - 1;
						for (int i = 0; i < redindex.size(); i++) {
							int red = redindex.get(i) + i * l;
							sb.deleteCharAt(red);
							sb.insert(red, redstring.get(i));
						}
						// show is built from the upper-cased name, so a highlighted child displays
						// in upper case.
						ci.show = sb.toString();
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Refreshes so the previously highlighted child loses its background and the new one gets it.
	 */
	public void setpointPosition(int groupPosition, int childPosition) {
		mGroupPositionOfPoint = groupPosition;
		mChildPosition = childPosition;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds an empty group only when no group with an equal title exists; unlike clear and setItem,
	 * this does not trigger a refresh.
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
			}
		}
	}

	/**
	 * Appends the children to the group with an equal title, or else adds a new Item that takes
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
		}
	}

	/**
	 * Same merge-by-title as above, for a single child.
	 */
	public void add(GroupItem group, ChildItem children) {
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
				mItems.get(hasIndex).children.add(children);
			}
		}
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public static class Item {
		public GroupItem group;
		public ArrayList<ChildItem> children;

		public Item() {
			group = new GroupItem();
			children = new ArrayList<ChildItem>();
		}

		/**
		 * Copies the group and each child through their copy constructors, so changing the copy
		 * leaves the source Item untouched.
		 */
		public Item(Item item) {
			group = new GroupItem(item.group);
			children = new ArrayList<ChildItem>();
			for (int i = 0; i < item.children.size(); i++) {
				children.add(new ChildItem(item.children.get(i)));
			}
		}

		public Item(GroupItem group, ArrayList<ChildItem> children) {
			this.group = group;
			this.children = children;
		}

		public Item(GroupItem group, ChildItem children) {
			this.group = group;
			this.children = new ArrayList<ChildItem>();
			this.children.add(children);
		}
	}

	public static class GroupItem {
		public String title = "";

		public GroupItem() {
		}

		public GroupItem(GroupItem groupItem) {
			title = groupItem.title;
		}

		/**
		 * Groups are equal when their titles are equal, which is the test the add methods use to
		 * merge; hashCode is derived from the title alone to match.
		 */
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
		public String type = "";
		public String show = "";
		public String name = "";

		public ChildItem() {
		}

		public ChildItem(ChildItem childItem) {
			type = childItem.type;
			show = childItem.show;
			name = childItem.name;
		}

		/**
		 * Equality looks only at type and name, not show, so a highlighted child still equals its
		 * plain copy.
		 */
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
		// Child rows are 40dp single-line TextViews with 10dp side padding; a recycled row has its
		// text cleared before reuse.
		if (convertView == null) {
			TextView tv = new TextView(mContext);
			tv.setPadding(SclTools.dp2px(mContext, 10), 0, SclTools.dp2px(mContext, 10), 0);
			tv.setSingleLine();
			tv.setBackgroundColor(0x00000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(0xFF222222);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setHeight(SclTools.dp2px(mContext, 40));
			convertView = tv;
		} else {
			((TextView) convertView).setText("");
		}

		ChildItem ci = getChild(groupPosition, childPosition);
		((TextView) convertView).setText(Html.fromHtml(SclTools.isEmpty(ci.show) ? ci.name : ci.show));
		// Only the child matching both stored positions gets the yellow fill. Every other row gets
		// the selector drawable back, which also resets a recycled row that was highlighted
		// before.
		if (mGroupPositionOfPoint == groupPosition && mChildPosition == childPosition) {
			convertView.setBackgroundColor(0xFFFBF4AC);
		} else {
			convertView.setBackgroundResource(R.drawable.huoche_list_selector_00000000);
		}
		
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
		if (convertView == null) {
			TextView tv = new TextView(mContext);
			tv.setPadding(SclTools.dp2px(mContext, 10), 0, SclTools.dp2px(mContext, 10), 0);
			tv.setSingleLine();
			tv.setBackgroundColor(0xFFECECEC);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(0xFF333333);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setHeight(SclTools.dp2px(mContext, 30));
			convertView = tv;
		} else {
			((TextView) convertView).setText("");
		}
		GroupItem gi = getGroup(groupPosition);
		((TextView) convertView).setText(gi.title);
		// A group with an empty title gets height 0, so its header is hidden; any other title
		// restores the 30dp height on a recycled view.
		if (SclTools.isEmpty(gi.title)) {
			((TextView) convertView).setHeight(0);
		} else {
			((TextView) convertView).setHeight(SclTools.dp2px(mContext, 30));
		}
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
