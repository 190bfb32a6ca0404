/*
 * Builds a filter dialog whose list holds four groups of checkable options: train kinds, seat
 * kinds, departure times and arrival times. The constructor pre-checks options from the passed
 * ShikeFilter. On OK, it clears that filter, copies each checked child's type string back into it,
 * and runs the callback. Pre-checking and read-back both address items by group and child
 * position, so both depend on the order in which the constructor adds groups and children.
 */
package com.quavitia.dalritec.huoche.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.GuolvListAdapter;
import com.quavitia.dalritec.huoche.adapter.GuolvListAdapter.ChildItem;
import com.quavitia.dalritec.huoche.adapter.GuolvListAdapter.GroupItem;
import com.quavitia.dalritec.huoche.bean.ShikeFilter;
import com.quavitia.dalritec.huoche.bean.TimeType;

import java.util.ArrayList;
import java.util.List;

public class ShikeGuolvDialog extends AlertDialog
{
	private LayoutInflater mLif;
	private ShikeFilter mShikeFilter;
	private Runnable mOkRunnable;

	private List<String> mFachetime = new ArrayList<String>();
	private List<String> mDaodatime = new ArrayList<String>();

	private View mContentView;

	private ExpandableListView mListGuolv;
	private GuolvListAdapter mGuolvListAdapter;

