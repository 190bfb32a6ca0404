/*
 * Backs an expandable list whose groups are title headers, each holding its own list of children.
 * The data is kept as one Item per group. The add overloads look up an existing group by title
 * equality and either append children to it or create a new entry. The group and child views are
 * plain TextViews built in code and reused when the list hands one back. changeColorByInputString
 * walks every child and stores in its show field an HTML string with the matched characters
 * wrapped in red font tags, which getChildView renders in place of name. Only clear calls
 * notifyDataSetChanged; the add methods do not.
 */
package com.dalritec.libs.activity.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SclExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds one entry per distinct group title, in insertion order. Group and child positions
	 * passed to the getters index straight into this list and its children lists.
	 */
	private ArrayList<Item> mItems;
	private Context mContext;
	/**
	 * Holds the last string passed to changeColorByInputString; it is read only for the emptiness
	 * test there.
	 */
	private String mInputString;

    public SclExpandableListAdapter(Context context) {
    	mContext = context;
        mItems = new ArrayList<Item>();
    }

    // Builds an HTML version of each child name with the characters of the input string marked in red
    public void changeColorByInputString(String string) {
    	mInputString = string;
    	
    	// An empty input (null, spaces only, or "null") returns before any child is touched, so
    	// each child keeps the show value from any earlier call.
    	if (isEmpty(mInputString)) {
    		return;
    	}
    	// Any exception in the pass is caught and ignored. Children already processed keep their
    	// new show value, and the rest stay unchanged.
    	try {
        	// Both the input and the name are upper-cased, so matching ignores case. The HTML is
        	// built from the upper-cased name characters, so the highlighted text shows in upper
        	// case.
        	char[] strchars = mInputString.toUpperCase().toCharArray();
	    	for (int g = 0; g < getGroupCount(); g++) {
	    		for (int c = 0; c < getChildrenCount(g); c++) {
	    			ChildItem ci = getChild(g, c);
	        		int nowindex = -1;
	        		char[] namechars = ci.name.toUpperCase().toCharArray();
	        		StringBuffer sb = new StringBuffer();
	        		ArrayList<Integer> redindex = new ArrayList<Integer>();
	        		ArrayList<String> redstring = new ArrayList<String>();
	        		// Matches the input in order as a subsequence of the name. For each input
	        		// character, the first name position after the previous match (nowindex)
	        		// holding that character is taken, and spaces never match. Input "AC" against
	        		// name "ABC" marks indices 0 and 2. An input character with no later match is
	        		// skipped and nowindex stays put.
	        		for (int sci = 0; sci < strchars.length; sci++) {
	        			char sc = strchars[sci];
	        			for (int nci = 0; nci < namechars.length; nci++) {
	        				char nc = namechars[nci];
	        				if (nc == sc && nc != ' ' && nci > nowindex) {
	        					nowindex = nci;
	        					redindex.add(nci);
	        					redstring.add("<font color='#FF0000'>" + nc + "</font>");
	        					break;
	        				}
	        			}
	        		}
	        		
	        		sb.append(namechars);
	        		// l is how many characters one replacement adds. Every tag string wraps a
	        		// single character, so all have the same length, 30, which gives l = 29.
	        		// Indices only grow, so each original index is shifted by i*l for the earlier
	        		// insertions. For indices 0 and 2, the second replacement lands at 2 + 29 =
	        		// 31.
	        		int l = redstring.isEmpty() ? 0 : redstring.get(0).length() - 1;
	        		for (int i = 0; i < redindex.size(); i++) {
	        			int red = redindex.get(i) + i * l;
	        			sb.deleteCharAt(red);
	        			sb.insert(red, redstring.get(i));
	        		}
	        		ci.show = sb.toString();
	    		}
	    	}
    	} catch (Exception e) {
    	}
    }

    /**
     * Adds a group with an empty child list only when no group with an equal title exists. A null
     * group or a duplicate title changes nothing.
     */
    public void add(SclExpandableListAdapter.GroupItem group) {
    	if (group == null) return;
        int hasIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
        	SclExpandableListAdapter.Item item = mItems.get(i);
        	if (group.equals(item.group)) {
        		hasIndex = i;
        		break;
        	}
        }
        if (hasIndex == -1) {
            mItems.add(new Item(group, new ArrayList<SclExpandableListAdapter.ChildItem>()));
        }
    }

    /**
     * Returns early only when both arguments are null. On a title match the children are appended
     * to that group. Otherwise the passed list itself becomes the new entry's child list, so later
     * changes to it show in the adapter.
     */
    public void add(SclExpandableListAdapter.GroupItem group, ArrayList<SclExpandableListAdapter.ChildItem> children) {
    	if (group == null && children == null) return;
        int hasIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
        	SclExpandableListAdapter.Item item = mItems.get(i);
        	if (group.equals(item.group)) {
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

    /**
     * Same lookup as above for a single child. It is appended to the matching group, or wrapped in
     * a new one-element list for a new group.
     */
    public void add(SclExpandableListAdapter.GroupItem group, SclExpandableListAdapter.ChildItem children) {
    	if (group == null && children == null) return;
        int hasIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
        	SclExpandableListAdapter.Item item = mItems.get(i);
        	if (group.equals(item.group)) {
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

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public SclExpandableListAdapter.ChildItem getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).children.get(childPosition);
    }

    /**
     * Ids are positions: a child's id is its index within its group, and a group's id is its group
     * index.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mItems.get(groupPosition).children.size();
    }

    /**
     * A new TextView is built only when there is no view to reuse. A reused view has its text
     * cleared first. The text comes from show when it is non-empty and from name otherwise, both
     * passed through Html.fromHtml.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final TextView textView = new TextView(mContext);
            textView.setPadding(dp2px(mContext, 10), 0, dp2px(mContext, 10), 0);
            textView.setSingleLine();
            textView.setBackgroundColor(0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xff222222);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setHeight(dp2px(mContext, 40));
            convertView = textView;
        } else {
        	((TextView) convertView).setText("");
        }
        SclExpandableListAdapter.ChildItem ci = getChild(groupPosition, childPosition);
        ((TextView) convertView).setText(Html.fromHtml(isEmpty(ci.show) ? ci.name : ci.show));
        return convertView;
    }

    public SclExpandableListAdapter.GroupItem getGroup(int groupPosition) {
        return mItems.get(groupPosition).group;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mItems.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final TextView textView = new TextView(mContext);
            textView.setPadding(dp2px(mContext, 10), 0, dp2px(mContext, 10), 0);
            textView.setSingleLine();
            textView.setBackgroundColor(0xffececec);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(0xff333333);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setHeight(dp2px(mContext, 30));
            convertView = textView;
        } else {
        	((TextView) convertView).setText("");
        }
        // The height is set on every bind, not only at creation, because a reused view may come
        // from an untitled group that was shrunk to zero.
        SclExpandableListAdapter.GroupItem gi = getGroup(groupPosition);
        ((TextView) convertView).setText(gi.title);
        // Groups without a title are collapsed to zero height
        if (isEmpty(gi.title)) {
        	((TextView) convertView).setHeight(0);
        } else {
        	((TextView) convertView).setHeight(dp2px(mContext, 30));
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Pairs a group with its child list. The no-argument constructor gives an empty-titled group
     * and an empty list.
     */
    public static class Item {
    	public GroupItem group = new GroupItem();
    	public ArrayList<ChildItem> children = new ArrayList<ChildItem>();
        public Item() {
        }
        public Item(SclExpandableListAdapter.GroupItem group, ArrayList<SclExpandableListAdapter.ChildItem> children) {
            this.group = group;
            this.children = children;
        }
        public Item(SclExpandableListAdapter.GroupItem group, SclExpandableListAdapter.ChildItem children) {
            this.group = group;
            this.children = new ArrayList<SclExpandableListAdapter.ChildItem>();
            this.children.add(children);
        }
    }

    /**
     * Equality and hash depend on the title alone. The add methods rely on this to merge children
     * into an existing group.
     */
    public static class GroupItem {
        public String title = "";
        public GroupItem() {
        }

		@Override
		public boolean equals(Object o) {
			boolean b = false;
			if (o != null && o instanceof GroupItem) {
				GroupItem gi = (GroupItem) o;
				b = title.equals(gi.title);
			}
			return b;
		}

		@Override
		public int hashCode() {
			return title.hashCode() + 629;
		}
    }

    /**
     * Equality and hash use type and name but not show, so highlighting a child does not change
     * how it compares.
     */
    public static class ChildItem {
        public String type = "";
        public String show = "";
        public String name = "";
        public ChildItem() {
        }

		@Override
		public boolean equals(Object o) {
			boolean b = false;
			if (o != null && o instanceof ChildItem) {
				ChildItem ci = (ChildItem) o;
				b = type.equals(ci.type) && name.equals(ci.name);
			}
			return b;
		}

		@Override
		public int hashCode() {
			return (type.hashCode() + 629) * 37 + name.hashCode();
		}
    }

    /**
     * Returns true for null, for strings made only of spaces (including ""), and for "null" in any
     * letter case, such as "NULL".
     */
    private boolean isEmpty(String string) {
    	return (string == null || "".equals(string.replaceAll(" ", "")) || "null".equals(string.toLowerCase()));
    }

	/**
	 * Multiplies by the screen density and rounds half up by adding 0.5 before truncating. For
	 * example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	private static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
