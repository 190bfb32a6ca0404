/*
 * Holds one ticket read from its JSON object; a null object leaves empty strings and refunded at
 * 0. The refund fee stays text, as the server sends it.
 */
package com.quavitia.model.huoche.bean;

import org.json.JSONObject;

/** One ticket of an order: whose it is (name, card number) and whether and how much was refunded. */
public class HuocheOrderTicket {
	private String name = "";
	private String no = "";
	private int refunded;
	private String refundfee = "";

	public HuocheOrderTicket(JSONObject obj) {
		if (obj != null) {
			name = obj.optString("name");
			no = obj.optString("no");
			refunded = obj.optInt("refunded");
			refundfee = obj.optString("refundfee");
		}
	}

	public String getName() {
		return name;
	}

	public String getNo() {
		return no;
	}

	public int getRefunded() {
		return refunded;
	}

	public String getRefundfee() {
		return refundfee;
	}
}
