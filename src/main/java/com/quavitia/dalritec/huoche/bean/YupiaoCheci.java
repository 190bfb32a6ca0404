/*
 * Extends a train record with a list of per-seat tickets and converts between tickets, prices and
 * JSON. The String constructor and getJSONobject form a round trip, and each Ticket is handled by
 * its own JSON pair. The price-merging methods switch the shared SeatType table to its merged
 * sleeper labels for the length of the loop, then restore it, so seat names line up with ticket
 * seats.
 */
package com.quavitia.dalritec.huoche.bean;

import android.content.Context;
import android.util.Log;

import com.quavitia.dalritec.huoche.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("serial")
public class YupiaoCheci extends Checi {

	public List<Ticket> mTickets;
	public int collectionPos;
	public String mMsg;
	public int countAll = 0;

	public static class Ticket implements Serializable {
		public String mSeat;
		public int mCount;
		public String mPrice;
		public int mCountTu;
		public boolean isShowCount = true;

		public Ticket() {

		}

		/**
		 * Missing keys fall back to the optX defaults; isShowCount becomes false when absent, not
		 * the field's true.
		 */
		public Ticket(String json) {
			try {
				JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
				mSeat = obj.optString("mSeat");
				mCount = obj.optInt("mCount");
				mPrice = obj.optString("mPrice");
				mCountTu = obj.optInt("mCountTu");
				isShowCount = obj.optBoolean("isShowCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public JSONObject getJSONString() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("mSeat", mSeat);
				obj.put("mCount", mCount);
				obj.put("mPrice", mPrice);
				obj.put("mCountTu", mCountTu);
				obj.put("isShowCount", isShowCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

	}

	public YupiaoCheci() {
		mTickets = new ArrayList<YupiaoCheci.Ticket>();
		countAll = 0;
	}

	/**
	 * mTickets and countAll are set before parsing, so a JSONException still leaves an empty list.
	 */
	public YupiaoCheci(String json) {
		mTickets = new ArrayList<YupiaoCheci.Ticket>();
		countAll = 0;
		try {
			JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray arrayTicket = obj.optJSONArray("mTickets");
			if (arrayTicket != null){
				for (int i = 0; i < arrayTicket.length(); i++) {
					mTickets.add(new Ticket(arrayTicket.optJSONObject(i)
							.toString()));
				}
			}
			countAll = obj.optInt("countAll");
			mPaiXu = obj.optInt("mPaiXu");
			mFromstop = obj.optString("mFromstop");
			mTostop = obj.optString("mTostop");
			mNumber = obj.optString("mNumber");
			mRoute = new Route(obj.optJSONObject("mRoute").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies route fields one by one into the existing mRoute. Prices are merged, so keys here
	 * that ci lacks are kept.
	 */
	public void copyFromCheci(Checi ci) {
		mPaiXu = ci.mPaiXu;
		mFromstop = ci.mFromstop;
		mTostop = ci.mTostop;

		mNumber = ci.mNumber;
		mRoute.mDepart = ci.mRoute.mDepart;
		mRoute.mDeparttime = ci.mRoute.mDeparttime;
		mRoute.mArrive = ci.mRoute.mArrive;
		mRoute.mArrivetime = ci.mRoute.mArrivetime;
		mRoute.mTime = ci.mRoute.mTime;
		mRoute.mSpanminute = ci.mRoute.mSpanminute;
		for (String key : ci.mRoute.mPrices.keySet()) {
			mRoute.mPrices.put(key, ci.mRoute.mPrices.get(key));
		}
	}

	public void copyFromeCheciDetailsInfo(CheCiDetailResultInfo checiInfo) {
		mNumber = checiInfo.mCheci;
		mRoute.mDepart = checiInfo.mDepart;
		mRoute.mDeparttime = checiInfo.mDepertTime;
		mRoute.mArrive = checiInfo.mArrive;
		mRoute.mArrivetime = checiInfo.mArriveTime;
		mRoute.mTime = checiInfo.mSpantime;
	}

	/**
	 * collectionPos and mMsg are not written.
	 */
	public JSONObject getJSONobject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("countAll", countAll);
			obj.put("mPaiXu", mPaiXu);
			obj.put("mFromstop", mFromstop);
			obj.put("mTostop", mTostop);
			obj.put("mNumber", mNumber);
			JSONArray arrayTicket = new JSONArray();
			for (int i = 0; i < mTickets.size(); i++) {
				arrayTicket.put(mTickets.get(i).getJSONString());
			}
			obj.put("mTickets", arrayTicket);
			obj.put("mRoute", mRoute.getJSONobject());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 用于在车次余票信息卡片中设置图条的工作
	public void setTicketMcountTu(Context context) {
		// Needs at least one ticket, since get(0) throws on an empty list.
		float max = mTickets.get(0).mCount;
		float height = Tools.dp2px(context, 57);
		float defaultHeight = Tools.dp2px(context, 5);
		for (Ticket t : mTickets) {
			if (t.mCount >= max && t.mCount != 0) {
				max = t.mCount;
			}
		}
		for (int i = 0; i < mTickets.size(); i++) {
			// Bar height is count/max of 57dp plus a 5dp floor. E.g. with counts 10 and 20 at 2x
			// density (114px and 10px), heights are 67 and 124.
			mTickets.get(i).mCountTu = (int) ((mTickets.get(i).mCount / max)
					* height + defaultHeight);
			countAll += mTickets.get(i).mCount;
			if (Tools.DEBUG) {
				Log.i("test", "counttu = " + mTickets.get(i).mCountTu
						+ "checi = " + mNumber);
			}
		}
		if (Tools.DEBUG) {
			Log.i("test", "countAll" + countAll);
		}
		// No tickets left at all: the list is replaced with price-only entries built from the
		// route's prices.
		if (countAll == 0) {
			makeTickIncludePriceNoYuPiao();
		}
	}

	public void makeTicketIncludePrice() {
		// Merged labels let price keys like "yws" map to "硬卧", matching the ticket seat names;
		// addType below must run to restore the table for all other users.
		SeatType.removeTpye();
		for (int i = 0; i < mTickets.size(); i++) {
			for (String key : mRoute.mPrices.keySet()) {
				String str = SeatType.getNameByType(key);
				if (!Tools.isEmpty(str)) {
					if (str.equals(mTickets.get(i).mSeat)) {
						mTickets.get(i).mPrice = mRoute.mPrices.get(key);
					}
					// Tickets for "无座" (no seat) take the hard-seat "yz" price when one exists.
					if ("无座".equals(mTickets.get(i).mSeat)){
						if (!Tools.isEmpty(mRoute.mPrices.get("yz"))) {
							mTickets.get(i).mPrice = mRoute.mPrices.get("yz");
						}
					}
				}
			}
		}
		SeatType.addType();
	}

	public void makeTickIncludePriceNoYuPiao() {
		// Each price code with a label in the merged table becomes one Ticket with count 0; codes
		// without a label are skipped.
		mTickets.clear();
		SeatType.removeTpye();
		for (String key : mRoute.mPrices.keySet()) {
			String str = SeatType.getNameByType(key);
			Ticket t = new Ticket();
			if (!Tools.isEmpty(str)) {
				t.mSeat = str;
				t.mPrice = mRoute.mPrices.get(key);
				mTickets.add(t);
			}
		}
		SeatType.addType();
	}
	
	public void makePriceIncludeTicket(){
		// Rebuilds prices keyed by the ticket's seat label, not by seat code. If two tickets share
		// a label, the later price wins.
		mRoute.mPrices.clear();
		for (int i = 0 ; i < mTickets.size(); i++)	{
			Ticket tc = mTickets.get(i);
			mRoute.mPrices.put(tc.mSeat, tc.mPrice);
		}
	}
	
}