	/**
	 * Returning true consumes the group tap, so the list's default toggle never runs and the
	 * groups expanded in the constructor stay open.
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id)
		{
			// Hands the tapped position to the adapter, which keeps the check state that the OK
			// handler reads back; returning false leaves the list's own child-click handling in
			// place.
			mGuolvListAdapter.updateChecked(groupPosition, childPosition, false);
			return false;
		}
	};

	public ShikeGuolvDialog(Context context, final ShikeFilter shikefilter,
			final Runnable okRunnable)
	{
		super(context);
		mLif = LayoutInflater.from(context);
		mShikeFilter = shikefilter;

		mOkRunnable = okRunnable;

		// Departure and arrival options use the codes "0" to "2"; each code becomes a child's
		// type, and its label comes from TimeType.getNameByType.
		mFachetime.add("0");
		mFachetime.add("1");
		mFachetime.add("2");

		mDaodatime.add("0");
		mDaodatime.add("1");
		mDaodatime.add("2");

		setTitle(R.string.select_guolv_dlg_title);
		mContentView = mLif.inflate(R.layout.huoche_guolv_dialog, null);
		// Zero spacing on all four sides places the inflated layout flush against the dialog
		// frame.
		setView(mContentView, 0, 0, 0, 0);

		mListGuolv = (ExpandableListView) mContentView.findViewById(R.id.ExpandableListViewGuolv);
		mListGuolv.setOnGroupClickListener(groupClickListener);
		mListGuolv.setOnChildClickListener(childClickListener);

		mGuolvListAdapter = new GuolvListAdapter(context);
		mListGuolv.setAdapter(mGuolvListAdapter);

		// 车种
		GroupItem gi = new GroupItem();
		ArrayList<ChildItem> cis = new ArrayList<ChildItem>();

		gi.title = context.getString(R.string.chetype);

		ChildItem ci = new ChildItem();
		// A child's type holds the comma-separated codes handed to the filter when that child is
		// checked; group 0's children sit at positions 0 to 3 in this order, which the pre-check
		// block below depends on.
		ci.type = "C,D,G";
		ci.name = "动车";
		cis.add(ci);

		ChildItem ci1 = new ChildItem();
		ci1.type = "T,Z";
		ci1.name = "特快";
		cis.add(ci1);

		ChildItem ci2 = new ChildItem();
		ci2.type = "K";
		ci2.name = "快速";
		cis.add(ci2);

		ChildItem ci3 = new ChildItem();
		ci3.type = "A,L,M,N,P,PK,Q,QT,Y";
		ci3.name = "其他";
		cis.add(ci3);
		mGuolvListAdapter.add(gi, cis);

		// 座位类型
		GroupItem gi1 = new GroupItem();
		ArrayList<ChildItem> cis1 = new ArrayList<ChildItem>();

		gi1.title = context.getString(R.string.seatype);

		ChildItem ci4 = new ChildItem();
		ci4.type = "yz";
		ci4.name = "硬座";
		cis1.add(ci4);

		ChildItem ci5 = new ChildItem();
		ci5.type = "rz";
		ci5.name = "软座";
		cis1.add(ci5);

		ChildItem ci6 = new ChildItem();
		ci6.type = "ydz";
		ci6.name = "一等座";
		cis1.add(ci6);

		ChildItem ci7 = new ChildItem();
		ci7.type = "edz";
		ci7.name = "二等座";
		cis1.add(ci7);

		ChildItem ci8 = new ChildItem();
		ci8.type = "yws,ywz,ywx";
		ci8.name = "硬卧（上，中，下）";
		cis1.add(ci8);

		ChildItem ci9 = new ChildItem();
		ci9.type = "rws,rwx";
		ci9.name = "软卧（上，下）";
		cis1.add(ci9);

		ChildItem ci10 = new ChildItem();
		ci10.type = "gjrws,gjrwx";
		ci10.name = "高级软卧（上，下）";
		cis1.add(ci10);

		mGuolvListAdapter.add(gi1, cis1);

		// 发车时间
		GroupItem gi2 = new GroupItem();
		ArrayList<ChildItem> cis2 = new ArrayList<ChildItem>();

		gi2.title = context.getString(R.string.fachetime);
		for (int i = 0; i < mFachetime.size(); i++)
		{
			ChildItem ci11 = new ChildItem();
			ci11.type = mFachetime.get(i);
			ci11.name = TimeType.getNameByType(mFachetime.get(i));
			cis2.add(ci11);
		}
		mGuolvListAdapter.add(gi2, cis2);

		// 到达时间
		GroupItem gi3 = new GroupItem();
		ArrayList<ChildItem> cis3 = new ArrayList<ChildItem>();

		gi3.title = context.getString(R.string.daodatime);
		for (int i = 0; i < mDaodatime.size(); i++)
		{
			ChildItem ci11 = new ChildItem();
			ci11.type = mDaodatime.get(i);
			ci11.name = TimeType.getNameByType(mDaodatime.get(i));
			cis3.add(ci11);
		}
		mGuolvListAdapter.add(gi3, cis3);

		// Every group is expanded up front; together with the group-click listener, none can be
		// collapsed by tapping.
		for (int i = 0; i < mGuolvListAdapter.getGroupCount(); i++)
		{
			mListGuolv.expandGroup(i);
		}

		// Any exception here, such as a null filter or a null getter result, is swallowed, so the
		// dialog still opens with whatever boxes were checked before the failure.
		try
		{
			String ct = mShikeFilter.getChetype();
			// These are plain substring tests, so "PK" also matches "P" and "K". For ct "PK,D",
			// the other-kinds option is checked; stripping then leaves ",D", so only option 0 is
			// checked next and option 2 is not.
			if (ct.contains("A") || ct.contains("L") || ct.contains("M") || ct.contains("N")
					|| ct.contains("P") || ct.contains("PK") || ct.contains("Q") || ct.contains("QT")
					|| ct.contains("Y"))
			{
				mGuolvListAdapter.updateChecked(0, 3, false);
				// strip PK/QT so they don't match the K and T checks below
				ct = ct.replace("PK", "").replace("QT", "");
			}
			
			if (ct.contains("C") || ct.contains("D") || ct.contains("G"))
			{
				mGuolvListAdapter.updateChecked(0, 0, false);
			}
			if (ct.contains("T") || ct.contains("Z"))
			{
				mGuolvListAdapter.updateChecked(0, 1, false);
			}
			if (ct.contains("K"))
			{
				mGuolvListAdapter.updateChecked(0, 2, false);
			}

			String st = mShikeFilter.getSeatype();
			if (st.contains("yz"))
			{
				mGuolvListAdapter.updateChecked(1, 0, false);
			}
			if (st.contains("rz"))
			{
				mGuolvListAdapter.updateChecked(1, 1, false);
			}
			if (st.contains("ydz"))
			{
				mGuolvListAdapter.updateChecked(1, 2, false);
			}
			if (st.contains("edz"))
			{
				mGuolvListAdapter.updateChecked(1, 3, false);
			}
			if (st.contains("yws") || st.contains("ywz") || st.contains("ywx"))
			{
				mGuolvListAdapter.updateChecked(1, 4, false);
			}
			// This must stay ahead of the soft-sleeper test, since the strip only affects checks
			// after it. For st "gjrws", position 6 is checked and st becomes "", so position 5
			// stays unchecked.
			if (st.contains("gjrws") || st.contains("gjrwx"))
			{
				mGuolvListAdapter.updateChecked(1, 6, false);
				// strip gjrws/gjrwx so they don't match the rws/rwx check below
				st = st.replace("gjrws", "").replace("gjrwx", "");
			}
			if (st.contains("rws") || st.contains("rwx"))
			{
				mGuolvListAdapter.updateChecked(1, 5, false);
			}

			// Time codes are single digits, so ft "0,2" checks children 0 and 2 of the departure
			// group.
			String ft = mShikeFilter.getFachetime();
			if (ft.contains("0"))
			{
				mGuolvListAdapter.updateChecked(2, 0, false);
			}
			if (ft.contains("1"))
			{
				mGuolvListAdapter.updateChecked(2, 1, false);
			}
			if (ft.contains("2"))
			{
				mGuolvListAdapter.updateChecked(2, 2, false);
			}

			String dt = mShikeFilter.getDaodatime();
			if (dt.contains("0"))
			{
				mGuolvListAdapter.updateChecked(3, 0, false);
			}
			if (dt.contains("1"))
			{
				mGuolvListAdapter.updateChecked(3, 1, false);
			}
			if (dt.contains("2"))
			{
				mGuolvListAdapter.updateChecked(3, 2, false);
			}
		} catch (Exception e)
		{

		}

		setButton(context.getString(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// When either the callback or the filter is null, nothing is cleared or run and
				// the dialog just closes.
				if (mOkRunnable != null && mShikeFilter != null)
				{
					// 清空过滤器
					mShikeFilter.clear();

					// Groups are read back by index 0 to 3, matching the order they were added.
					// Each checked child's type string, possibly comma-separated, is appended
					// through the add method for that group.
					List<ChildItem> cis = mGuolvListAdapter.getCheckedChildItems(0);
					for (int i = 0; i < cis.size(); i++)
					{
						ChildItem ci = cis.get(i);
						mShikeFilter.addChetype(ci.type);
					}

					cis = mGuolvListAdapter.getCheckedChildItems(1);
					for (int i = 0; i < cis.size(); i++)
					{
						ChildItem ci = cis.get(i);
						mShikeFilter.addSeatype(ci.type);
					}

					cis = mGuolvListAdapter.getCheckedChildItems(2);
					for (int i = 0; i < cis.size(); i++)
					{
						ChildItem ci = cis.get(i);
						mShikeFilter.addFachetime(ci.type);
					}

					cis = mGuolvListAdapter.getCheckedChildItems(3);
					for (int i = 0; i < cis.size(); i++)
					{
						ChildItem ci = cis.get(i);
						mShikeFilter.addDaodatime(ci.type);
					}

					// 执行过滤
					mOkRunnable.run();
				}
			}
		});

		// The handler is empty, so cancelling closes the dialog with the filter untouched and the
		// callback not run.
		setButton2(context.getString(R.string.cancel), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
	}
}
