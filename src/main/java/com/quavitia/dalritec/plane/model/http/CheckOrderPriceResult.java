/*
 * Parses an order price-check response into scalar strings and four JSON blocks, then hands them
 * to an Order through setInfoToOrder. The constructor passes the text to the base class and then
 * reads mDataObject in resolve, where scalars become empty when absent and blocks are merged key
 * by key into the field objects. setInfoToOrder also derives each passenger's ticket price from
 * the bracketed text of the adult or child entry in orderprice.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderPriceResult extends BaseResult {
	private String msg = "";

	private String sid = "";
	private String orderid = "";
	private String sessid = "";
	private String dm = "";
	private String backdm = "";
	private String siteno = "";
	private String otamode = "";

	private String pnr = "";

	private String seatspacecode = "";
	private String seatspace = "";

	// 核价后实际价格
	private JSONObject orderprice = new JSONObject();
	private JSONObject price = new JSONObject();
	private JSONObject staticdata = new JSONObject();
	private JSONObject datachangestatus = new JSONObject();

	/**
	 * A JSONException from resolve is printed, and fields not yet read keep their defaults.
	 */
	public CheckOrderPriceResult(String json) {
		super(json);
		try {
			resolve();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getBackdm() {
		return backdm;
	}

	public void setBackdm(String backdm) {
		this.backdm = backdm;
	}

	public String getSiteno() {
		return siteno;
	}

	public void setSiteno(String siteno) {
		this.siteno = siteno;
	}

	public String getOtamode() {
		return otamode;
	}

	public void setOtamode(String otamode) {
		this.otamode = otamode;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

	public String getSeatspacecode() {
		return seatspacecode;
	}

	public void setSeatspacecode(String seatspacecode) {
		this.seatspacecode = seatspacecode;
	}

	public String getSeatspace() {
		return seatspace;
	}

	public void setSeatspace(String seatspace) {
		this.seatspace = seatspace;
	}

	public JSONObject getOrderprice() {
		return orderprice;
	}

	/**
	 * Replaces the object outright, whereas resolve merges into the existing one.
	 */
	public void setOrderprice(JSONObject orderprice) {
		this.orderprice = orderprice;
	}

	public JSONObject getPrice() {
		return price;
	}

	public void setPrice(JSONObject price) {
		this.price = price;
	}

	public JSONObject getStaticdata() {
		return staticdata;
	}

	public void setStaticdata(JSONObject staticdata) {
		this.staticdata = staticdata;
	}

	public JSONObject getDatachangestatus() {
		return datachangestatus;
	}

	public void setDatachangestatus(JSONObject datachangestatus) {
		this.datachangestatus = datachangestatus;
	}

	/**
	 * Does nothing for a null order. Passengers that are neither adult nor child keep their ticket
	 * price, and a price is set only when the bracket positions give a valid range.
	 */
	public void setInfoToOrder(Order order) {
		if (order != null) {
			order.setSid(sid);
			order.setOrderid(orderid);
			order.setSessid(sessid);
			order.setDm(dm);
			order.setBackdm(backdm);
			order.setSiteno(siteno);
			order.setOtamode(otamode);
			order.setPnr(pnr);
			order.setFlightSeatspacecode(seatspacecode);
			order.setFlightSeatspace(seatspace);
			order.setPrice(price);
			order.setStaticdata(staticdata);
			order.setOrderprice(orderprice);
			ArrayList<Passenger> ps = order.getPassengers();
			for (Passenger p : ps) {
				if (p.isAdult()) {
					String adult = orderprice.optString("adult");
					// ASCII brackets are tried first, then full-width ones. For 成人（800） the
					// opening bracket is at 2, so s becomes 3, and the closing one is at 6, giving
					// 800. With no opening bracket s becomes 0 and the text before the closing
					// bracket is used; with no closing bracket e is -1 and nothing is set.
					int s = adult.indexOf("(");
					if(s == -1){
						s = adult.indexOf("（");
					}
					s += 1;
					int e = adult.indexOf(")");
					if(e == -1){
						e = adult.indexOf("）");
					}
					// ticket price is the text inside the brackets
					if (e >= s) {
						p.setTicketPrice(adult.substring(s, e).trim());
					}
				}
				if (p.isChild()) {
					// Same parsing as the adult branch, applied to the child entry.
					String child = orderprice.optString("child");
					int s = child.indexOf("(");
					if(s == -1){
						s = child.indexOf("（");
					}
					s += 1;
					int e = child.indexOf(")");
					if(e == -1){
						e = child.indexOf("）");
					}
					if (e >= s) {
						p.setTicketPrice(child.substring(s, e).trim());
					}
				}
			}
		}
	}

	/**
	 * Scalars become empty when absent; block keys overwrite same-named keys and leave the rest in
	 * place.
	 */
	private void resolve() throws JSONException {
		if (mDataObject != null) {
			msg = mDataObject.optString("msg");

			sid = mDataObject.optString("sid");
			orderid = mDataObject.optString("orderid");
			sessid = mDataObject.optString("sessid");
			dm = mDataObject.optString("dm");
			backdm = mDataObject.optString("backdm");
			siteno = mDataObject.optString("siteno");
			otamode = mDataObject.optString("otamode");
			pnr = mDataObject.optString("pnr");
			seatspacecode = mDataObject.optString("seatspacecode");
			seatspace = mDataObject.optString("seatspace");

			JSONObject orderpriceobj = mDataObject.optJSONObject("orderprice");
			if (orderpriceobj != null) {
				Iterator<String> keys = orderpriceobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = orderpriceobj.opt(key);
					orderprice.putOpt(key, value);
				}
			}

			JSONObject priceobj = mDataObject.optJSONObject("price");
			if (priceobj != null) {
				Iterator<String> keys = priceobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = priceobj.opt(key);
					price.putOpt(key, value);
				}
			}

			JSONObject staticdataobj = mDataObject.optJSONObject("staticdata");
			if (staticdataobj != null) {
				Iterator<String> keys = staticdataobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = staticdataobj.opt(key);
					staticdata.putOpt(key, value);
				}
			}

			JSONObject datachangestatusobj = mDataObject.optJSONObject("datachangestatus");
			if (datachangestatusobj != null) {
				Iterator<String> keys = datachangestatusobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = datachangestatusobj.opt(key);
					datachangestatus.putOpt(key, value);
				}
			}
		}
	}
}
