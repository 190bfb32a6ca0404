/*
 * Feeds an expandable list of titled groups, each with child entries, from Item records that pair
 * a GroupItem with its ChildItem list. The add overloads merge children into an existing group
 * found by title equality, or append a new group. changeColorByInputString writes HTML into each
 * child's show field, colouring in red the name characters that match the typed text in order.
 * getChildView renders show, or the plain name when show is empty. A group with an empty title
 * gets a zero-height header.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;

public class InputListAdapter extends BaseExpandableListAdapter
{
	private Context mContext;
	private LayoutInflater mLif;
	/**
	 * Groups are kept in insertion order, and group positions index straight into this list.
	 */
	private ArrayList<Item> mItems;
	private GroupView mGroupView;
	private ChildView mChildView;
	private String mInputString;

	public InputListAdapter(Context context)
	{
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mItems = new ArrayList<Item>();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the new markup appears only when the list next
	 * redraws; an empty input leaves earlier show values as they were.
	 */
	public void changeColorByInputString(String str)
	{
		mInputString = str;
		if (!Tools.isEmpty(mInputString))
		{
			try
			{
				// Matching ignores case because both strings are upper-cased, and show is built
				// from the upper-cased name, so highlighted names appear in capitals.
				char[] strchars = mInputString.toUpperCase().toCharArray();
				for (int g = 0; g < getGroupCount(); g++)
				{
					for (int c = 0; c < getChildrenCount(g); c++)
					{
						ChildItem ci = getChild(g, c);
						int nowindex = -1;
						char[] namechars = ci.name.toUpperCase().toCharArray();
						StringBuffer sb = new StringBuffer();
						ArrayList<Integer> redindex = new ArrayList<Integer>();
						ArrayList<String> redstring = new ArrayList<String>();
						// For each input character, the first matching name character after the
						// previous match is taken, and spaces are never matched; for name "ABC"
						// and input "AC" this gives indexes 0 and 2, while input characters with
						// no later match are skipped.
						for (int sci = 0; sci < strchars.length; sci ++)
						{
							char sc = strchars[sci];
							for (int nci = 0; nci < namechars.length; nci ++)
							{
								char nc = namechars[nci];
								if (nc == sc)
								{
									if (nc != ' ')
									{
										if (nci > nowindex)
										{
											nowindex = nci;
											redindex.add(nci);
											redstring.add("<font color='#FF0000'>" + nc + "</font>");
											break;
										}
									}
								}
							}
						}
						sb.append(namechars);
						// Every red string wraps one character in the same tags, so each insert
						// grows the buffer by the same amount l, which is the wrapped length minus
						// the one character it replaces.
						int l = redstring.isEmpty() ? 0 : redstring.get(0).length() - 1;
						for (int i = 0; i < redindex.size(); i ++)
						{
							// Shifts each recorded index by the growth from the earlier inserts;
							// with the 30-character wrapper, l is 29, so index 2 becomes 31 on the
							// second pass.
							int red = redindex.get(i) + i*l;
							sb.deleteCharAt(red);
							sb.insert(red, redstring.get(i));
						}
						ci.show = sb.toString();
					}
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Adds the group with an empty child list only if no group with an equal title exists yet.
	 */
	public void add(GroupItem group)
	{
		if (group != null)
		{
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); i ++)
			{
				if (group.equals(mItems.get(i).group))
				{
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1)
			{
				mItems.add(new Item(group, new ArrayList<ChildItem>()));
			}
		}
	}

	/**
	 * Merges into the first group with an equal title by appending all the given children, or else
	 * stores the given list itself as the new group's children.
	 */
	public void add(GroupItem group, ArrayList<ChildItem> children)
	{
		if (group != null || children != null)
		{
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); i ++)
			{
				if (group.equals(mItems.get(i).group))
				{
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1)
			{
				mItems.add(new Item(group, children));
			}
			else
			{
				mItems.get(hasIndex).children.addAll(children);
			}
		}
	}
	
	/**
	 * Same merge as the list overload but for a single child, wrapped in a new list through the
	 * Item constructor when the group is new.
	 */
	public void add(GroupItem group, ChildItem children)
	{
		if (group != null || children != null)
		{
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); i ++)
			{
				if (group.equals(mItems.get(i).group))
				{
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1)
			{
				mItems.add(new Item(group, children));
			}
			else
			{
				mItems.get(hasIndex).children.add(children);
			}
		}
	}
	
	/**
	 * Unlike the add methods, this one redraws immediately.
	 */
	public void clear()
	{
		mItems.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public ChildItem getChild(int groupPosition, int childPosition)
	{
		return mItems.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return mItems.get(groupPosition).children.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			mChildView = new ChildView();
			convertView = mLif.inflate(R.layout.hotel_input_child_item, null);
			mChildView.name = (TextView) convertView.findViewById(R.id.TextViewName);
			convertView.setTag(mChildView);
		}
		else
		{
			mChildView = (ChildView) convertView.getTag();
		}
		
		ChildItem ci = getChild(groupPosition, childPosition);
		// show is HTML from changeColorByInputString, and it takes priority over the plain name
		// whenever it is non-empty.
		mChildView.name.setText(Html.fromHtml(Tools.isEmpty(ci.show) ? ci.name : ci.show));
		
		return convertView;
	}

	@Override
	public GroupItem getGroup(int groupPosition)
	{
		return mItems.get(groupPosition).group;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public int getGroupCount()
	{
		return mItems.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
		{
			mGroupView = new GroupView();
			convertView = mLif.inflate(R.layout.hotel_input_group_item, null);
			mGroupView.title = (TextView) convertView.findViewById(R.id.TextViewTitle);
			convertView.setTag(mGroupView);
		}
		else
		{
			mGroupView = (GroupView) convertView.getTag();
		}
		
		GroupItem gi = getGroup(groupPosition);
		mGroupView.title.setText(gi.title);
        // The header height is 30dp converted to pixels, or 0 for an empty title, which hides the
        // header row while its children stay listed.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dp2px(mContext, 30.0F));
        lp.height = Tools.isEmpty(gi.title) ? 0 : Tools.dp2px(mContext, 30.0F);
        mGroupView.title.setLayoutParams(lp);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Reports stable ids even though the ids are plain positions from getGroupId and
		// getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	// -------------------- 数据类型 --------------------
	public static class GroupItem
	{
		public String title;
		
		@Override
		public boolean equals(Object o)
		{
			boolean ret = false;
			if (o != null && o instanceof GroupItem)
			{
				GroupItem gi = (GroupItem)o;
				ret = title.equals(gi.title);
			}
			return ret;
		}
		
		@Override
		public int hashCode()
		{
			return 629 + title.hashCode();
		}
	}
	
	/**
	 * Two children are equal when both type and name match, and show is left out of equality and
	 * hashCode.
	 */
	public static class ChildItem
	{
		public String type;
		public String name;
		public String show;
		
		@Override
		public boolean equals(Object o)
		{
			boolean ret = false;
			if (o != null && o instanceof ChildItem)
			{
				ChildItem ci = (ChildItem)o;
				ret = type.equals(ci.type) && name.equals(ci.name);
			}
			return ret;
		}
		
		@Override
		public int hashCode()
		{
			return (629 + type.hashCode()) * 37 + name.hashCode();
		}
	}
	
	public static class Item
	{
		public GroupItem group;
		public ArrayList<ChildItem> children;
		
		public Item()
		{
			group = new GroupItem();
			children = new ArrayList<ChildItem>();
		}
		
		public Item(GroupItem group, ArrayList<ChildItem> children)
		{
			this.group = group;
			this.children = children;
		}
		
		/**
		 * Builds a new one-element list around the single child passed in.
		 */
		public Item(GroupItem group, ChildItem children)
		{
			this.group = group;
			this.children = new ArrayList<ChildItem>();
			this.children.add(children);
		}
	}
	
	public static class GroupView
	{
		public TextView title;
	}
	
	public static class ChildView
	{
		public TextView name;
	}

}
