/*
 * Holds the flight, agency, price and extra data for a fare check as JSON objects, filled either
 * from a server response or locally from Flight and Ota beans, and exposes them through typed
 * getters. Both entry points pass a JSON string to baseResolve and then call updateOther, which
 * writes the other block into the root object and resolves it again. Response blocks are merged
 * key by key into the existing objects, so values from earlier calls survive unless a later one
 * carries the same key. Getters fall back to empty strings, zero or the current time when a key is
 * absent.
 */
package com.quavitia.dalritec.plane.model.http;

import android.content.Context;
import android.text.Html;

import com.quavitia.dalritec.plane.bean.Flight;
import com.quavitia.dalritec.plane.bean.Ota;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFlightPriceResult extends BaseResult {
	private String msg = "";
	private String sessid = "";

	/**
	 * Filled from data.flight by resolve and directly by setInitFlightOta; the objects below
	 * follow the same merge rule for their own blocks.
	 */
	private JSONObject flight = new JSONObject();
	private JSONObject ota = new JSONObject();
	private JSONObject price = new JSONObject();
	// 静态数据
	private JSONObject staticdata = new JSONObject();
	private JSONObject datachangestatus = new JSONObject();
	// 其他
	private JSONObject other = new JSONObject();

	/**
	 * Null goes up to the base class so that parsing runs through setJSONObject, which handles the
	 * other block before resolve.
	 */
	public CheckFlightPriceResult(String json) {
		super(null);
		setJSONObject(json);
	}

	/**
	 * Does nothing for empty input. The root's other block is merged into the local other object
	 * before updateOther writes it back, so extras gathered earlier are kept with the new ones.
	 * resolve runs last because it reads mDataObject as left by that second resolve.
	 */
	public void setJSONObject(String json) {
		if (!Tools.isEmpty(json)) {
			try {
				baseResolve(json);
				if (mJsonRootObject != null) {
					JSONObject otherobj = mJsonRootObject.optJSONObject("other");
					if (otherobj != null) {
						Iterator<String> keys = otherobj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							Object value = otherobj.opt(key);
							other.putOpt(key, value);
						}
					}
				}
				updateOther();
				resolve();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the state locally from the search input and the chosen beans, then wraps flight, ota
	 * and price in an envelope with apicode "10000" and runs it through baseResolve and
	 * updateOther. A null bean leaves its part unset.
	 */
	public void setInitFlightOta(Context context, String depart, String arrive, long date, Flight flightBean, Ota otaBean) {
		if (flightBean != null) {
			try {
				flight.put("depart", depart);
				flight.put("arrive", arrive);
				flight.put("date", date);
				flight.put("fn", flightBean.getFn());
				flight.put("coname", flightBean.getCoShortName(context));
				flight.put("departtime", flightBean.getSTime());
				flight.put("arrivetime", flightBean.getATime());
				flight.put("departairport", flightBean.getSAirportName(context));
				flight.put("arriveairport", flightBean.getAAirportName(context));
				flight.put("departstation", flightBean.getSStation());
				flight.put("arrivestation", flightBean.getAStation());
				// The type is added in brackets only when present, so code 320 with an empty type
				// stays 320.
				flight.put("planecode", flightBean.getPlaneCode() + (Tools.isEmpty(flightBean.getPlaneType()) ? "" : "(" + flightBean.getPlaneType() + ")"));

				// Both times must be H:M with numeric parts; a malformed value throws
				// NumberFormatException or ArrayIndexOutOfBoundsException, which the JSONException
				// handler does not catch.
				String[] sfts = flightBean.getSTime().split(":");

				int[] sftsi = {
					Integer.valueOf(sfts[0]), Integer.valueOf(sfts[1])
				};

				String[] afts = flightBean.getATime().split(":");

				int[] aftsi = {
					Integer.valueOf(afts[0]), Integer.valueOf(afts[1])
				};

				// An arrival hour below the departure hour is taken as next day: 22:30 to 01:15
				// gives 25 - 22 = 3 h and 15 - 30 = -15 min, which the borrow below turns into 2 h
				// 45 min.
				if (aftsi[0] < sftsi[0]) {
					aftsi[0] += 24;
				}

				int h = aftsi[0] - sftsi[0];
				int m = aftsi[1] - sftsi[1];

				if (m < 0) {
					m = 60 + m;
					--h;
				}
				// Hours are shown only when positive, so 0 h 40 min gives just 40分钟.
				String s = h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
				flight.put("flighttime", s);

				// These go into other, not flight, so they reach the root only through
				// updateOther.
				other.put("stop_times", flightBean.getStopTimes());
				other.put("sharefn", flightBean.getShareFn());
				other.put("dis", flightBean.getDis());
				other.put("ticket", flightBean.getTicket());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (otaBean != null) {
			try {
				// Insurance defaults to type 1 with amount 20 and express to type 1; a later ota
				// block carrying insurance or expressinfo replaces the whole object.
				JSONObject iobj = new JSONObject();
				iobj.put("type", 1);
				iobj.put("amount", 20);
				ota.put("insurance", iobj);

				JSONObject eobj = new JSONObject();
				eobj.put("type", 1);
				ota.put("expressinfo", eobj);

				ota.put("name", otaBean.mOta);
				ota.put("tel", otaBean.mTel);
				ota.put("server_tel_time", otaBean.mServerTime);
				ota.put("emer_tel", otaBean.mEmerTel);
				ota.put("ei", otaBean.mPd);

				flight.put("seatspacecode", otaBean.mCb);
				flight.put("seatspace", otaBean.mSeatspace);

				price.put("adultdescription", otaBean.getAdultdescription());
				price.put("childdescription", otaBean.getChilddescription());

				price.put("adultprice", otaBean.getAdultPrice());
				price.put("childprice", otaBean.getChildPrice());

				price.put("adultairportfee", otaBean.getAdultAirportFee());
				price.put("childairportfee", otaBean.getChildAirportFee());
				price.put("adultfueltax", otaBean.getAdultFuelTax());
				price.put("childfueltax", otaBean.getChildFuelTax());

				other.put("leadsurl", otaBean.mLeadsurl);
				other.put("dm", otaBean.mDm);
				other.put("siteno", otaBean.mSiteno);
				other.put("otasign", otaBean.mSign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("apicode", "10000");
			JSONObject data = new JSONObject();
			data.put("flight", flight);
			data.put("ota", ota);
			data.put("price", price);

			obj.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		baseResolve(obj.toString());
		// updateOther only acts once mJsonRootObject is set, so it must follow baseResolve.
		updateOther();
	}

	public String getMessage() {
		return msg;
	}

	public String getSessid() {
		return sessid;
	}

	public JSONObject getFlight() {
		return flight;
	}

	public JSONObject getOta() {
		return ota;
	}

	public JSONObject getPrice() {
		return price;
	}

	public JSONObject getStaticdata() {
		return staticdata;
	}

	public JSONObject getDatachangestatus() {
		return datachangestatus;
	}

	/**
	 * flight
	 */
	public String getFlightFn() {
		return flight.optString("fn");
	}

	public String getFlightShareFn() {
		return other.optString("sharefn");
	}

	public String getFlightStoptimes() {
		return other.optString("stop_times");
	}

	public JSONArray getFlightStops() {
		return flight.optJSONArray("stops");
	}

	public String getFlightCoName() {
		return flight.optString("coname");
	}

	public String getFlightDepartTime() {
		return flight.optString("departtime");
	}

	public String getFlightArriveTime() {
		return flight.optString("arrivetime");
	}

	public String getFlightDepartAirport() {
		// Airport name and station are joined with no separator; either may be empty.
		return flight.optString("departairport") + flight.optString("departstation");
	}

	public String getFlightArriveAirport() {
		return flight.optString("arriveairport") + flight.optString("arrivestation");
	}

	public String getFlightSeatspaceCode() {
		return flight.optString("seatspacecode");
	}

	public String getFlightSeatspace() {
		return flight.optString("seatspace");
	}

	public long getFlightDate() {
		return flight.optLong("date", System.currentTimeMillis());
	}

	/**
	 * Year-month-day with no zero padding; Calendar.MONTH is zero-based, hence the +1, so index 0
	 * shows as 1.
	 */
	public String getFlightDateShortString() {
		long ld = flight.optLong("date", System.currentTimeMillis());

		Calendar e8c = Tools.getEast8CalendarTimeIs0();
		e8c.setTimeInMillis(ld);

		return e8c.get(Calendar.YEAR) + "-" + (e8c.get(Calendar.MONTH) + 1) + "-" + e8c.get(Calendar.DAY_OF_MONTH);
	}

	public String getFlightDateString() {
		long ld = flight.optLong("date", System.currentTimeMillis());

		Calendar e8c = Tools.getEast8CalendarTimeIs0();
		e8c.setTimeInMillis(ld);

		return e8c.get(Calendar.YEAR) + "-" + (e8c.get(Calendar.MONTH) + 1) + "-" + e8c.get(Calendar.DAY_OF_MONTH) + " " + Tools.getWeekString(e8c.get(Calendar.DAY_OF_WEEK));
	}

	public String getFlightDepart() {
		return flight.optString("depart");
	}

	public String getFlightArrive() {
		return flight.optString("arrive");
	}

	public String getFlightDepartArrive() {
		return flight.optString("depart") + " - " + flight.optString("arrive");
	}

	/**
	 * price
	 */
	public String getFlightAdultPriceDescription() {
		return "成人" + price.optString("adultdescription");
	}

	public String getFlightChildPriceDescription() {
		return "儿童" + price.optString("childdescription");
	}

	public int getAdultPrice() {
		return price.optInt("adultprice");
	}

	public int getAdultAirportfeePrice() {
		return price.optInt("adultairportfee");
	}

	public int getAdultFueltaxPrice() {
		return price.optInt("adultfueltax");
	}

	/**
	 * Wraps dis in a coloured HTML font span and adds the all-day-lowest note when islow is true,
	 * giving "(X, 全天最低价)" for dis X.
	 */
	public CharSequence getAdultTicketDisPriceDescription(boolean islow) {
		return Html.fromHtml("<font color=\"#ff7800\">(" + other.optString("dis") + (islow ? ", 全天最低价" : "") + ")</font>");
	}

	public int getChildPrice() {
		return price.optInt("childprice");
	}

	public int getChildAirportfeePrice() {
		return price.optInt("childairportfee");
	}

	public int getChildFueltaxPrice() {
		return price.optInt("childfueltax");
	}

	/**
	 * Each part is 0 when missing, e.g. 500 + 50 + 60 = 610.
	 */
	public int getAdultSumPrice() {
		return price.optInt("adultprice") + price.optInt("adultairportfee") + price.optInt("adultfueltax");
	}

	public int getChildSumPrice() {
		return price.optInt("childprice") + price.optInt("childairportfee") + price.optInt("childfueltax");
	}

	/**
	 * Insurance appears only when its amount is positive; with the local default of 20 and fees 50
	 * and 60 this gives 机建¥50/燃油¥60/保险¥20. The child text below omits the airport fee.
	 */
	public String getAdultFeePriceDescription() {
		return "机建¥" + getAdultAirportfeePrice() + "/燃油¥" + getAdultFueltaxPrice() + (getOtaInsuranceAmount() > 0 ? "/保险¥" + getOtaInsuranceAmount() : "");
	}

	public String getChildFeePriceDescription() {
		return "燃油¥" + getChildFueltaxPrice() + (getOtaInsuranceAmount() > 0 ? "/保险¥" + getOtaInsuranceAmount() : "");
	}

	public String getFlightPlaneCode() {
		return flight.optString("planecode");
	}

	public String getFlightPlaneTime() {
		return flight.optString("flighttime");
	}

	public String getFlightHasFood() {
		// Only the string 1 counts as provided; a missing key or any other value gives the other
		// text.
		return "1".equals(flight.optString("hasfood")) ? "提供" : "不提供";
	}

	public String getOtaName() {
		return ota.optString("name");
	}

	public String getOtaTel() {
		return ota.optString("tel");
	}

	public String getOtaTime() {
		return ota.optString("server_tel_time");
	}

	public String getOtaEmerTel() {
		return ota.optString("emer_tel");
	}

	public String getOtaEi() {
		return ota.optString("ei");
	}

	public String getOtaMode() {
		return ota.optString("mode");
	}

	public String getOtaLeadsurl() {
		return other.optString("leadsurl");
	}

	public String getOtaDm() {
		return other.optString("dm");
	}

	public String getOtaSiteno() {
		return other.optString("siteno");
	}

	public String getOtaSign() {
		return other.optString("otasign");
	}

	public int getOtaInsuranceType() {
		// Each insurance and express getter returns 0 or an empty string when its block is absent.
		JSONObject obj = ota.optJSONObject("insurance");
		return obj == null ? 0 : obj.optInt("type");
	}

	public String getOtaInsuranceId() {
		JSONObject obj = ota.optJSONObject("insurance");
		return obj == null ? "" : obj.optString("id");
	}

	public int getOtaInsuranceCount() {
		JSONObject obj = ota.optJSONObject("insurance");
		return obj == null ? 0 : obj.optInt("count");
	}

	public String getOtaInsuranceName() {
		JSONObject obj = ota.optJSONObject("insurance");
		return obj == null ? "" : obj.optString("name");
	}

	public int getOtaInsuranceAmount() {
		JSONObject obj = ota.optJSONObject("insurance");
		return obj == null ? 0 : obj.optInt("amount");
	}

	public int getOtaExpressType() {
		JSONObject obj = ota.optJSONObject("expressinfo");
		return obj == null ? 0 : obj.optInt("type");
	}

	public String getOtaExpressName() {
		JSONObject obj = ota.optJSONObject("expressinfo");
		return obj == null ? "" : obj.optString("name");
	}

	/**
	 * Returns 0 for an empty postcode or a missing express block. A postcode starting with
	 * postcodefrefix uses price0, any other uses price1; with no prefix stored the prefix is an
	 * empty string, which every postcode starts with, so price0 applies.
	 */
	public int getOtaExpressPrice(String postcode) {
		String postcodefrefix = ota.optString("postcodefrefix");
		JSONObject obj = ota.optJSONObject("expressinfo");
		return !Tools.isEmpty(postcode) && obj != null ? (postcode.startsWith(postcodefrefix) ? obj.optInt("price0") : obj.optInt("price1")) : 0;
	}

	/**
	 * Any non-empty value other than A counts as low; empty or missing does not.
	 */
	public boolean isTicketLow() {
		String t = other.optString("ticket");
		return !Tools.isEmpty(t) && !t.equals("A");
	}

	/**
	 * Skipped while no root object exists; otherwise other is stored in the root and the
	 * serialized root goes through baseResolve again.
	 */
	private void updateOther() {
		if (mJsonRootObject != null) {
			try {
				mJsonRootObject.put("other", other);
				baseResolve(mJsonRootObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * msg and sessid are overwritten, becoming empty when absent, while each block is merged: a
	 * response key replaces the same local key, keys it lacks stay, and putOpt skips null keys or
	 * values.
	 */
	private void resolve() throws JSONException {
		if (mDataObject != null) {
			msg = mDataObject.optString("msg");
			sessid = mDataObject.optString("sessid");

			JSONObject flightobj = mDataObject.optJSONObject("flight");
			if (flightobj != null) {
				Iterator<String> keys = flightobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = flightobj.opt(key);
					flight.putOpt(key, value);
				}
			}

			JSONObject otaobj = mDataObject.optJSONObject("ota");
			if (otaobj != null) {
				Iterator<String> keys = otaobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = otaobj.opt(key);
					ota.putOpt(key, value);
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
