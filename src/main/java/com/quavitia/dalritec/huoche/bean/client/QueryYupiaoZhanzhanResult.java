/*
 * Parses a ticket-availability response into YupiaoCheci objects keyed by train number, plus one
 * separate YupiaoCheci that carries only the response's "msg". resolveChecis decodes the
 * string-encoded "data" array. Each element's string-encoded "yps" object supplies the train
 * number and twelve seat counts, which are stored as Ticket entries in a fixed order.
 * getYupiaoCheci(String) then finds a train by any of the slash-separated numbers a caller passes.
 */
package com.quavitia.dalritec.huoche.bean.client;

import android.util.Log;

import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryYupiaoZhanzhanResult extends BaseQueryResult {

	private static final String DEBUG_TAG = "QueryYupiaoZhanzhanResult";

	/**
	 * Holds the message only; it is never put into mChecis.
	 */
	private YupiaoCheci mYupiaoCheci;

	/**
	 * Maps a train number to its parsed entry; a later element with the same number replaces the
	 * earlier one.
	 */
	private Map<String, YupiaoCheci> mChecis;
	private int mAllCount;

	public QueryYupiaoZhanzhanResult(String json) {
		super(json);

		mYupiaoCheci = new YupiaoCheci();

		// Both objects must exist before resolveChecis and resolveMessage write into them.
		mChecis = new HashMap<String, YupiaoCheci>();

		resolveChecis();
		resolveMessage();
	}

	public YupiaoCheci getYupiaoCheci() {
		return mYupiaoCheci;
	}

	protected void resolveMessage() {
		if (mJsonRootObject != null) {
			mYupiaoCheci.mMsg = mJsonRootObject.optString("msg", "");
		}
	}

	/**
	 * Splits a combined number on "/" and returns the first part that has an entry; for example,
	 * "K101/K104" tries "K101" and then "K104". It returns null for a null argument or when no
	 * part matches.
	 */
	public YupiaoCheci getYupiaoCheci(String number) {
		if (number != null) {
			String[] ns = number.split("/");
			if (ns != null) {
				for (String n : ns) {
					YupiaoCheci yupiaoCheci = mChecis.get(n);
					if (yupiaoCheci != null) {
						return yupiaoCheci;
					}
				}
			}
		}
		return null;
	}

	public int getAllCount() {
		return mAllCount;
	}

	protected void resolveChecis() {
		if (mJsonRootObject != null) {
			try {
				JSONArray arrayData;
				// A missing "data" gives "" and an empty map; malformed text throws at nextValue
				// and is caught below.
				String json = mJsonRootObject.optString("data", "");
				if (!Tools.isEmpty(json)) {
					arrayData = (JSONArray) (new JSONTokener(json)
							.nextValue());
					if (arrayData != null) {
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject jsonObject = arrayData.optJSONObject(i);
							YupiaoCheci yupiaoCheci = new YupiaoCheci();
							
							// The outer string variable is reused for the nested object, because
							// the array has already been parsed.
							json = jsonObject.optString("yps", "");
							if (!Tools.isEmpty(json)) {
								// A malformed "yps" throws JSONException, which ends the loop, so
								// later trains are not read.
								JSONObject jsonYps = (JSONObject) (new JSONTokener(json).nextValue());
								if (jsonYps != null) {
									yupiaoCheci.mNumber = jsonYps.optString("TrainNo","");

									// Each seat class becomes a Ticket with a label and a count
									// from the matching key, or 0 when the key is absent. All
									// twelve are added in this order, even when a count is 0.
									YupiaoCheci.Ticket ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "硬座";
									ticket.mCount = jsonYps.optInt("YingZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "硬卧";
									ticket.mCount = jsonYps.optInt("YingWo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "二等座";
									ticket.mCount = jsonYps.optInt("ErDengZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "一等座";
									ticket.mCount = jsonYps.optInt("YiDengZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "软座";
									ticket.mCount = jsonYps.optInt("RuanZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "特等座";
									ticket.mCount = jsonYps.optInt("TeDengZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "软卧";
									ticket.mCount = jsonYps.optInt("RuanWo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "商务座";
									ticket.mCount = jsonYps.optInt("ShangWuZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "高级软卧";
									ticket.mCount = jsonYps.optInt("GaoJiRuanWo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "无座";
									ticket.mCount = jsonYps.optInt("WuZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "一等包座";
									ticket.mCount = jsonYps.optInt("YiDengBaoZuo", 0);
									yupiaoCheci.mTickets.add(ticket);
									
									ticket = new YupiaoCheci.Ticket();
									ticket.mSeat = "观光座";
									ticket.mCount = jsonYps.optInt("GuanGuangZuo", 0);
									yupiaoCheci.mTickets.add(ticket);

									if (Tools.DEBUG) {
										Log.i(DEBUG_TAG, "ResolveChecis : " + yupiaoCheci.mNumber);
									}
								}
							}

							// The entry is stored even when "yps" was missing; in that case its
							// key is whatever mNumber the new YupiaoCheci holds.
							mChecis.put(yupiaoCheci.mNumber, yupiaoCheci);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
