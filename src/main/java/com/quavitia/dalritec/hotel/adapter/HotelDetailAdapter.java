/*
 * Feeds an ExpandableListView where each group is a Room and each child is one of that room's
 * HotelOta offers, read from getmOtas(). The constructor loads the arrow, special-offer and
 * booking drawables once, and setItems swaps in a new room list and redraws through
 * notifyDataSetChanged. getGroupView shows the default room type, the lead price and a
 * status-dependent booking button. That button dials the default room's phone number through
 * CallTelNumber, and getGroupView also asks the list whether each group is expanded to pick icons
 * and visibility. getChildView fills one offer row with name, booking info, cash-back, price and a
 * booking button chosen from the offer's flags.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.bean.HotelOta;
import com.quavitia.dalritec.hotel.bean.Room;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotelDetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Room> rooms;
	private LayoutInflater mInflater;
	private Drawable mBDown;
	private Drawable mBUp;
	private Drawable mTehui;
	private Drawable mWebOrder;
	private Drawable mCallOrder;
	private Drawable mBookPic;
	/**
	 * Queried in getGroupView for each group's expanded state; its focusable and clickable flags
	 * are also changed there from the room status.
	 */
	private ExpandableListView expandableListView;
	/**
	 * Passed to every CallTelNumber created when a booking button is tapped.
	 */
	private Handler mhandler;

	/**
	 * Instance fields rather than locals: getChildView overwrites them on each child bind, so they
	 * hold whichever row was bound last.
	 */
	private Room mRoomChild;
	private HotelOta mHotelOta;

	public HotelDetailAdapter(Context mContext,
			ExpandableListView listView, Handler mHandler) {

		this.context = mContext;
		this.mhandler = mHandler;
		this.expandableListView = listView;
		rooms = new ArrayList<Room>();
		mInflater = LayoutInflater.from(this.context);
		mBDown = this.context.getResources().getDrawable(
				R.drawable.hotel_bookroom_down);
		mBUp = this.context.getResources().getDrawable(
				R.drawable.hotel_bookroom_up);
		mTehui = this.context.getResources().getDrawable(
				R.drawable.hotel_book_tehui_pic);
		mWebOrder = this.context.getResources().getDrawable(
				R.drawable.hotel_book_web);
		mCallOrder = this.context.getResources().getDrawable(
				R.drawable.hotel_button_booking);
		mBookPic = this.context.getResources().getDrawable(
				R.drawable.hotel_button_book_online);
		
	}

	/**
	 * A null list is ignored with no redraw. Otherwise the caller's list object itself becomes the
	 * backing list, so later changes the caller makes to it are read here too.
	 */
	public void setItems(List<Room> mRooms) {
		if (mRooms != null) 
		{
			if (rooms != null) 
			{
				rooms = mRooms;
			}
			this.notifyDataSetChanged();
		}
    }
	@Override
	public int getGroupCount() {
		return this.rooms.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The room's offer list is counted directly, so every room must carry a non-null
		// getmOtas() list.
		return this.rooms.get(groupPosition).getmOtas().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.rooms.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.rooms.get(groupPosition).getmOtas().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only childPosition is returned, so child ids repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder mGroupViewHolder;
		// findViewById runs only for a freshly inflated row; recycled rows bring their holder back
		// through the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.hotel_room_group, null);

			mGroupViewHolder = new GroupViewHolder();

			mGroupViewHolder.mGroupFangxing = (TextView) convertView
					.findViewById(R.id.roomtype);
			mGroupViewHolder.mGroupPrice = (TextView) convertView
					.findViewById(R.id.room_price_text);
			mGroupViewHolder.mGroupImage = (ImageView) convertView
					.findViewById(R.id.bookPic);
			mGroupViewHolder.mPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.price_layout);
			mGroupViewHolder.mBookView = (ImageView) convertView
					.findViewById(R.id.book_state_pic);
			mGroupViewHolder.mFangxingText = (TextView) convertView
					.findViewById(R.id.fangxing_roomtype);
			convertView.setTag(mGroupViewHolder);
		} else {
			mGroupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		final Room mRoom = rooms.get(groupPosition);
		// The room type is set only when present, so a recycled row keeps its previous room type
		// text when the default room or its type is missing.
		if (mRoom.getmDefaultRoom() != null) {
			if (!SclTools.isEmpty(mRoom.getmDefaultRoom().getmDefaultFangxing()))
				mGroupViewHolder.mGroupFangxing.setText(mRoom.getmDefaultRoom()
						.getmDefaultFangxing());
		}
		if (mRoom.getmDefaultRoom() != null
				&& !SclTools.isEmpty(mRoom.getmDefaultRoom().getmDefaultBookinfo())) {

			mGroupViewHolder.mFangxingText.setText(mRoom.getmDefaultRoom()
					.getmDefaultBookinfo());
			mGroupViewHolder.mFangxingText.setVisibility(View.VISIBLE);
		} else {
			mGroupViewHolder.mFangxingText.setVisibility(View.GONE);
		}

		// INVISIBLE keeps the price area's space in the row, whereas the booking-info text uses
		// GONE and takes no space.
		if (!SclTools.isEmpty(mRoom.mPrice)) {
			mGroupViewHolder.mPriceLayout.setVisibility(View.VISIBLE);
			mGroupViewHolder.mGroupPrice.setText(mRoom.mPrice);
		} else {
			mGroupViewHolder.mGroupPrice.setText("");
			mGroupViewHolder.mPriceLayout.setVisibility(View.INVISIBLE);
		}
		if (mRoom != null) {
			// Status "1" shows the call-to-book drawable and "0" the no-room picture; any other
			// value leaves the background from the row's previous use.
			if (!SclTools.isEmpty(mRoom.mRoomstatus)) {
				if (mRoom.mRoomstatus.equals("1")) {
					mGroupViewHolder.mBookView
							.setBackgroundDrawable(mCallOrder);
				} 
				else if (mRoom.mRoomstatus.equals("0")) {
					mGroupViewHolder.mBookView
							.setBackgroundResource(R.drawable.hotel_no_room_pic);
				}
			}
		}

		// Group 0 always shows the special-offer image instead of an arrow. In every group,
		// expanding hides the booking button, and all four branches hide the booking-info text,
		// overriding the visibility set above.
		if (groupPosition == 0) {
			mGroupViewHolder.mGroupImage.setImageDrawable(mTehui);

			if (expandableListView.isGroupExpanded(0)) {
				mGroupViewHolder.mBookView.setVisibility(View.GONE);
				mGroupViewHolder.mFangxingText.setVisibility(View.GONE);
			} else {
				mGroupViewHolder.mBookView.setVisibility(View.VISIBLE);
				mGroupViewHolder.mFangxingText.setVisibility(View.GONE);
			}
		}
		else {
			if (expandableListView.isGroupExpanded(groupPosition)) {
				// mBDown marks an expanded group, mBUp a collapsed one.
				mGroupViewHolder.mGroupImage.setImageDrawable(mBDown);
				mGroupViewHolder.mBookView.setVisibility(View.GONE);
				mGroupViewHolder.mFangxingText.setVisibility(View.GONE);
			} else {
				mGroupViewHolder.mGroupImage.setImageDrawable(mBUp);
				mGroupViewHolder.mBookView.setVisibility(View.VISIBLE);
				mGroupViewHolder.mFangxingText.setVisibility(View.GONE);
			}
		}
		// Read now and captured by the listener, so a tap uses the number of the room bound at
		// that moment.
		final String number = mRoom.getmDefaultRoom() != null
				? mRoom.getmDefaultRoom().getmDefaultOtatelphone() : null;
		// A new listener is set on every bind, replacing the one left by a recycled row's previous
		// room.
		mGroupViewHolder.mBookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A call is placed only when a number exists and the status is exactly "1"; the
				// analytics event is sent after the call request, and only when Tools.UMENG is on.
				if (!Tools.isEmpty(number)) {
					if (!SclTools.isEmpty(mRoom.mRoomstatus)) {
						if (mRoom.mRoomstatus.equals("1")) {
							CallTelNumber callTelNumber = 
									new CallTelNumber(
									context, mhandler);
							callTelNumber.callTel(number);
							if (Tools.UMENG)
							{
								MobclickAgent.onEvent(context, "DETAIL-ROOMCALL");
							}
						}
					}
				}
			}
		});

		// An empty status maps to -1, which matches no case. Status 0 makes the whole list
		// non-focusable and 1 makes it non-clickable; both act on the shared ExpandableListView,
		// not this row, and nothing here sets them back. A status that is not an integer string
		// makes Integer.parseInt throw.
		switch (SclTools.isEmpty(mRoom.mRoomstatus) ? -1 : Integer.parseInt(mRoom.mRoomstatus)) {
		case 0:
			expandableListView.setFocusable(false);
			break;
		case 1:
			expandableListView.setClickable(false);
			break;
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mChildViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hotel_room_ota_child, null);
			mChildViewHolder = new ChildViewHolder();
			mChildViewHolder.mChildName = (TextView) convertView
					.findViewById(R.id.otaname);
			mChildViewHolder.mChildBookInfo = (TextView) convertView
					.findViewById(R.id.otamessage);
			mChildViewHolder.mChildPrize = (TextView) convertView
					.findViewById(R.id.returncash);
			mChildViewHolder.mChildPriceNowDay = (TextView) convertView
					.findViewById(R.id.otaprice);

			mChildViewHolder.mChildBookImage = (ImageView) convertView
					.findViewById(R.id.bookbutton);
			mChildViewHolder.mRmbSymbol = (TextView) convertView
					.findViewById(R.id.rmb_symbol);
			convertView.setTag(mChildViewHolder);
		} else {
			mChildViewHolder = (ChildViewHolder) convertView.getTag();
		}
		mRoomChild = rooms.get(groupPosition);
		if (mRoomChild != null) {
			// Assumes childPosition lies within this room's offer list, as getChildrenCount
			// reported.
			mHotelOta = mRoomChild.getmOtas().get(childPosition);
		}
		if (mHotelOta != null) {
			if (!SclTools.isEmpty(mHotelOta.getmName())) {
				mChildViewHolder.mChildName.setText(mHotelOta.getmName());
			} else {
				mChildViewHolder.mChildName.setText("");
			}

			if (!SclTools.isEmpty(mHotelOta.getmBookinfo())) {
				mChildViewHolder.mChildBookInfo.setText(mHotelOta
						.getmBookinfo());
			} else {
				mChildViewHolder.mChildBookInfo.setText("");
			}

			// The cash-back label shows only for a non-empty value other than "0"; for example
			// "20" shows the label with 20 inside, while "0" or an empty value hides it.
			if (!SclTools.isEmpty(mHotelOta.getmPrize())) {
				if (!mHotelOta.getmPrize().equals("0")) {
					mChildViewHolder.mChildPrize.setVisibility(View.VISIBLE);
					mChildViewHolder.mChildPrize.setText("返现"
							+ mHotelOta.getmPrize() + "元");
				} else {
					mChildViewHolder.mChildPrize.setVisibility(View.GONE);
				}
			} else {
				mChildViewHolder.mChildPrize.setVisibility(View.GONE);
			}

			if (!SclTools.isEmpty(mHotelOta.getmPrice())) {
				mChildViewHolder.mChildPriceNowDay.setText(mHotelOta
						.getmPrice());
				if (mRoomChild != null) {
					if (!SclTools.isEmpty(mRoomChild.mPrice)) {
						if (!SclTools.isEmpty(mHotelOta.getmPrice())) {
							if (!SclTools.isEmpty(mHotelOta.getmPrize())) {
								// The right side is int arithmetic, so the left Integer is unboxed
								// and numbers are compared. Example: room 280, offer price 300,
								// cash-back 20 gives 300 - 20 = 280, so price and currency symbol
								// take the first color; otherwise they take the second. If any
								// value is empty the color stays from the row's previous use, and
								// a non-numeric value makes Integer.valueOf throw.
								if (Integer.valueOf(mRoomChild.mPrice) == 
										Integer.valueOf(mHotelOta.getmPrice())
										- Integer.valueOf(mHotelOta
												.getmPrize())) {
									mChildViewHolder.mChildPriceNowDay
											.setTextColor(0xffff9000);
									mChildViewHolder.mRmbSymbol
											.setTextColor(0xffff9000);
								} else {
									mChildViewHolder.mChildPriceNowDay
											.setTextColor(0xffdc05ae);
									mChildViewHolder.mRmbSymbol
											.setTextColor(0xffdc05ae);
								}
							}
						}
					}
				}

			} else {
				mChildViewHolder.mChildPriceNowDay.setText("");
			}

			// With booking state "1", cpc 1 and call 1 give online booking, cpc 0 and call 1 the
			// call button, and cpc 1 and call 0 web order. Any other pair keeps the old background
			// but still makes it visible. Both flags are read with equals on the getter results,
			// so they must be non-null when the state is "1".
			if (!Tools.isEmpty(mHotelOta.getmBookState()) && mHotelOta.getmBookState().equals("1"))
			{
				if (mHotelOta.getmBookingcpc().equals("1") && mHotelOta.getmBookingCpccall().equals("1"))
				{
						mChildViewHolder.mChildBookImage.setBackgroundDrawable(mBookPic);
				}
				else if (mHotelOta.getmBookingcpc().equals("0") && mHotelOta.getmBookingCpccall().equals("1"))
				{
					mChildViewHolder.mChildBookImage.setBackgroundDrawable(mCallOrder);
				}
				else if (mHotelOta.getmBookingcpc().equals("1") && mHotelOta.getmBookingCpccall().equals("0"))
				{
					mChildViewHolder.mChildBookImage.setBackgroundDrawable(mWebOrder);
				}
				mChildViewHolder.mChildBookImage.setVisibility(View.VISIBLE);
			}
			else
			{
				// Only the background changes here; the button's visibility stays as the row last
				// had it.
				mChildViewHolder.mChildBookImage
						.setBackgroundResource(R.drawable.hotel_no_room_pic);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every offer row reports itself selectable, so child clicks reach the list's child click
		// listener.
		return true;
	}
	
	
	/**
	 * Holds one group row's views, stored in the row's tag so recycled rows skip findViewById.
	 */
	static class GroupViewHolder {
		ImageView mGroupImage;
		TextView mGroupFangxing;
		TextView mGroupPrice;
		LinearLayout mPriceLayout;
		ImageView mBookView;
		TextView mFangxingText;

	}

	/**
	 * Holds one offer row's views, stored in the row's tag the same way.
	 */
	static class ChildViewHolder {
		TextView mChildName;
		TextView mChildBookInfo;
		TextView mChildPrize;
		TextView mChildPriceNowDay;
		ImageView mChildBookImage;
		TextView mRmbSymbol;

	}
}
