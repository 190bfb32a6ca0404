/*
 * Models one flight-booking order and converts it between a database row, an Android Parcel, a
 * full JSON object and three server payloads (sync, commit and pay). The constructor fills every
 * field with a non-null default, and the guarded setters keep the nested objects non-null, so
 * later methods can call into them without checks. Passengers, contacts and receiver are flattened
 * to JSON text for the database and Parcel, and rebuilt from that text when read back. Amounts
 * come either from a server price object through setOrderprice or from a local total in
 * sumPriceUsePriceJSONObject; whichever runs last decides them. writeToParcel and readFromParcel
 * must keep the same field order.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements JSONBean, Parcelable{
	private String sid;		private String cid;		private String syncflag;		private String owner;		private String sign;
	/**
	 * Integer amounts. sumPriceUsePriceJSONObject sets both to the same local sum, while
	 * setOrderprice reads them separately from the server's "realamount" and "amount".
	 */
	private String orderid;		private String orderstatus;		private int orderrealamount;	private int orderamount;
	/**
	 * Display texts that setOrderprice copies from the server price object. An empty insurance or
	 * express text there also clears passenger insurance or the receiver.
	 */
	private String adultpricetext;		private String childpricetext;		private String insurancetext;		private String expresstext;
	/**
	 * ismobile is stored as 1 or 0 in the database, the Parcel and JSON, and is read back as true
	 * only for 1.
	 */
	private boolean ismobile;	private String pnr;		private String dm;		private String backdm;		private String sessid;
	/**
	 * otatime and otaemertel are stored under the keys "server_tel_time" and "emer_tel", not under
	 * their field names.
	 */
	private String siteno;		private String otaname;		private String otatel;		private String otatime;		private String otaemertel;
	private String otamode;		private String otaei;
	private String channel;
    /**
     * contacts, passengers and receiver are replaced only by non-null values, so they stay
     * non-null after construction.
     */
    private Contacts contacts;
    /**
     * promocode and otainsurancetypeid are not set by the constructor and start as null. Neither
     * is written to the database, the Parcel or the full JSON.
     */
    private String promocode;
    private String otainsurancetypeid;
	private Receiver receiver;
	private ArrayList<Passenger> passengers;
	/**
	 * The staticdata and price setters turn null into an empty object. The flight setter ignores
	 * null.
	 */
	private JSONObject staticdata;
	private JSONObject price;
	private JSONObject flight;
    /**
     * yzMsg travels only through the Parcel. getContentValues, setCursor and the JSON methods
     * leave it out.
     */
    private String yzMsg;
	
	public String getPromocode() {
		return promocode;
	}

	public void setPromocode(String promocode) {
		this.promocode = promocode;
	}

	public String getOtainsurancetypeid() {
		return otainsurancetypeid;
	}

	public void setOtainsurancetypeid(String otainsurancetypeid) {
		this.otainsurancetypeid = otainsurancetypeid;
	}

    public String getYzMsg() {
        return yzMsg;
    }

    public void setYzMsg(String yzMsg) {
        this.yzMsg = yzMsg;
    }

    @Override
    public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@Override
	public String getSyncflag() {
		return syncflag;
	}

	@Override
	public void setSyncflag(String syncflag) {
		this.syncflag = syncflag;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getOrderrealamount() {
		return orderrealamount;
	}

	public void setOrderrealamount(int orderrealamount) {
		this.orderrealamount = orderrealamount;
	}

	public int getOrderamount() {
		return orderamount;
	}

	public void setOrderamount(int orderamount) {
		this.orderamount = orderamount;
	}

	public String getAdultpricetext() {
		return adultpricetext;
	}

	public void setAdultpricetext(String adultpricetext) {
		this.adultpricetext = adultpricetext;
	}

	public String getChildpricetext() {
		return childpricetext;
	}

	public void setChildpricetext(String childpricetext) {
		this.childpricetext = childpricetext;
	}

	public String getInsurancetext() {
		return insurancetext;
	}

	public void setInsurancetext(String insurancetext) {
		this.insurancetext = insurancetext;
	}

	public String getExpresstext() {
		return expresstext;
	}

	public void setExpresstext(String expresstext) {
		this.expresstext = expresstext;
	}

	public boolean ismobile() {
		return ismobile;
	}

	public void setIsmobile(boolean ismobile) {
		this.ismobile = ismobile;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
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

	public String getOtaname() {
		return otaname;
	}

	public void setOtaname(String otaname) {
		this.otaname = otaname;
	}

	public String getOtatel() {
		return otatel;
	}

	public void setOtatel(String otatel) {
		this.otatel = otatel;
	}

	public String getOtatime() {
		return otatime;
	}

	public void setOtatime(String otatime) {
		this.otatime = otatime;
	}

	public String getOtaemertel() {
		return otaemertel;
	}

	public void setOtaemertel(String otaemertel) {
		this.otaemertel = otaemertel;
	}

	public String getOtamode() {
		return otamode;
	}

	public void setOtamode(String otamode) {
		this.otamode = otamode;
	}

	public String getOtaei() {
		return otaei;
	}

	public void setOtaei(String otaei) {
		this.otaei = otaei;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public ArrayList<Passenger> getPassengers() {
		return passengers;
	}

	public void setPassengers(ArrayList<Passenger> passengers) {
		// A null list is ignored and the current list is kept. A non-null list is stored by
		// reference, so later changes the caller makes to it show up in this order.
		if(null != passengers)this.passengers = passengers;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		if(null != contacts)this.contacts = contacts;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public void setReceiver(Receiver receiver) {
		if(null != receiver)this.receiver = receiver;
	}

	public JSONObject getFlight() {
		return flight;
	}

	public void setFlight(JSONObject flight) {
		// Ignoring null keeps flight usable by the helpers below, which call optString on it
		// directly.
		if(null != flight)this.flight = flight;
	}

	// 航班简易信息（主班航班）----------------------------------
	// 获取航班号码
	public String getFlightFn()
	{
		// The flight helpers use optString, which gives an empty string rather than null when a
		// key is missing.
		return flight.optString("fn");
	}
	// 获取航空公司名称
	public String getFlightCoName()
	{
		return flight.optString("coname");
	}
	// 获取起飞机场
	public String getFlightDepartAirport()
	{
		// Airport and station are joined with no separator: "ABC" and "T2" give "ABCT2".
		return flight.optString("departairport") + flight.optString("departstation");
	}
	// 获取降落机场
	public String getFlightArriveAirport()
	{
		return flight.optString("arriveairport") + flight.optString("arrivestation");
	}
	// 获取起飞时间
	public String getFlightDepartTime()
	{
		return flight.optString("departtime");
	}
	// 获取降落时间
	public String getFlightArriveTime()
	{
		return flight.optString("arrivetime");
	}
	// 获取起飞城市
	public String getFlightDepart()
	{
		return flight.optString("depart");
	}
	// 获取降落城市
	public String getFlightArrive()
	{
		return flight.optString("arrive");
	}
	// 获取起飞降落城市
	public String getFlightDepartArrive()
	{
		// Depart "A" and arrive "B" give "A - B". With both keys missing, the result is " - ".
		return flight.optString("depart") + " - " + flight.optString("arrive");
	}
	// 获取舱位代码
	public String getFlightSeatspacecode()
	{
		return flight.optString("seatspacecode");
	}
	public void setFlightSeatspacecode(String seatspacecode)
	{
		try {
			// Writes into the shared flight object, so the new code also reaches the database row,
			// the full JSON and the commit payload through getFlightSeatspacecode. A JSONException
			// is only printed.
			flight.put("seatspacecode", seatspacecode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 获取舱位信息
	public String getFlightSeatspace()
	{
		return flight.optString("seatspace");
	}
	public void setFlightSeatspace(String seatspace)
	{
		try {
			flight.put("seatspace", seatspace);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 获取主班航班日期yyyy-MM-dd
	public String getFlightDate()
	{
		// "date" is read as epoch milliseconds. A missing or non-numeric value falls back to the
		// current time, so the result is then today's date.
		long t = flight.optLong("date", System.currentTimeMillis());
		Calendar calendar = Tools.getEast8CalendarTimeIs0();
		calendar.setTimeInMillis(t);
		// Calendar months start at 0, hence +1. Single digits get a leading zero: month 3 and day
		// 7 become "03" and "07".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return calendar.get(Calendar.YEAR) + "-" +
			(month < 10 ? "0" : "") + month + "-" +
			(day < 10 ? "0" : "") + day;
	}
	// 获取主班航班日期yyyy-MM-dd 周...
	public String getFlightDateString()
	{
		// Same formatting as getFlightDate, followed by a space and the weekday text that
		// Tools.getWeekString returns for Calendar's DAY_OF_WEEK (1 is Sunday, 7 is Saturday).
		long t = flight.optLong("date", System.currentTimeMillis());
		Calendar calendar = Tools.getEast8CalendarTimeIs0();
		calendar.setTimeInMillis(t);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return calendar.get(Calendar.YEAR) + "-" +
			(month < 10 ? "0" : "") + month + "-" +
			(day < 10 ? "0" : "") + day + " " +
			Tools.getWeekString(calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	public JSONObject getStaticdata() {
		return staticdata;
	}

	public void setStaticdata(JSONObject staticdata) {
		// Replacing null with an empty object lets getContentValues, writeToParcel and the JSON
		// builders call toString or put on it without a check.
		if(null == staticdata)this.staticdata = new JSONObject();
		else this.staticdata = staticdata;
	}

	public JSONObject getPrice() {
		return price;
	}

	public void setPrice(JSONObject price) {
		if(null == price)this.price = new JSONObject();
		else this.price = price;
	}
	
	/**
	 * 更新订单的价格信息
	 * 读取 adult、child、insurance、express、amount、realamount
	 */
	public void setOrderprice(JSONObject orderprice)
	{
		// A null argument leaves the order unchanged. Missing keys become empty text via
		// optString.
		if(null != orderprice)
		{
			String adultstring = orderprice.optString("adult");
			String childstring = orderprice.optString("child");
			String insurancestring = orderprice.optString("insurance");
			String expressstring = orderprice.optString("express");
			
			setAdultpricetext(adultstring);
			setChildpricetext(childstring);
			setInsurancetext(insurancestring);
			setExpresstext(expressstring);
			
			// 如果不选择保险，设置所有乘客的保险为空
			if(Tools.isEmpty(insurancestring))
			{
				// With no insurance text, each passenger's insurance amount, count and name are
				// cleared, so sumPriceUsePriceJSONObject adds 0 insurance for them. The list is
				// non-null because the constructor and setPassengers guarantee it.
				ArrayList<Passenger> ps = getPassengers();
				for(int j = 0; j < ps.size(); ++j)
				{
					Passenger p = ps.get(j);
					p.setInsuranceamount(0);
					p.setInsurancecount(0);
					p.setInsurancename("");
				}
			}
			// 如果不选择快递，设置快递为空
			if(Tools.isEmpty(expressstring))setReceiver(new Receiver());
			
			// Amounts are taken from the server object as given, and a missing key gives 0. An
			// empty express text has already replaced the receiver with a fresh Receiver. Calling
			// sumPriceUsePriceJSONObject afterwards overwrites these amounts.
			orderrealamount = orderprice.optInt("realamount");
			orderamount = orderprice.optInt("amount");
		}
	}

	/**
	 * 根据 price 计算订单总价
	 */
	public void sumPriceUsePriceJSONObject()
	{
		// 获取成人价格
		int adultprice = price.optInt("adultprice") +
				price.optInt("adultairportfee") + price.optInt("adultfueltax");
		// 获取儿童价格
		int childprice = price.optInt("childprice") +
			price.optInt("childairportfee") + price.optInt("childfueltax");
		// Each per-type price is fare plus airport fee plus fuel tax. When the adult total is 0 or
		// less, for example because price is empty, the stored amounts are left as they were.
		// Example: adult 1000+50+60=1110 and child 500. One adult with insurance 20×1, one child
		// without insurance and express 15 give 1110+20+500+15=1645.
		if(adultprice > 0)
		{
			int sumprice = 0;
			for(Passenger sp : passengers)
			{
				if(null != sp)
				{
					int insuranceprice = sp.getInsuranceamount() * sp.getInsurancecount();
					// Following the existing comments, type 0 is charged the adult price and type
					// 1 the child price. Other types and null entries add nothing.
					switch (sp.getType())
					{
						case 0:sumprice += adultprice + insuranceprice;break;// 成人
						case 1:sumprice += childprice + insuranceprice;break;// 儿童
						default: break;
					}
				}
			}
			// 快递
			if(null != receiver && !Tools.isEmpty(receiver.getName()))
			{
				// The express fee is added only when Tools.isEmpty reports a non-empty receiver
				// name, the same test used by getExpressPrice and the commit payload.
				sumprice += receiver.getAmount();
			}
			
			// Both amounts receive the same sum, so the real amount and the amount stay equal
			// after a local recalculation.
			orderrealamount = sumprice;
			orderamount = sumprice;
		}
	}
	
	/**
	 * 获取成人价格文字描述，用于界面相应
	 */
	public String getAdultPrice()
	{
		// Builds display text such as "(机票 ￥1000+机建 ￥50+燃油 ￥60) X 2". Any part that
		// Tools.stringToInteger turns into 0 or less is left out. fint holds the airport fee and
		// tint the fuel tax.
		String pstr = price.optString("adultprice");// 票价
		String astr = price.optString("adultairportfee");// 基建费
		String fstr = price.optString("adultfueltax");// 燃油税
		
		int pint = Tools.stringToInteger(pstr);
		int fint = Tools.stringToInteger(astr);
		int tint = Tools.stringToInteger(fstr);
		// Counts adults through Passenger.isAdult. With no adults, or with every part left out,
		// the result is an empty string.
		int acount = 0;
		ArrayList<Passenger> ps = getPassengers();
		for(Passenger p : ps)
			if(p.isAdult())acount++;

		pstr = (pint <= 0 ? "" : ("机票 ￥" + pint)) + 
				(fint <= 0 ? "" : ("+机建 ￥" + fint)) + (tint <= 0 ? "" : ("+燃油 ￥" + tint));
		if(Tools.isEmpty(pstr) || acount <= 0)pstr = "";
		else pstr = "(" + pstr + ")" + " X " + acount;
		
		return pstr;
	}
	/**
	 * 获取儿童价格文字描述，用于界面相应
	 */
	public String getChildPrice()
	{
		// Mirrors getAdultPrice using the child keys and Passenger.isChild for the multiplier.
		String pstr = price.optString("childprice");// 票价
		String astr = price.optString("childairportfee");// 基建费
		String fstr = price.optString("childfueltax");// 燃油税
		
		int pint = Tools.stringToInteger(pstr);
		int fint = Tools.stringToInteger(astr);
		int tint = Tools.stringToInteger(fstr);
		int ccount = 0;
		ArrayList<Passenger> ps = getPassengers();
		for(Passenger p : ps)
			if(p.isChild())ccount++;
		
		pstr = (pint <= 0 ? "" : ("机票 ￥" + pint)) + 
		(fint <= 0 ? "" : ("+机建 ￥" + fint)) + (tint <= 0 ? "" : ("+燃油 ￥" + tint));
		if(Tools.isEmpty(pstr) || ccount <= 0)pstr = "";
		else pstr = "(" + pstr + ")" + " X " + ccount;
		
		return pstr;
	}
	/**
	 * 获取保险价格文字描述，用于界面相应
	 */
	public String getInsurancePrice()
	{
		String pstr = "";
		if(getPassengers().size() > 0)
		{
			// Uses only the first passenger's insurance amount and multiplies by the number of
			// passengers. An amount of 20 with 3 passengers gives "￥20 X 3". No passengers, or an
			// amount of 0 or less, gives "".
			int amount = getPassengers().get(0).getInsuranceamount();
			pstr = "￥" + amount + " X " + getPassengers().size();
			if(amount <= 0)pstr = "";
		}
		return pstr;
	}
	/**
	 * 获取快递价格文字描述，用于界面相应
	 */
	public String getExpressPrice()
	{
		// Returns "" when the receiver has no name; otherwise the fee, for example "￥15". Receiver
		// is non-null here because setReceiver ignores null.
		String expressname = receiver.getName();
		int amount = receiver.getAmount();
		return Tools.isEmpty(expressname) ? "" : ("￥" + amount);
	}
	
	public String getContactsString() {
		Contacts c = getContacts();
		// Name and phone are joined by two spaces, as in getReceiverName.
		return c.getName() + "  " + c.getPhonenum();
	}

	public String getReceiverName() {
		Receiver r = getReceiver();
		return r.getName() + "  " + r.getPhonenum();
	}
	public String getReceiverAddress() {
		Receiver r = getReceiver();
		return r.getAddress();
	}
	public CharSequence getOtaNamePhone() {
		// Html.fromHtml turns the markup into styled text, showing the phone number in colour
		// #ff7800 between plain brackets.
		return Html.fromHtml(getOtaname() + " (电话: "
				+ "<font color=\"#ff7800\">" + getOtatel() + "</font>"
				+ " )");
	}

	public Order() {
		// Every string starts as "" and cid as a new random UUID string, so each new order has a
		// distinct cid. syncflag starts as "s" and ismobile as true. The Cursor, JSON and Parcel
		// constructors run this first, so anything their source lacks keeps these defaults.
		setSid("");
		setCid(UUID.randomUUID().toString());
		setSyncflag("s");
		setOwner("");
		setSign("");
		setOrderid("");
		setOrderstatus("");
		setAdultpricetext("");
		setChildpricetext("");
		setInsurancetext("");
		setExpresstext("");
		setIsmobile(true);
		setPnr("");
		setDm("");
		setBackdm("");
		setSessid("");
		setSiteno("");
		setOtaname("");
		setOtatel("");
		setOtatime("");
		setOtaemertel("");
		setOtamode("");
		setOtaei("");
		setChannel("");

		passengers = new ArrayList<Passenger>();
		contacts = new Contacts();
		receiver = new Receiver();
		flight = new JSONObject();
		staticdata = new JSONObject();
		price = new JSONObject();
        setYzMsg("");
    }
	
	/**
	 * These keys also serve as database column names in getContentValues and setCursor. Several
	 * differ from the field names, for example passengers under "passengerinfo" and promocode
	 * under "actcode".
	 */
	public static final String JSON_KEY_ORDERID = "orderid";
	public static final String JSON_KEY_ORDERSTATUS = "orderstatus";
	public static final String JSON_KEY_ORDERREALAMOUNT = "orderrealamount";
	public static final String JSON_KEY_ORDERAMOUNT = "orderamount";
	public static final String JSON_KEY_ADULTPRICETEXT = "adultpricetext";
	public static final String JSON_KEY_CHILDPRICETEXT = "childpricetext";
	public static final String JSON_KEY_INSURANCETEXT = "insurancetext";
	public static final String JSON_KEY_EXPRESSTEXT = "expresstext";
	public static final String JSON_KEY_ISMOBILE = "ismobile";
	public static final String JSON_KEY_PNR = "pnr";
	public static final String JSON_KEY_DM = "dm";
	public static final String JSON_KEY_BACKDM = "backdm";
	public static final String JSON_KEY_SESSID = "sessid";
	public static final String JSON_KEY_SITENO = "siteno";
	public static final String JSON_KEY_OTANAME = "otaname";
	public static final String JSON_KEY_OTATEL = "otatel";
	public static final String JSON_KEY_OTATIME = "server_tel_time";
	public static final String JSON_KEY_OTAEMERTEL = "emer_tel";
	public static final String JSON_KEY_OTAMODE = "otamode";
	public static final String JSON_KEY_OTAEI = "otaei";
	public static final String JSON_KEY_CHANNEL = "channel";
	public static final String JSON_KEY_PASSENGERS = "passengerinfo";
	public static final String JSON_KEY_CONTACTS = "contactsinfo";
	public static final String JSON_KEY_RECEIVER = "receiverinfo";
	public static final String JSON_KEY_FLIGHT = "flight";
	public static final String JSON_KEY_FLIGHT_DATE = "flightdate";
	public static final String JSON_KEY_SEATSPACECODE = "seatspacecode";
	public static final String JSON_KEY_STATIC_DATA = "staticdata";
	public static final String JSON_KEY_PRICE = "price";
	/**
	 * paytype is used only by the pay payload, with a fixed value. uname and linkmaninfo are used
	 * only by the commit payload.
	 */
	public static final String JSON_KEY_PAYTYPE = "paytype";
	public static final String JSON_KEY_OTAINSURANCETYPEID = "otainsurancetypeid";
	public static final String JSON_KEY_PROMOCODE = "actcode";
	public static final String JSON_KEY_UNAME = "uname";
	public static final String JSON_KEY_LINKMANINFO = "linkmaninfo";
    public static final String JSON_KEY_YZMSG = "yzmsg";


	
	public Order(Cursor c)
	{
		this();
		// Defaults are set first, then overwritten from the current row of the cursor.
		setCursor(c);
	}
	
	public Order(JSONObject jsonobject)
	{
		this();
		setJSONObject(jsonobject);
	}
	
	public Order(Parcel in)
	{
		this();
		// Used by CREATOR. Reads fields in the order writeToParcel wrote them.
		readFromParcel(in);
	}
	
	@Override
	public ContentValues getContentValues() {
		// Scalars map one-to-one to columns, with ismobile stored as 1/0. The first five columns
		// use literal names instead of constants, and setCursor must use the same literals.
		ContentValues cvs = new ContentValues();

		cvs.put("sid", getSid());
		cvs.put("cid", getCid());
		cvs.put("syncflag", getSyncflag());
		cvs.put("owner", getOwner());
		cvs.put("sign", getSign());
		cvs.put(JSON_KEY_ORDERID, getOrderid());
		cvs.put(JSON_KEY_ORDERSTATUS, getOrderstatus());
		cvs.put(JSON_KEY_ORDERREALAMOUNT, getOrderrealamount());
		cvs.put(JSON_KEY_ORDERAMOUNT, getOrderamount());
		cvs.put(JSON_KEY_ADULTPRICETEXT, getAdultpricetext());
		cvs.put(JSON_KEY_CHILDPRICETEXT, getChildpricetext());
		cvs.put(JSON_KEY_INSURANCETEXT, getInsurancetext());
		cvs.put(JSON_KEY_EXPRESSTEXT, getExpresstext());
		cvs.put(JSON_KEY_ISMOBILE, ismobile() ? 1 : 0);
		cvs.put(JSON_KEY_PNR, getPnr());
		cvs.put(JSON_KEY_DM, getDm());
		cvs.put(JSON_KEY_BACKDM, getBackdm());
		cvs.put(JSON_KEY_SESSID, getSessid());
		cvs.put(JSON_KEY_SITENO, getSiteno());
		cvs.put(JSON_KEY_OTANAME, getOtaname());
		cvs.put(JSON_KEY_OTATEL, getOtatel());
		cvs.put(JSON_KEY_OTATIME, getOtatime());
		cvs.put(JSON_KEY_OTAEMERTEL, getOtaemertel());
		cvs.put(JSON_KEY_OTAMODE, getOtamode());
		cvs.put(JSON_KEY_OTAEI, getOtaei());
		cvs.put(JSON_KEY_CHANNEL, getChannel());
		
		// Passengers are stored as one JSON array string, which setCursor parses back into
		// Passenger objects.
		JSONArray ps = new JSONArray();
		for(int j = 0; j < passengers.size(); ++j)
		{
			Passenger p = passengers.get(j);
			JSONObject o = p.getJSONObject();
			ps.put(o);
		}
		cvs.put(JSON_KEY_PASSENGERS, ps.toString());
		cvs.put(JSON_KEY_CONTACTS, getContacts().getJSONObject().toString());
		cvs.put(JSON_KEY_RECEIVER, getReceiver().getJSONObject().toString());
		cvs.put(JSON_KEY_FLIGHT, getFlight().toString());
		cvs.put(JSON_KEY_STATIC_DATA, getStaticdata().toString());
		cvs.put(JSON_KEY_PRICE, getPrice().toString());
		
		return cvs;
	}

	@Override
	public void setCursor(Cursor c) {
		// A null cursor leaves the order unchanged. Every column is read from the cursor's current
		// row.
		if(null != c)
		{
			setSid(c.getString(c.getColumnIndex("sid")));
			setCid(c.getString(c.getColumnIndex("cid")));
			setSyncflag(c.getString(c.getColumnIndex("syncflag")));
			setOwner(c.getString(c.getColumnIndex("owner")));
			setSign(c.getString(c.getColumnIndex("sign")));
			setOrderid(c.getString(c.getColumnIndex(JSON_KEY_ORDERID)));
			setOrderstatus(c.getString(c.getColumnIndex(JSON_KEY_ORDERSTATUS)));
			setOrderrealamount(c.getInt(c.getColumnIndex(JSON_KEY_ORDERREALAMOUNT)));
			setOrderamount(c.getInt(c.getColumnIndex(JSON_KEY_ORDERAMOUNT)));
			setAdultpricetext(c.getString(c.getColumnIndex(JSON_KEY_ADULTPRICETEXT)));
			setChildpricetext(c.getString(c.getColumnIndex(JSON_KEY_CHILDPRICETEXT)));
			setInsurancetext(c.getString(c.getColumnIndex(JSON_KEY_INSURANCETEXT)));
			setExpresstext(c.getString(c.getColumnIndex(JSON_KEY_EXPRESSTEXT)));
			setIsmobile(c.getInt(c.getColumnIndex(JSON_KEY_ISMOBILE)) == 1);
			setPnr(c.getString(c.getColumnIndex(JSON_KEY_PNR)));
			setDm(c.getString(c.getColumnIndex(JSON_KEY_DM)));
			setBackdm(c.getString(c.getColumnIndex(JSON_KEY_BACKDM)));
			setSessid(c.getString(c.getColumnIndex(JSON_KEY_SESSID)));
			setSiteno(c.getString(c.getColumnIndex(JSON_KEY_SITENO)));
			setOtaname(c.getString(c.getColumnIndex(JSON_KEY_OTANAME)));
			setOtatel(c.getString(c.getColumnIndex(JSON_KEY_OTATEL)));
			setOtatime(c.getString(c.getColumnIndex(JSON_KEY_OTATIME)));
			setOtaemertel(c.getString(c.getColumnIndex(JSON_KEY_OTAEMERTEL)));
			setOtamode(c.getString(c.getColumnIndex(JSON_KEY_OTAMODE)));
			setOtaei(c.getString(c.getColumnIndex(JSON_KEY_OTAEI)));
			setChannel(c.getString(c.getColumnIndex(JSON_KEY_CHANNEL)));
			
			String passengerstring = c.getString(c.getColumnIndex(JSON_KEY_PASSENGERS));
			// The list is cleared before parsing, so unreadable text leaves it empty. The
			// exception is printed and the remaining columns still load.
			passengers.clear();
			try {
				JSONArray passengerarray = new JSONArray(passengerstring);
				for(int i = 0; i < passengerarray.length(); ++i)
					passengers.add(new Passenger(passengerarray.optJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String contactsstring = c.getString(c.getColumnIndex(JSON_KEY_CONTACTS));
			try {
				JSONObject contactsjsonobject = new JSONObject(contactsstring);
				// On a parse failure setContacts is not called, so the constructor's empty
				// Contacts stays.
				setContacts(new Contacts(contactsjsonobject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String receiverstring = c.getString(c.getColumnIndex(JSON_KEY_RECEIVER));
			try {
				JSONObject receiverjsonobject = new JSONObject(receiverstring);
				setReceiver(new Receiver(receiverjsonobject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String flightstring = c.getString(c.getColumnIndex(JSON_KEY_FLIGHT));
			try {
				JSONObject flightjsonobject = new JSONObject(flightstring);
				setFlight(flightjsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String staticdata = c.getString(c.getColumnIndex(JSON_KEY_STATIC_DATA));
			try {
				JSONObject staticdatajsonobject = new JSONObject(staticdata);
				// A parse failure here keeps the empty object from the constructor, because
				// setStaticdata is not reached.
				setStaticdata(staticdatajsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String price = c.getString(c.getColumnIndex(JSON_KEY_PRICE));
			try {
				JSONObject pricejsonobject = new JSONObject(price);
				setPrice(pricejsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets Android rebuild an Order from a Parcel through the Parcel constructor. newArray serves
	 * typed array creation.
	 */
	public static final Creator<Order> CREATOR = new Creator<Order>() {
		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel src) {
		// Reads must match writeToParcel one for one. Adding a field means adding it at the same
		// position in both methods, or every later value shifts. A null Parcel leaves the order
		// unchanged.
		if(null != src)
		{
			setSid(src.readString());
			setCid(src.readString());
			setSyncflag(src.readString());
			setOwner(src.readString());
			setSign(src.readString());
			setOrderid(src.readString());
			setOrderstatus(src.readString());
			setOrderrealamount(src.readInt());
			setOrderamount(src.readInt());
			setAdultpricetext(src.readString());
			setChildpricetext(src.readString());
			setInsurancetext(src.readString());
			setExpresstext(src.readString());
			setIsmobile(src.readInt() == 1);
			setPnr(src.readString());
			setDm(src.readString());
			setBackdm(src.readString());
			setSessid(src.readString());
			setSiteno(src.readString());
			setOtaname(src.readString());
			setOtatel(src.readString());
			setOtatime(src.readString());
			setOtaemertel(src.readString());
			setOtamode(src.readString());
			setOtaei(src.readString());
			setChannel(src.readString());
			
			passengers.clear();
			try {
				// readString runs before the JSON parse, so even a failed parse consumes its
				// string and the reads after it stay aligned.
				JSONArray passengerarray = new JSONArray(src.readString());
				for(int i = 0; i < passengerarray.length(); ++i)
					passengers.add(new Passenger(passengerarray.optJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				JSONObject contactsjsonobject = new JSONObject(src.readString());
				setContacts(new Contacts(contactsjsonobject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				JSONObject receiverjsonobject = new JSONObject(src.readString());
				setReceiver(new Receiver(receiverjsonobject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				JSONObject flightjsonobject = new JSONObject(src.readString());
				setFlight(flightjsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String staticdata = src.readString();
			try {
				JSONObject staticdatajsonobject = new JSONObject(staticdata);
				setStaticdata(staticdatajsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String price = src.readString();
			try {
				JSONObject pricejsonobject = new JSONObject(price);
				setPrice(pricejsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // Read last, matching its position at the end of writeToParcel.
            setYzMsg(src.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// A null destination writes nothing.
		if(null != dest)
		{
			dest.writeString(getSid());
			dest.writeString(getCid());
			dest.writeString(getSyncflag());
			dest.writeString(getOwner());
			dest.writeString(getSign());
			dest.writeString(getOrderid());
			dest.writeString(getOrderstatus());
			dest.writeInt(getOrderrealamount());
			dest.writeInt(getOrderamount());
			dest.writeString(getAdultpricetext());
			dest.writeString(getChildpricetext());
			dest.writeString(getInsurancetext());
			dest.writeString(getExpresstext());
			dest.writeInt(ismobile() ? 1 : 0);
			dest.writeString(getPnr());
			dest.writeString(getDm());
			dest.writeString(getBackdm());
			dest.writeString(getSessid());
			dest.writeString(getSiteno());
			dest.writeString(getOtaname());
			dest.writeString(getOtatel());
			dest.writeString(getOtatime());
			dest.writeString(getOtaemertel());
			dest.writeString(getOtamode());
			dest.writeString(getOtaei());
			dest.writeString(getChannel());
			
			// Serialised the same way as in getContentValues, so readFromParcel can parse it with
			// the same loop.
			JSONArray ps = new JSONArray();
			for(int j = 0; j < passengers.size(); ++j)
			{
				Passenger p = passengers.get(j);
				JSONObject o = p.getJSONObject();
				ps.put(o);
			}
			dest.writeString(ps.toString());
			dest.writeString(getContacts().getJSONObject().toString());
			dest.writeString(getReceiver().getJSONObject().toString());
			dest.writeString(getFlight().toString());
			dest.writeString(getStaticdata().toString());
			dest.writeString(getPrice().toString());
            dest.writeString(getYzMsg());
		}
	}

	@Override
	public String getClassType() {
		// Type tag placed under "type" in the envelope that getSyncJSONObject returns.
		return "O";
	}

	@Override
	public void setJSONObject(JSONObject jsonobject) {
		// A null object leaves the order unchanged. Missing keys become "" or 0 via opt calls, so
		// an object without "cid" replaces the random default cid with "". ismobile is true only
		// when its value is 1.
		if(null != jsonobject)
		{
			setSid(jsonobject.optString("sid"));
			setCid(jsonobject.optString("cid"));
			setSyncflag(jsonobject.optString("syncflag"));
			setOwner(jsonobject.optString("owner"));
			setSign(jsonobject.optString("sign"));
			setOrderid(jsonobject.optString(JSON_KEY_ORDERID));
			setOrderstatus(jsonobject.optString(JSON_KEY_ORDERSTATUS));
			setOrderrealamount(jsonobject.optInt(JSON_KEY_ORDERREALAMOUNT));
			setOrderamount(jsonobject.optInt(JSON_KEY_ORDERAMOUNT));
			setAdultpricetext(jsonobject.optString(JSON_KEY_ADULTPRICETEXT));
			setChildpricetext(jsonobject.optString(JSON_KEY_CHILDPRICETEXT));
			setInsurancetext(jsonobject.optString(JSON_KEY_INSURANCETEXT));
			setExpresstext(jsonobject.optString(JSON_KEY_EXPRESSTEXT));
			setIsmobile(jsonobject.optInt(JSON_KEY_ISMOBILE) == 1);
			setPnr(jsonobject.optString(JSON_KEY_PNR));
			setDm(jsonobject.optString(JSON_KEY_DM));
			setBackdm(jsonobject.optString(JSON_KEY_BACKDM));
			setSessid(jsonobject.optString(JSON_KEY_SESSID));
			setSiteno(jsonobject.optString(JSON_KEY_SITENO));
			setOtaname(jsonobject.optString(JSON_KEY_OTANAME));
			setOtatel(jsonobject.optString(JSON_KEY_OTATEL));
			setOtatime(jsonobject.optString(JSON_KEY_OTATIME));
			setOtaemertel(jsonobject.optString(JSON_KEY_OTAEMERTEL));
			setOtamode(jsonobject.optString(JSON_KEY_OTAMODE));
			setOtaei(jsonobject.optString(JSON_KEY_OTAEI));
			setChannel(jsonobject.optString(JSON_KEY_CHANNEL));
			
			// Cleared first, so a missing or non-array passenger value leaves the list empty.
			passengers.clear();
			{
				JSONArray ppjsonarray = jsonobject.optJSONArray(JSON_KEY_PASSENGERS);
				if(null != ppjsonarray)for(int j = 0; j < ppjsonarray.length(); ++j)
					passengers.add(new Passenger(ppjsonarray.optJSONObject(j)));
			}
			
			setContacts(new Contacts(jsonobject.optJSONObject(JSON_KEY_CONTACTS)));
			setReceiver(new Receiver(jsonobject.optJSONObject(JSON_KEY_RECEIVER)));
			// A missing flight object keeps the current flight. Missing staticdata or price become
			// empty objects through their setters.
			setFlight(jsonobject.optJSONObject(JSON_KEY_FLIGHT));
			
			setStaticdata(jsonobject.optJSONObject(JSON_KEY_STATIC_DATA));
			setPrice(jsonobject.optJSONObject(JSON_KEY_PRICE));
		}
	}

	@Override
	public JSONObject getJSONObject() {
		// Uses the same keys that setJSONObject reads. flight, staticdata and price go in as the
		// order's own objects, so editing them in the result also edits this order. A
		// JSONException is printed and the object built so far is returned.
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("sid", getSid());
			jsonobject.put("cid", getCid());
			jsonobject.put("syncflag", getSyncflag());
			jsonobject.put("owner", getOwner());
			jsonobject.put("sign", getSign());
			jsonobject.put(JSON_KEY_ORDERID, getOrderid());
			jsonobject.put(JSON_KEY_ORDERSTATUS, getOrderstatus());
			jsonobject.put(JSON_KEY_ORDERREALAMOUNT, getOrderrealamount());
			jsonobject.put(JSON_KEY_ORDERAMOUNT, getOrderamount());
			jsonobject.put(JSON_KEY_ADULTPRICETEXT, getAdultpricetext());
			jsonobject.put(JSON_KEY_CHILDPRICETEXT, getChildpricetext());
			jsonobject.put(JSON_KEY_INSURANCETEXT, getInsurancetext());
			jsonobject.put(JSON_KEY_EXPRESSTEXT, getExpresstext());
			jsonobject.put(JSON_KEY_ISMOBILE, ismobile() ? 1 : 0);
			jsonobject.put(JSON_KEY_PNR, getPnr());
			jsonobject.put(JSON_KEY_DM, getDm());
			jsonobject.put(JSON_KEY_BACKDM, getBackdm());
			jsonobject.put(JSON_KEY_SESSID, getSessid());
			jsonobject.put(JSON_KEY_SITENO, getSiteno());
			jsonobject.put(JSON_KEY_OTANAME, getOtaname());
			jsonobject.put(JSON_KEY_OTATEL, getOtatel());
			jsonobject.put(JSON_KEY_OTATIME, getOtatime());
			jsonobject.put(JSON_KEY_OTAEMERTEL, getOtaemertel());
			jsonobject.put(JSON_KEY_OTAMODE, getOtamode());
			jsonobject.put(JSON_KEY_OTAEI, getOtaei());
			jsonobject.put(JSON_KEY_CHANNEL, getChannel());
			
			{
				JSONArray ppjsonarray = new JSONArray();
				for(int j = 0; j < passengers.size(); ++j)ppjsonarray.put(passengers.get(j).getJSONObject());
				jsonobject.put(JSON_KEY_PASSENGERS, ppjsonarray);
			}
			
			jsonobject.put(JSON_KEY_CONTACTS, getContacts().getJSONObject());
			jsonobject.put(JSON_KEY_RECEIVER, getReceiver().getJSONObject());
			jsonobject.put(JSON_KEY_FLIGHT, getFlight());
			
			jsonobject.put(JSON_KEY_STATIC_DATA, getStaticdata());
			jsonobject.put(JSON_KEY_PRICE, getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	/**
	 * 仅当 syncflag 为 n 或 m 时带上完整订单数据
	 */
	@Override
	public JSONObject getSyncJSONObject() {
		// sid, cid, syncflag, owner and sign are sent for every flag value. The remaining fields
		// are added only when syncflag is "n" or "m".
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("sid", getSid());
			jsonobject.put("cid", getCid());
			jsonobject.put("syncflag", getSyncflag());
			jsonobject.put("owner", getOwner());
			jsonobject.put("sign", getSign());
			if("n".equals(getSyncflag()) || "m".equals(getSyncflag()))
			{
				jsonobject.put(JSON_KEY_ORDERID, getOrderid());
				jsonobject.put(JSON_KEY_ORDERSTATUS, getOrderstatus());
				jsonobject.put(JSON_KEY_ORDERREALAMOUNT, getOrderrealamount());
				jsonobject.put(JSON_KEY_ORDERAMOUNT, getOrderamount());
				jsonobject.put(JSON_KEY_ADULTPRICETEXT, getAdultpricetext());
				jsonobject.put(JSON_KEY_CHILDPRICETEXT, getChildpricetext());
				jsonobject.put(JSON_KEY_INSURANCETEXT, getInsurancetext());
				jsonobject.put(JSON_KEY_EXPRESSTEXT, getExpresstext());
				jsonobject.put(JSON_KEY_ISMOBILE, ismobile() ? 1 : 0);
				jsonobject.put(JSON_KEY_PNR, getPnr());
				jsonobject.put(JSON_KEY_DM, getDm());
				jsonobject.put(JSON_KEY_BACKDM, getBackdm());
				jsonobject.put(JSON_KEY_SESSID, getSessid());
				jsonobject.put(JSON_KEY_SITENO, getSiteno());
				jsonobject.put(JSON_KEY_OTANAME, getOtaname());
				jsonobject.put(JSON_KEY_OTATEL, getOtatel());
				jsonobject.put(JSON_KEY_OTATIME, getOtatime());
				jsonobject.put(JSON_KEY_OTAEMERTEL, getOtaemertel());
				jsonobject.put(JSON_KEY_OTAMODE, getOtamode());
				jsonobject.put(JSON_KEY_OTAEI, getOtaei());
				jsonobject.put(JSON_KEY_CHANNEL, getChannel());
				
				{
					JSONArray ppjsonarray = new JSONArray();
					for(int j = 0; j < passengers.size(); ++j)ppjsonarray.put(passengers.get(j).getJSONObject());
					jsonobject.put(JSON_KEY_PASSENGERS, ppjsonarray);
				}
				
				jsonobject.put(JSON_KEY_CONTACTS, getContacts().getJSONObject());
				jsonobject.put(JSON_KEY_RECEIVER, getReceiver().getJSONObject());
				jsonobject.put(JSON_KEY_FLIGHT, getFlight());
				
				jsonobject.put(JSON_KEY_STATIC_DATA, getStaticdata());
				jsonobject.put(JSON_KEY_PRICE, getPrice());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Wraps the data as {"type": getClassType(), "data": ...}.
		JSONObject o = new JSONObject();
		try {
			o.put("type", getClassType());
			o.put("data", jsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public JSONObject getCommitOrderJSONObject() {
		// Sends owner as "uname" and contacts as "linkmaninfo". The flight date is sent as
		// yyyy-MM-dd text from getFlightDate, and the seat code is taken from the flight object.
		// With Android's JSONObject, putting a null value removes the key, so a null
		// otainsurancetypeid is omitted.
		JSONObject jsonobject = new JSONObject();
		try {
			// cid
			jsonobject.put("cid", getCid());
			// uname
			jsonobject.put(JSON_KEY_UNAME, getOwner());
			// dm
			jsonobject.put(JSON_KEY_DM, getDm());
			// siteno
			jsonobject.put(JSON_KEY_SITENO, getSiteno());
			// sessid
			jsonobject.put(JSON_KEY_SESSID, getSessid());
			// otamode
			jsonobject.put(JSON_KEY_OTAMODE, getOtamode());
			// seatspacecode
			jsonobject.put(JSON_KEY_SEATSPACECODE, getFlightSeatspacecode());
			// flightdate
			jsonobject.put(JSON_KEY_FLIGHT_DATE, getFlightDate());
            // otainsurancetypeid
            jsonobject.put(JSON_KEY_OTAINSURANCETYPEID, getOtainsurancetypeid());
			// 乘客
			{
				JSONArray passengersjsonarray = new JSONArray();
				for(int j = 0; j < passengers.size(); ++j)passengersjsonarray.put(passengers.get(j).getJSONObject());
				jsonobject.put(JSON_KEY_PASSENGERS, passengersjsonarray);
			}
			// 联系人
			jsonobject.put(JSON_KEY_LINKMANINFO, getContacts().getJSONObject());
			// 快递人
			{
				// The receiver is included only when its name is not empty, the same test that
				// decides whether sumPriceUsePriceJSONObject adds the express fee.
				Receiver receiver = getReceiver();
                if(!Tools.isEmpty(receiver.getName()))
                	jsonobject.put(JSON_KEY_RECEIVER, getReceiver().getJSONObject());
			}
			// staticdata
			jsonobject.put(JSON_KEY_STATIC_DATA, getStaticdata());
			// price
			jsonobject.put(JSON_KEY_PRICE, getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	public JSONObject getPayOrderJSONObject() {
		// paytype is always the fixed text "alipay", and promocode is sent under "actcode". The
		// amounts sent are whatever setOrderprice or sumPriceUsePriceJSONObject last stored.
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put(JSON_KEY_DM, getDm());
			jsonobject.put(JSON_KEY_BACKDM, getBackdm());
			jsonobject.put(JSON_KEY_SITENO, getSiteno());
			jsonobject.put(JSON_KEY_SESSID, getSessid());
			jsonobject.put(JSON_KEY_OTAMODE, getOtamode());
			jsonobject.put(JSON_KEY_ORDERID, getOrderid());
			jsonobject.put(JSON_KEY_ORDERREALAMOUNT, getOrderrealamount());
			jsonobject.put(JSON_KEY_ORDERAMOUNT, getOrderamount());
			jsonobject.put(JSON_KEY_PNR, getPnr());
			jsonobject.put(JSON_KEY_PAYTYPE, "alipay");
			jsonobject.put(JSON_KEY_PROMOCODE, getPromocode());
			jsonobject.put(JSON_KEY_STATIC_DATA, getStaticdata());
			jsonobject.put(JSON_KEY_PRICE, getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
}
