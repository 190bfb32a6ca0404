/*
 * Holds one flight search result. setJSONObject fills the fields from a server JSON object,
 * getJSONObject writes them back, and copyFrom copies them from another Flight. Airport and
 * airline names are looked up in local databases only when asked for. The airline icon is read
 * from a cached file named after the first two characters of the flight number, or a download is
 * queued if that file is missing. Equality and hashing both use the flight number, departure time
 * and arrival time.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.dalritec.plane.model.AirlinesDatabaseHelper;
import com.quavitia.dalritec.plane.model.AirportsDatabaseHelper;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flight {
	/**
	 * Flag set on each icon download request that loadIcon queues with the image download helper.
	 */
	public static final String ICON_DOWNLOAD_FLAG = "flight_icon";
	/** 航班号 **/
	private String mFn;
	/** 机型 **/
	private String mPlaneType;
	/** 机型代码 **/
	private String mPlaneCode;
	/** 出发站 **/
	private String mSStation;
	/** 目的站 **/
	private String mAStation;
	/** 出发机场code **/
	private String mSAirport;
	/** 目的机场code **/
	private String mAAirport;
	/** 出发时间 **/
	private String mSTime;
	/** 目的时间 **/
	private String mATime;
	private String mTicket;
	/** 起飞日期 **/
	private String mDate;
	private String mDis;
	/** 航空公司图标 **/
	private SoftReference<Bitmap> mIcon;
	/**
	 * Icon URL; loadIcon passes it to the download helper when no cached icon file exists.
	 */
	private String mImage;
	/** queryid **/
	private String mQueryId;
	/** 展开 OTA **/
	private boolean mExpandOta;
	/** 共享航班号 **/
	private String mShareFn;

	/**
	 * Read from the JSON key "ota"; hasMinOta is true whenever this is non-empty.
	 */
	private String mMinOtaSign;
	/**
	 * Kept as the raw server string; getPrice parses it and returns 0 when parsing fails.
	 */
	private String mPrice;
	/**
	 * Starts empty; setOtas clears and refills this same list, while setListOtas replaces the
	 * reference itself, which hasOtas allows to be null.
	 */
	private ArrayList<Ota> mListOtas = new ArrayList<Ota>();

	/**
	 * isStopTime reports a stop whenever this is above zero.
	 */
	private int mStopTimes;
	/**
	 * Comes from optJSONArray, so it is null when the JSON has no "stops" array.
	 */
	private JSONArray mStops;
	private boolean mShared;
	/**
	 * Set from the JSON "update" field being exactly 1.
	 */
	private boolean mUpdate;

	public boolean isUpdate() {
		return mUpdate;
	}

	public void setUpdate(boolean mUpdate) {
		this.mUpdate = mUpdate;
	}

	public String getPlaneCode() {
		return mPlaneCode;
	}

	public void setPlaneCode(String mPlaneCode) {
		this.mPlaneCode = mPlaneCode;
	}

	public String getPlaneType() {
		return mPlaneType;
	}

	public void setPlaneType(String mPlaneType) {
		this.mPlaneType = mPlaneType;
	}

	public String getSStation() {
		return mSStation;
	}

	public void setSStation(String sStation) {
		mSStation = sStation;
	}

	public String getAStation() {
		return mAStation;
	}

	public void setAStation(String aStation) {
		mAStation = aStation;
	}

	/**
	 * Opens the shared airport helper, looks up mSAirport and closes it again, so every call
	 * repeats the query and nothing is cached.
	 */
	public String getSAirportName(Context context) {
		AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(context);
		adh.open();
		String res = adh.getNameByCode(mSAirport);
		adh.close();
		return res;
	}

	public String getSAirport() {
		return mSAirport;
	}

	public void setSAirport(String sAirport) {
		this.mSAirport = sAirport;
	}

	public String getAAirportName(Context context) {
		AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(context);
		adh.open();
		String res = adh.getNameByCode(mAAirport);
		adh.close();
		return res;
	}

	public String getAAirport() {
		return mAAirport;
	}

	public void setAAirport(String aAirport) {
		this.mAAirport = aAirport;
	}

	public String getSTime() {
		return mSTime;
	}

	public void setSTime(String sTime) {
		this.mSTime = sTime;
	}

	public String getATime() {
		return mATime;
	}

	public void setATime(String aTime) {
		this.mATime = aTime;
	}

	public void setPrice(String Price) {
		this.mPrice = Price;
	}

	public String getFn() {
		return mFn;
	}

	public void setFn(String fn) {
		this.mFn = fn;
	}

	public String getDis() {
		return mDis;
	}

	public void setDis(String dis) {
		this.mDis = dis;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getQueryId() {
		return mQueryId;
	}

	public void setQueryId(String queryId) {
		this.mQueryId = queryId;
	}

	public boolean isExpandOta() {
		return mExpandOta;
	}

	public void setExpandOta(boolean mExpandOta) {
		this.mExpandOta = mExpandOta;
	}

	public String getMinOtaSign() {
		return mMinOtaSign;
	}

	public void setMinOtaSign(String mMinOtaSign) {
		this.mMinOtaSign = mMinOtaSign;
	}

	public ArrayList<Ota> getListOtas() {
		return mListOtas;
	}

	public void setListOtas(ArrayList<Ota> mListOtas) {
		this.mListOtas = mListOtas;
	}

	public void setShared(boolean is) {
		mShared = is;
	}

	/**
	 * Airline code is the first two characters of the flight number, e.g. "CA1234" gives "CA"; a
	 * number of two characters or fewer gives "".
	 */
	public String getCoCode() {
		String co = "";
		String fn = getFn();
		if (!Tools.isEmpty(fn) && fn.length() > 2) {
			co = fn.substring(0, 2);
		}
		return co;
	}

	/**
	 * Looks up the same two-character prefix in the airline database, opening and closing the
	 * helper each time; it returns "" when the flight number is too short.
	 */
	public String getCoShortName(Context context) {
		String co = "";
		String fn = getFn();
		if (!Tools.isEmpty(fn) && fn.length() > 2) {
			AirlinesDatabaseHelper adh = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(context);
			adh.open();
			co = adh.getShortNameWithCode(fn.substring(0, 2));
			adh.close();
		}
		return co;
	}

	public int getStopTimes() {
		return mStopTimes;
	}

	public void setStopTimes(int mStopTimes) {
		this.mStopTimes = mStopTimes;
	}

	public JSONArray getStops() {
		return mStops;
	}

	public void setStops(JSONArray mStops) {
		this.mStops = mStops;
	}

	public String getShareFn() {
		return mShareFn;
	}

	public void setShareFn(String mShareFn) {
		this.mShareFn = mShareFn;
	}

	public String getTicket() {
		return mTicket;
	}

	public void setTicket(String mTicket) {
		this.mTicket = mTicket;
	}

	public boolean isStopTime() {
		return mStopTimes > 0;
	}

	public boolean isShared() {
		return mShared;
	}

	/**
	 * 获取OTA列表. 调试模式下，将第一个匹配的测试OTA移到列表第一位.
	 */
	public ArrayList<Ota> getOtas() {
		// The remove followed by add(0) reorders the stored list itself, so other holders of this
		// list see the new order, and break stops after the first match.
		if (Tools.DEBUG && mListOtas != null && mListOtas.size() > 0) {
			for (int i = 0; i < mListOtas.size(); i++) {
				Ota ota = mListOtas.get(i);
				if (ota.mOta.toUpperCase().equals("DEMO") || ota.mOta.toUpperCase().contains("明光机票网")
						|| ota.mOta.toUpperCase().contains("DEV普通KTEP2")) {
					mListOtas.remove(ota);
					mListOtas.add(0, ota);
					break;
				}
			}
		}
		return mListOtas;
	}

	/**
	 * Copies the caller's elements into the existing list instead of keeping the caller's list,
	 * and gives each Ota a back-reference to this flight.
	 */
	public void setOtas(ArrayList<Ota> otas) {
		mListOtas.clear();
		if (otas != null) {
			for (Ota ota : otas) {
				ota.longClickFlight = this;
			}
			mListOtas.addAll(otas);
		}
	}

	public boolean hasOtas() {
		return mListOtas != null && mListOtas.size() > 0;
	}

	public boolean hasMinOta() {
		return !Tools.isEmpty(getMinOtaSign());
	}

	/**
	 * "980" gives 980, while an empty, null or non-numeric price gives 0, because Integer.parseInt
	 * throws NumberFormatException for all three.
	 */
	public int getPrice() {
		int i = 0;
		try {
			i = Integer.parseInt(mPrice);
		} catch (NumberFormatException e) {
			// unparsable price counts as 0
		}
		return i;
	}

	public String getPriceString() {
		return mPrice;
	}

	public void setJSONObject(JSONObject obj) {
		setJSONObject(obj, null);
	}

	/**
	 * A null object leaves every field unchanged. optString yields "" for missing keys. mDate and
	 * the OTA list are not touched here.
	 */
	public void setJSONObject(JSONObject obj, String queryid) {
		if (obj != null) {
			setUpdate(obj.optInt("update", 0) == 1);
			setPlaneCode(obj.optString("plane_code"));
			setPlaneType(obj.optString("plane_type"));
			setSStation(obj.optString("s_station"));
			setAStation(obj.optString("a_station"));
			setSAirport(obj.optString("s_airport"));
			setAAirport(obj.optString("a_airport"));
			setSTime(obj.optString("s_time"));
			setATime(obj.optString("a_time"));
			setPrice(obj.optString("price"));
			setFn(obj.optString("fn"));
			setDis(obj.optString("dis"));
			setImage(obj.optString("image"));
			setMinOtaSign(obj.optString("ota"));

			// A non-null queryid argument wins over the "queryid" value carried in the JSON.
			if (queryid == null) {
				setQueryId(obj.optString("queryid"));
			} else {
				setQueryId(queryid);
			}
			setStopTimes(obj.optInt("stop_times"));
			setStops(obj.optJSONArray("stops"));
			setShared(obj.optInt("is_shared") == 1 ? true : false);
			setShareFn(obj.optString("sharefn"));
			setTicket(obj.optString("ticket"));
		}
	}

	/**
	 * Writes "update" as a boolean and "price" as the parsed int. Date, query id and OTA list are
	 * not included.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("update", isUpdate());
			obj.put("plane_code", getPlaneCode());
			obj.put("plane_type", getPlaneType());
			obj.put("s_station", getSStation());
			obj.put("a_station", getAStation());
			obj.put("s_airport", getSAirport());
			obj.put("a_airport", getAAirport());
			obj.put("s_time", getSTime());
			obj.put("a_time", getATime());
			// Because this is getPrice, an unparsable price such as "abc" is written as 0.
			obj.put("price", getPrice());
			obj.put("fn", getFn());
			obj.put("dis", getDis());
			obj.put("image", getImage());
			obj.put("ota", getMinOtaSign());
			obj.put("stop_times", getStopTimes());
			obj.put("stops", getStops());
			obj.put("is_shared", isShared() ? 1 : 0);
			obj.put("sharefn", getShareFn());
			obj.put("ticket", getTicket());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Copies every field except the OTA list, the expand flag and the icon. A null source does
	 * nothing. Price is normalised through getPrice, so an unparsable price becomes "0".
	 */
	public void copyFrom(Flight other) {
		if (other != null) {
			this.setPlaneCode(other.getPlaneCode());
			this.setPlaneType(other.getPlaneType());
			this.setSStation(other.getSStation());
			this.setAStation(other.getAStation());
			this.setSAirport(other.getSAirport());
			this.setAAirport(other.getAAirport());
			this.setSTime(other.getSTime());
			this.setATime(other.getATime());
			this.setPrice(String.valueOf(other.getPrice()));
			this.setFn(other.getFn());
			this.setDis(other.getDis());
			this.setImage(other.getImage());
			this.setDate(other.getDate());
			this.setQueryId(other.getQueryId());
			this.setUpdate(other.isUpdate());
			this.setMinOtaSign(other.getMinOtaSign());
			this.setStopTimes(other.getStopTimes());
			try {
				// A null source array leaves this flight's existing stops in place.
				JSONArray array = other.getStops();
				if (array != null) {
					// Round-tripping through a string gives this flight its own array, so edits to
					// one flight's stops don't reach the other; a parse failure falls back to an
					// empty array.
					this.setStops(new JSONArray(array.toString()));
				}
			} catch (JSONException e) {
				this.setStops(new JSONArray());
			}
			this.setShared(other.isShared());
			this.setShareFn(other.getShareFn());
			this.setTicket(other.getTicket());
		}
	}

	public void setIcon(Bitmap bitmap) {
		// The soft reference lets the garbage collector reclaim the bitmap under memory pressure;
		// getIcon then returns null and loadIcon reloads it.
		mIcon = new SoftReference<Bitmap>(bitmap);
	}

	public Bitmap getIcon() {
		return mIcon == null ? null : mIcon.get();
	}

	/**
	 * Does nothing if an icon is already held or the flight number is empty. A decode failure
	 * leaves the icon null, and a queued download stores the file under the same path and name, so
	 * a later call finds it.
	 */
	public void loadIcon(Context context, SclDownloadImageHelper dih) {
		if (getIcon() == null && !Tools.isEmpty(mFn)) {
			String path = Tools.getIconsPath();
			String name = mFn.substring(0, 2);
			File iconFile = new File(path, name);
			if (iconFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
				if (bitmap != null) {
					// Scales the icon to a 16dp square in pixels for the current screen density.
					setIcon(Bitmap.createScaledBitmap(bitmap, Tools.dp2px(context, 16.0F), Tools.dp2px(context, 16.0F), true));
				}
			} else {
				SclDownloadImageHelper.Image di = new SclDownloadImageHelper.Image();
				di.mFlag = ICON_DOWNLOAD_FLAG;
				di.mName = name;
				di.mPath = path;
				di.mUrl = mImage;
				dih.appendImage(di);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Flight) {
			Flight other = (Flight) o;
			// Two flights match only when flight number, departure time and arrival time are all
			// equal.
			return other.mFn.equals(this.mFn) && other.mSTime.equals(this.mSTime) && other.mATime.equals(this.mATime);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Sums the same three fields used by equals, so equal flights hash alike: 37 plus 17 times
		// each field's hash.
		int hashcode = 37;
		hashcode += mFn.hashCode() * 17;
		hashcode += mSTime.hashCode() * 17;
		hashcode += mATime.hashCode() * 17;
		return hashcode;
	}

}
