/*
 * Reads one order from its JSON object once, in the constructor, and then only hands the values
 * out, since there are no setters. An absent key falls back to the org.json default: empty text
 * for strings and 0 for numbers. amount and seatprice are the exceptions and default to "0". The
 * passengers and tickets arrays become HuochePassenger and HuocheOrderTicket lists, kept in the
 * order the server sends them.
 */
package com.quavitia.model.huoche.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An order as gettrainorderdetail gives it. ORDER_STATUS tells what may be done with it: 0 closed,
 * 1 refund under way, 2 paid (may be cancelled), 3 waiting for payment (payinfo pays it).
 */
public class HuocheOrderDetail {
	private String orderid;
	private String amount;
	private String status;
	private String ticketid;
	private int orderStatus;
	private String showText;
	private float refundfee;
	private String fromstation;
	private String tostation;
	private String traincode;
	private String fromdate;
	private String departtime;
	private String arrivetime;
	private String seat;
	private String seatPrice;
	private String contactname;
	private String contacttel;
	private JSONObject payObj;
	private final ArrayList<HuochePassenger> list = new ArrayList<HuochePassenger>();
	private final ArrayList<HuocheOrderTicket> listTicket = new ArrayList<HuocheOrderTicket>();

	public HuocheOrderDetail(JSONObject obj) {
		orderid = obj.optString("orderid");
		amount = obj.optString("amount", "0");
		status = obj.optString("status");
		ticketid = obj.optString("ticketid");
		// A missing order_status reads as 0, the closed state, so an order without it offers no
		// action.
		orderStatus = obj.optInt("order_status");
		showText = obj.optString("showtext");
		// optDouble gives a double, which is narrowed to float here; a missing or non-numeric
		// refundfee gives 0.
		refundfee = (float) obj.optDouble("refundfee", 0);
		fromstation = obj.optString("fromstation");
		tostation = obj.optString("tostation");
		traincode = obj.optString("traincode");
		fromdate = obj.optString("fromdate");
		departtime = obj.optString("departtime");
		arrivetime = obj.optString("arrivetime");
		seat = obj.optString("seat");
		seatPrice = obj.optString("seatprice", "0");
		contactname = obj.optString("contactname");
		contacttel = obj.optString("contacttel");
		// Null when payinfo is absent or is not an object, so check it before paying an order in
		// state 3.
		payObj = obj.optJSONObject("payinfo");
		JSONArray a = obj.optJSONArray("passengers");
		if (a != null) {
			// An entry that is not an object gives null from optJSONObject. Both bean constructors
			// accept null and keep their defaults, so each list still gets one element per array
			// entry.
			for (int i = 0; i < a.length(); i++)
				list.add(new HuochePassenger(a.optJSONObject(i)));
		}
		a = obj.optJSONArray("tickets");
		if (a != null) {
			for (int i = 0; i < a.length(); i++)
				listTicket.add(new HuocheOrderTicket(a.optJSONObject(i)));
		}
	}

	public String getOrderid() {
		return orderid;
	}

	public String getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public String getTicketid() {
		return ticketid;
	}

	public int getORDER_STATUS() {
		return orderStatus;
	}

	public String getShowText() {
		return showText;
	}

	public float getRefundfee() {
		return refundfee;
	}

	public String getFromstation() {
		return fromstation;
	}

	public String getTostation() {
		return tostation;
	}

	public String getTraicode() {
		return traincode;
	}

	public String getFromdate() {
		return fromdate;
	}

	public String getDeparttime() {
		return departtime;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public String getSeat() {
		return seat;
	}

	public String getSeatPrice() {
		return seatPrice;
	}

	public String getContactname() {
		return contactname;
	}

	public String getContacttel() {
		return contacttel;
	}

	public JSONObject getPayObJ() {
		return payObj;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes show in this order.
	 */
	public ArrayList<HuochePassenger> getList() {
		return list;
	}

	public ArrayList<HuocheOrderTicket> getListTicket() {
		return listTicket;
	}
}
