/*
 * Models one passenger of a booking: identity, ID card, birthday, insurance and ticket data. It
 * converts among four forms: database rows through getContentValues and setCursor, Parcels through
 * writeToParcel and readFromParcel, plain JSON through getJSONObject and setJSONObject, and a
 * wrapped sync JSON through getSyncJSONObject. Each construction path runs the no-argument
 * constructor for defaults and then overwrites fields from its source. Setting a birthday also
 * computes a cached age, while getAge(String) measures age against a given date and
 * checkPassengerAge turns that into a warning text or null. Two passengers are equal when name,
 * card type and card number match.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Passenger implements JSONBean, Parcelable {
	public final static int CARD_TYPE_IDENT = 0;
	public final static int CARD_TYPE_PASSPORT = 1;
	public final static int CARD_TYPE_HKAMP = 2;
	public final static int CARD_TYPE_MTPS = 3;
	public final static int CARD_TYPE_HVPS = 4;
	public final static int CARD_TYPE_MILITARYID = 5;
	public final static int CARD_TYPE_OTHER = 6;
	
	public final static String CARD_TYPE_IDENT_STRING = "身份证";
	public final static String CARD_TYPE_PASSPORT_STRING = "护照";
	public final static String CARD_TYPE_HKAMP_STRING = "港澳通行证";
	public final static String CARD_TYPE_MTPS_STRING = "台胞证";
	public final static String CARD_TYPE_HVPS_STRING = "回乡证";
	public final static String CARD_TYPE_MILITARYID_STRING = "军人证";
	public final static String CARD_TYPE_OTHER_STRING = "其它";
	/**
	 * Maps each CARD_TYPE_* code 0 to 6 to its display label; getCardtypeString returns null for
	 * any other code, since HashMap.get gives null for a missing key.
	 */
	public final static HashMap<Integer, String> CARD_TYPE_MAP;
	public final static String PRICE_TYPE_PACKAGES_STRING = "套餐价";
	public final static String PRICE_TYPE_NOPACKAGES_STRING = "非套餐价";
	static {
		CARD_TYPE_MAP = new HashMap<Integer, String>();
		CARD_TYPE_MAP.put(CARD_TYPE_IDENT, CARD_TYPE_IDENT_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_PASSPORT, CARD_TYPE_PASSPORT_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_HKAMP, CARD_TYPE_HKAMP_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_MTPS, CARD_TYPE_MTPS_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_HVPS, CARD_TYPE_HVPS_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_MILITARYID, CARD_TYPE_MILITARYID_STRING);
		CARD_TYPE_MAP.put(CARD_TYPE_OTHER, CARD_TYPE_OTHER_STRING);
	}

	public final static int TYPE_ADULT = 0;
	public final static int TYPE_CHILD = 1;

	public final static String TYPE_ADULT_STRING = "成人（12岁以上）";
	public final static String TYPE_CHILD_STRING = "儿童（2-12岁）";
	public final static String TYPE_ADULT_SHORT_STRING = "成人";
	public final static String TYPE_CHILD_SHORT_STRING = "儿童";
	
	/**
	 * Maps TYPE_ADULT and TYPE_CHILD to their long labels; any other type code gives null from
	 * getTypeString.
	 */
	public final static HashMap<Integer, String> TYPE_MAP;
	static {
		TYPE_MAP = new HashMap<Integer, String>();
		TYPE_MAP.put(TYPE_ADULT, TYPE_ADULT_STRING);
		TYPE_MAP.put(TYPE_CHILD, TYPE_CHILD_STRING);
	}

	public final static String JSON_KEY_TYPE = "type";
	public final static String JSON_KEY_CARDTYPE = "cardtype";
	public final static String JSON_KEY_CARDNUM = "cardnum";
	public final static String JSON_KEY_BIRTHDAY = "birthday";

	public final static String JSON_KEY_INSURANCECOUNT = "insurancecount";
	public final static String JSON_KEY_INSURANCENAME = "insurancename";
	public final static String JSON_KEY_INSURANCEAMOUNT = "insuranceamount";
	public final static String JSON_KEY_INSURANCEID = "insuranceid";
	public final static String JSON_KEY_TICKETID = "ticketid";
	public final static String JSON_KEY_TICKETPRICETYPE = "packagetype";
	public final static String JSON_KEY_TICKETPRICE = "pricestr";
	public final static String JSON_KEY_NAME = "name";

	/**
	 * Rebuilds a Passenger through the Parcel constructor, which reads fields in the same order
	 * writeToParcel writes them.
	 */
	public final static Parcelable.Creator<Passenger> CREATOR = new Parcelable.Creator<Passenger>() {
		public Passenger createFromParcel(Parcel in) {
			return new Passenger(in);
		}
		public Passenger[] newArray(int size) {
			return new Passenger[size];
		}
	};

	/**
	 * Price type code; getTypeShortDescription shows the non-package label for 2 and the package
	 * label for every other value, including the default 0.
	 */
	private int ticketpricetype;
	public int getTicketPriceType() {
		return ticketpricetype;
	}

	public void setTicketPriceType(int t) {
		ticketpricetype = t;
	}

	private String ticketPrice;
	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	@Override
	public String getClassType() {
		// Tag placed under "type" in the wrapper that getSyncJSONObject builds around the data.
		return "P";
	}

	private String sid;
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	private String cid;
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Sync state; the constructor sets "s", and getSyncJSONObject sends the full record only when
	 * this is "n" or "m".
	 */
	private String syncflag;
	public String getSyncflag() {
		return syncflag;
	}

	public void setSyncflag(String syncflag) {
		this.syncflag = syncflag;
	}

	private String owner;
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	private String sign;
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	private String name;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int type;
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getTypeString() {
		return TYPE_MAP.get(type);
	}
	
	public String getTypeDescription() {
		// Builds e.g. "(成人，护照)" for an adult with card type 1; an unmapped card type puts the text
		// "null" into the result through string concatenation.
		return "(" + (isAdult() ? "成人" : "儿童") + "，" + getCardtypeString() + ")";
	}

	public String getTypeShortDescription(boolean showTicketPriceType) {
		// With showTicketPriceType false this is only the age label in parentheses; with true, a
		// Chinese comma and the price label are appended, chosen by whether the price type equals
		// 2.
		return "(" + (isAdult() ? "成人" : "儿童") + (showTicketPriceType ? "，" + (getTicketPriceType() == 2 ? PRICE_TYPE_NOPACKAGES_STRING : PRICE_TYPE_PACKAGES_STRING) : "") + ")";
	}
	
	public boolean isAdult() {
		// Only type 0 counts as adult and only type 1 as child, so any other code makes both
		// isAdult and isChild false.
		return type == TYPE_ADULT;
	}
	
	public boolean isChild() {
		return type == TYPE_CHILD;
	}

	private int cardtype;
	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardtypeString() {
		return CARD_TYPE_MAP.get(cardtype);
	}

	private String cardnum;
	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	// 判别乘机人的生日是否在“[1900-1-1]”和“当前时间”之间
	public boolean isBirthdayEffective() {
		boolean result = true;
		String bir = getBirthday();
		if (!Tools.isEmpty(bir)) {
			// An empty birthday, or one that does not split on "-" into exactly three parts, is
			// rejected.
			String[] ds = bir.split("-");
			if (ds != null && ds.length == 3) {
				int y = Tools.stringToInteger(ds[0]);
				int m = Tools.stringToInteger(ds[1]);
				int d = Tools.stringToInteger(ds[2]);
				Calendar now = Calendar.getInstance();
				int ny = now.get(Calendar.YEAR);
				int nm = now.get(Calendar.MONTH) + 1;
				int nd = now.get(Calendar.DAY_OF_MONTH);
				// Compares (y, m, d) against today field by field: with today 2013-3-6, a birthday
				// of 2013-3-6 passes, 2013-3-7 fails, and any year before 1900 fails.
				result = (y >= 1900 && (y < ny || (y == ny && (m < nm || (m == nm && d <= nd)))));
			}
			else {
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	private String birthday;
	public String getBirthday() {
		return birthday;
	}
	
	/**
	 * Whole years of age as of now, derived in setBirthday; 0 when the birthday is empty or not
	 * three "-" parts.
	 */
	private int age;
	/**
	 * Stores the birthday and recomputes age against today's date, so age is refreshed only when
	 * this setter runs.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
		if (!Tools.isEmpty(this.birthday)) {
			String[] ds = this.birthday.split("-");
			if (ds.length == 3) {
				int y = Tools.stringToInteger(ds[0]);
				int m = Tools.stringToInteger(ds[1]);
				int d = Tools.stringToInteger(ds[2]);
				Calendar bir = new GregorianCalendar(y, m - 1, d);
				Calendar now = Calendar.getInstance();
				// Differences are taken per field and then borrowed downward: a negative day
				// borrows one month, and a negative month borrows one year.
				int day = now.get(Calendar.DAY_OF_MONTH) - bir.get(Calendar.DAY_OF_MONTH);
				int month = now.get(Calendar.MONTH) - bir.get(Calendar.MONTH);
				int year = now.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
				// 这里必须把天数和月数也计算入内！！！
				if (day < 0) {
					month -= 1;
					// Moves now back one month so getActualMaximum gives the previous month's
					// length; e.g. today 2012-3-5 and birth day 15 gives day -10 + 29 (February
					// 2012) = 19.
					now.add(Calendar.MONTH, -1);
					day += now.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				if (month < 0) {
					// month is between -12 and -1 here, so adding 12 lands in 0..11; e.g. born May
					// 20 with today May 10, the day borrow makes month -1, which becomes 11, and
					// year drops by one.
					month = (month + 12) % 12;
					year--;
				}
				// At exactly 12 full years, age stays 12 only when the month and day differences
				// are both zero, that is on the 12th birthday itself; any later date counts as 13.
				// E.g. born 2000-3-1 with today 2012-5-10 gives year 12, month 2, day 9, so age
				// 13.
				if (year != 12) {
					age = year;
				}
				else {
					// 12岁需要转多一些
					if (month <= 0 && day <= 0) {
						age = year;
					}
					else {
						age = year + 1;
					}
				}
			}
			else {
				age = 0;
			}
		}
		else {
			age = 0;
		}
	}

	public int getAge() {
		return age;
	}
	
	// 根据特定日期计算年龄，这里的生日只需要精确到天
	public int getAge(String date) {
		// Returns 0 when either date is empty or either one does not split into three parts. On
		// success it also writes the result into the age field, so getAge() afterwards reports the
		// age at this date rather than today.
		int result = 0;
		if (!Tools.isEmpty(date) && !Tools.isEmpty(birthday)) {
			String[] bds = birthday.split("-");
			String[] ds = date.split("-");
			if (bds.length == 3 && ds.length == 3) {
				int y = Tools.stringToInteger(bds[0]);
				int m = Tools.stringToInteger(bds[1]);
				int d = Tools.stringToInteger(bds[2]);
				Calendar bir = new GregorianCalendar(y, m - 1, d);
				int iy = Tools.stringToInteger(ds[0]);
				int im = Tools.stringToInteger(ds[1]);
				int id = Tools.stringToInteger(ds[2]);
				Calendar input = new GregorianCalendar(iy, im - 1, id);
				// Uses the same borrowing steps and 12-year rule as setBirthday, but measured
				// against the given date instead of today.
				int day = input.get(Calendar.DAY_OF_MONTH) - bir.get(Calendar.DAY_OF_MONTH);
				int month = input.get(Calendar.MONTH) - bir.get(Calendar.MONTH);
				int year = input.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
				// 这里必须把天数和月数也计算入内！！！
				if (day < 0) {
					month -= 1;
					input.add(Calendar.MONTH, -1);
					day += input.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				if (month < 0) {
					month = (month + 12) % 12;
					year--;
				}
				if (year != 12) {
					age = year;
				}
				else {
					// 12岁需要转多一些
					if (month <= 0 && day <= 0) {
						age = year;
					}
					else {
						age = year + 1;
					}
				}
				result = age;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the age at date fits the passenger type, otherwise a message naming the
	 * passenger. Under 2 is checked first, then an adult aged 12 or less, then a child over 12. An
	 * empty date makes getAge return 0, which yields the under-2 message.
	 */
	public String checkPassengerAge(String date) {
		String result = null;
		String name = getName();
		int age = getAge(date);
		if (age < 2) {
			result = name + "的年龄小于2周岁，飞途手机客户端不支持婴儿票购买";
		}
		else {
			if (isAdult() && age <= 12) {
				result = name + "的年龄在12周岁以下，请您为他购买儿童票";
			}
			else if (isChild() && age > 12) {
				result = name + "的年龄大于12周岁，请您为他购买成人票";
			}
		}
		return result;
	}
	
	private int insurancecount;									// 乘机人的保险购买数量
	public int getInsurancecount() {
		return insurancecount;
	}

	public void setInsurancecount(int insurancecount) {
		this.insurancecount = insurancecount;
	}

	private String insurancename;								// 乘机人的保险名称
	public String getInsurancename() {
		return insurancename;
	}

	public void setInsurancename(String insurancename) {
		this.insurancename = insurancename;
	}

	private int insuranceamount;								// 乘机人的保险额
	public int getInsuranceamount() {
		return insuranceamount;
	}

	public void setInsuranceamount(int insuranceamount) {
		this.insuranceamount = insuranceamount;
	}

	private String insuranceid;									// 乘机人的保险编号
	public String getInsuranceid() {
		return insuranceid;
	}

	public void setInsuranceid(String insuranceid) {
		this.insuranceid = insuranceid;
	}

	private String ticketid;									// 乘机人的票编号
	public String getTicketid() {
		return ticketid;
	}

	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}

	private boolean isselect;									// 是否选中
	public boolean isSelect() {
		return isselect;
	}

	public void setSelect(boolean isselect) {
		this.isselect = isselect;
	}

	/**
	 * Defaults every string field to empty rather than null and gives a fresh random UUID as cid
	 * with sync flag "s". Int fields not set here stay 0, and isselect stays false.
	 */
	public Passenger() {
		setSid("");
		setCid(UUID.randomUUID().toString());
		setSyncflag("s");
		setOwner("");
		setSign("");
		setType(0);
		setCardtype(0);
		setName("");
		setCardnum("");
		setBirthday("");
		setInsurancename("");
		setInsuranceid("");
		setTicketid("");
		setTicketPrice("");
	}

	public Passenger(Cursor c) {
		// Each of the three source constructors calls this() first, so fields that the source does
		// not set keep the defaults above.
		this();
		setCursor(c);
	}

	public Passenger(JSONObject obj) {
		this();
		setJSONObject(obj);
	}

	public Passenger(Parcel p) {
		this();
		readFromParcel(p);
	}

	@Override
	public ContentValues getContentValues() {
		// Only the ten columns sid through birthday are written; insurance, ticket and price
		// fields are not stored in the row.
		ContentValues cvs = new ContentValues();
		cvs.put("sid", getSid());
		cvs.put("cid", getCid());
		cvs.put("syncflag", getSyncflag());
		cvs.put("owner", getOwner());
		cvs.put("sign", getSign());
		cvs.put("name", getName());
		cvs.put("type", getType());
		cvs.put("cardtype", getCardtype());
		cvs.put("cardnum", getCardnum());
		cvs.put("birthday", getBirthday());
		return cvs;
	}

	@Override
	public void setCursor(Cursor c) {
		// A null cursor leaves the object unchanged; columns are looked up by name, and
		// setBirthday recomputes age from the stored birthday.
		if (c != null) {
			setSid(c.getString(c.getColumnIndex("sid")));
			setCid(c.getString(c.getColumnIndex("cid")));
			setSyncflag(c.getString(c.getColumnIndex("syncflag")));
			setOwner(c.getString(c.getColumnIndex("owner")));
			setSign(c.getString(c.getColumnIndex("sign")));
			setName(c.getString(c.getColumnIndex("name")));
			setType(c.getInt(c.getColumnIndex("type")));
			setCardtype(c.getInt(c.getColumnIndex("cardtype")));
			setCardnum(c.getString(c.getColumnIndex("cardnum")));
			setBirthday(c.getString(c.getColumnIndex("birthday")));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the 17 values in exactly the order writeToParcel writes them; a change to either
	 * method must be mirrored in the other or every later field shifts.
	 */
	public void readFromParcel(Parcel src) {
		if (src != null) {
			setSid(src.readString());
			setCid(src.readString());
			setSyncflag(src.readString());
			setOwner(src.readString());
			setSign(src.readString());
			setName(src.readString());
			setType(src.readInt());
			setCardtype(src.readInt());
			setCardnum(src.readString());
			setBirthday(src.readString());
			setInsurancecount(src.readInt());
			setInsurancename(src.readString());
			setInsuranceamount(src.readInt());
			setInsuranceid(src.readString());
			setTicketid(src.readString());
			setTicketPriceType(src.readInt());
			setTicketPrice(src.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// A null destination writes nothing. age and isselect are not written: age is rebuilt on
		// read by setBirthday, and isselect comes back false.
		if (dest != null) {
			dest.writeString(getSid());
			dest.writeString(getCid());
			dest.writeString(getSyncflag());
			dest.writeString(getOwner());
			dest.writeString(getSign());
			dest.writeString(getName());
			dest.writeInt(getType());
			dest.writeInt(getCardtype());
			dest.writeString(getCardnum());
			dest.writeString(getBirthday());
			dest.writeInt(getInsurancecount());
			dest.writeString(getInsurancename());
			dest.writeInt(getInsuranceamount());
			dest.writeString(getInsuranceid());
			dest.writeString(getTicketid());
			dest.writeInt(getTicketPriceType());
			dest.writeString(getTicketPrice());
		}
	}

	@Override
	public void setJSONObject(JSONObject obj) {
		// Missing keys become "" or 0 through optString and optInt, so calling this on an existing
		// object overwrites absent fields with those values rather than keeping the old ones.
		if (obj != null) {
			setSid(obj.optString("sid"));
			setCid(obj.optString("cid"));
			setSyncflag(obj.optString("syncflag"));
			setOwner(obj.optString("owner"));
			setSign(obj.optString("sign"));
			setName(obj.optString(JSON_KEY_NAME));
			setType(obj.optInt(JSON_KEY_TYPE));
			setCardtype(obj.optInt(JSON_KEY_CARDTYPE));
			setCardnum(obj.optString(JSON_KEY_CARDNUM));
			setBirthday(obj.optString(JSON_KEY_BIRTHDAY));
			setInsurancecount(obj.optInt(JSON_KEY_INSURANCECOUNT));
			setInsurancename(obj.optString(JSON_KEY_INSURANCENAME));
			setInsuranceamount(obj.optInt(JSON_KEY_INSURANCEAMOUNT));
			setInsuranceid(obj.optString(JSON_KEY_INSURANCEID));
			setTicketid(obj.optString(JSON_KEY_TICKETID));
			setTicketPriceType(obj.optInt(JSON_KEY_TICKETPRICETYPE));
			setTicketPrice(obj.optString(JSON_KEY_TICKETPRICE));
		}
	}

	@Override
	public JSONObject getJSONObject() {
		// Writes the same 17 keys that setJSONObject reads, so the two round-trip. A JSONException
		// is only printed, and the partly filled object is still returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", getSid());
			obj.put("cid", getCid());
			obj.put("syncflag", getSyncflag());
			obj.put("owner", getOwner());
			obj.put("sign", getSign());
			obj.put(JSON_KEY_NAME, getName());
			obj.put(JSON_KEY_TYPE, getType());
			obj.put(JSON_KEY_CARDTYPE, getCardtype());
			obj.put(JSON_KEY_CARDNUM, getCardnum());
			obj.put(JSON_KEY_BIRTHDAY, getBirthday());
			obj.put(JSON_KEY_INSURANCECOUNT, getInsurancecount());
			obj.put(JSON_KEY_INSURANCENAME, getInsurancename());
			obj.put(JSON_KEY_INSURANCEAMOUNT, getInsuranceamount());
			obj.put(JSON_KEY_INSURANCEID, getInsuranceid());
			obj.put(JSON_KEY_TICKETID, getTicketid());
			obj.put(JSON_KEY_TICKETPRICETYPE, getTicketPriceType());
			obj.put(JSON_KEY_TICKETPRICE, getTicketPrice());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public JSONObject getSyncJSONObject() {
		// Builds {"type": "P", "data": {...}}, and the five sync fields are always in data.
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", getSid());
			obj.put("cid", getCid());
			obj.put("syncflag", getSyncflag());
			obj.put("owner", getOwner());
			obj.put("sign", getSign());
			// 只有在“n”、“m”的同步标志下才同步原始数据，
			// 否则只需要将五个字段回传回服务端
			if ("n".equals(getSyncflag()) || "m".equals(getSyncflag())) {
				// Even in the full case, insurance count, name and amount are left out, unlike in
				// getJSONObject.
				obj.put(JSON_KEY_NAME, getName());
				obj.put(JSON_KEY_TYPE, getType());
				obj.put(JSON_KEY_CARDTYPE, getCardtype());
				obj.put(JSON_KEY_CARDNUM, getCardnum());
				obj.put(JSON_KEY_BIRTHDAY, getBirthday());
				obj.put(JSON_KEY_INSURANCEID, getInsuranceid());
				obj.put(JSON_KEY_TICKETID, getTicketid());
				obj.put(JSON_KEY_TICKETPRICETYPE, getTicketPriceType());
				obj.put(JSON_KEY_TICKETPRICE, getTicketPrice());
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject so = new JSONObject();
		try {
			so.put("type", getClassType());
			so.put("data", obj);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return so;
	}

	// 针对此类的比较函数。若名字、证件类型、证件号码一样则认为是同一个
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Passenger) {
			Passenger other = (Passenger) o;
			// Insurance, ticket, birthday and sync fields play no part, so two records for the
			// same person with different tickets compare equal.
			if (getName().equals(other.getName()) && getCardtype() == other.getCardtype() && getCardnum().equals(other.getCardnum())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Sums 17 times each of the three fields that equals compares, so equal passengers get
		// equal hash codes.
		int res = 37;
		res += 17 * getName().hashCode();
		res += 17 * getCardtype();
		res += 17 * getCardnum().hashCode();
		return res;
	}

}
