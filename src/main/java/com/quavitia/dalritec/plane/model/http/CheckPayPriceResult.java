/*
 * Parses a price-check response into strings and four JSON objects for a pending order, and lets
 * the caller copy the price data onto an Order. The constructor passes the raw text to the
 * superclass and then calls resolve, which reads only from mDataObject. A JSONException there is
 * only printed, so the object is still built with whatever fields had been set. String fields
 * start as empty strings and JSON fields as empty objects, so their getters need no null checks;
 * ldysRelult is the exception and stays null when mDataObject is null.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.Order;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayPriceResult extends BaseResult {
	private String msg = "";// 消息内容
	private String sessid = "";// 预订单编号
	private String siteno = "";
	private String otamode = "";
	private String payurl = "";// 支付提交URL
	private String webpayurl = "";// 支付
	//价格相关 start
	private String seatspacecode="";//舱位编号
	private String seatspace="";//舱位
	private JSONObject orderprice=new JSONObject();//订单价格
	private JSONObject price=new JSONObject();//价格
	private JSONObject staticdata=new JSONObject();//静态数据
	private JSONObject datachangestatus=new JSONObject();//数据变化状态
	//价格相关end
	
	//云闪付
	private String ldysRelult;

	public CheckPayPriceResult(String result){
		super(result);
		try {
			resolve();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getPayurl() {
		return payurl;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}
	
	public String getWebpayurl() {
		return webpayurl;
	}

	public void setWebpayurl(String webpayurl) {
		this.webpayurl = webpayurl;
	}
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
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
	 * Copies the seat-space code and the price, static-data and order-price objects onto the
	 * order; seatspace, sessid, the other strings and datachangestatus are not passed on. A null
	 * order is ignored. The same JSONObject instances are handed over, not copies, so later puts
	 * made through getPrice() and the like also show up in the order.
	 */
	public void setInfoToOrder(Order order) {
		if(order!=null){
			order.setFlightSeatspacecode(seatspacecode);
			order.setPrice(price);
			order.setStaticdata(staticdata);
			order.setOrderprice(orderprice);
		}
	}

	public String getLdysRelult() {
		return ldysRelult;
	}

	public void setLdysRelult(String ldysRelult) {
		this.ldysRelult = ldysRelult;
	}
	/**
	 * optString returns an empty string for a missing key, so every string field stays non-null.
	 * The four nested objects are merged key by key into the objects already held rather than
	 * assigned, so the field instances never change while parsing. putOpt stores a pair only when
	 * key and value are non-null. When a nested object is absent, its field stays an empty object.
	 */
	private void resolve() throws JSONException {
		if (mDataObject != null) {
			msg=mDataObject.optString("msg");
			sessid=mDataObject.optString("sessid");
			siteno=mDataObject.optString("siteno");
			otamode=mDataObject.optString("otamode");
			payurl=mDataObject.optString("payurl");
			webpayurl=mDataObject.optString("webpayurl");
			seatspacecode=mDataObject.optString("seatspacecode");
			seatspace=mDataObject.optString("seatspace");
			
			JSONObject temp=mDataObject.optJSONObject("orderprice");
			if(temp!=null){
				for (Iterator<?> keys =temp.keys(); keys.hasNext();) {
					String key = (String)keys.next();
					Object value =temp.opt(key);
	                orderprice.putOpt(key, value);
	            }
			}
			temp=mDataObject.optJSONObject("price");
			if(temp!=null){
				for (Iterator<?> keys =temp.keys(); keys.hasNext();) {
					String key = (String)keys.next();
					Object value =temp.opt(key);
					price.putOpt(key, value);
				}
			}
			temp=mDataObject.optJSONObject("staticdata");
			if(temp!=null){
				for (Iterator<?> keys =temp.keys(); keys.hasNext();) {
					String key = (String)keys.next();
					Object value =temp.opt(key);
					staticdata.putOpt(key, value);
				}
			}
			temp=mDataObject.optJSONObject("datachangestatus");
			if(temp!=null){
				for (Iterator<?> keys =temp.keys(); keys.hasNext();) {
					String key = (String)keys.next();
					Object value =temp.opt(key);
					datachangestatus.putOpt(key, value);
				}
			}
			// The ump key feeds the field read through getLdysRelult.
			ldysRelult=mDataObject.optString("ump");
		}
	}
}
