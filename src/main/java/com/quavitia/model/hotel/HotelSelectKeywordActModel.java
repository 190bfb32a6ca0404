/*
 * Loads a city's landmarks and reports the user's pick. httpLandmarks sends a GET for a city and
 * cancels any landmarks query still running. onQueryCompleled parses the reply's three arrays into
 * District, Brand and Traffic objects, stores them, and hands the same lists to the brother model.
 * select broadcasts a keyword or landmark under getSelectedBroadcast's action, which is the only
 * thing the list subclass changes.
 */
package com.quavitia.model.hotel;

import android.content.Intent;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The search form's keyword picker model: the landmarks of a city (districts, brands, airports and
 * stations) from the server, handed on to its brother (the list's keyword picker model) so that
 * both show the same city's landmarks, and the pick, broadcast to the search form's model.
 */
public class HotelSelectKeywordActModel extends KxActModel {
	public static final String HttpLandmarks_QueryAction = "HotelSelectKeywordActModel.HttpLandmarks_QueryAction";
	public static final String SelectedKeywordBroadcast = "HotelSelectKeywordActModel.SelectedKeywordBroadcast";
	public static final String KeywordExtra = "HotelSelectKeywordActModel.Keyword";
	public static final String LandmarkExtra = "HotelSelectKeywordActModel.Landmark";

	/** One landmark; cls names its kind (District, Brand or Traffic). */
	public static class Landmark implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id = "";
		public String title = "";
		/**
		 * Set to the runtime class name, so a subclass instance records its kind; read never
		 * changes it.
		 */
		public String cls;
		public double lat;
		public double lng;

		public Landmark() {
			cls = getClass().getName();
		}

		/**
		 * Missing keys give an empty id or title and 0 coordinates.
		 */
		void read(JSONObject o) {
			id = o.optString("id");
			title = o.optString("title");
			lat = o.optDouble("lat", 0);
			lng = o.optDouble("lng", 0);
		}
	}

	/** A district or business area. */
	public static class District extends Landmark {
		private static final long serialVersionUID = 1L;
	}

	/** A hotel brand (chain). */
	public static class Brand extends Landmark {
		private static final long serialVersionUID = 1L;
	}

	/** An airport or railway station. */
	public static class Traffic extends Landmark {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Receives the very same list objects in setLandmarks, so the two models share them and do not
	 * hold copies.
	 */
	private HotelSelectKeywordActModel brother;
	private String city = "";
	private ArrayList<District> districts = new ArrayList<District>();
	private ArrayList<Brand> brands = new ArrayList<Brand>();
	private ArrayList<Traffic> traffics = new ArrayList<Traffic>();

	public HotelSelectKeywordActModel(KxApplication app) {
		super(app);
	}

	public void setBrother(HotelSelectKeywordActModel brother) {
		this.brother = brother;
	}

	public String getCity() {
		return city;
	}

	public ArrayList<District> getDistricts() {
		return districts;
	}

	public ArrayList<Brand> getBrands() {
		return brands;
	}

	public ArrayList<Traffic> getTraffics() {
		return traffics;
	}

	/** The action the pick is broadcast under. */
	protected String getSelectedBroadcast() {
		return SelectedKeywordBroadcast;
	}

	public void httpLandmarks(String city) {
		// A null or empty city sends no request and leaves the current lists unchanged.
		if (city == null || city.length() == 0)
			return;
		if (isQuerying(HttpLandmarks_QueryAction))
			cancelQuery(HttpLandmarks_QueryAction);
		GetMethod get = new GetMethod();
		get.setAction(HttpLandmarks_QueryAction);
		get.setUrl(getFullUrl("getHotelLandmarks"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAPPNAME());
		params.put("deviceid", getDEVICEID());
		params.put("city", city);
		get.setParams(params);
		startQuery(get);
	}

	/**
	 * Package-private so the model that ran the query can push results into its brother; the city
	 * stored here comes from the reply, not from the request.
	 */
	void setLandmarks(String city, ArrayList<District> d, ArrayList<Brand> b, ArrayList<Traffic> t) {
		this.city = city;
		districts = d;
		brands = b;
		traffics = t;
		notifyDataSetChanged();
	}

	/**
	 * A missing key gives an empty list. newInstance needs the nested classes' implicit
	 * no-argument constructors, and an element that is not an object throws, which aborts the
	 * whole update in the caller.
	 */
	private static <T extends Landmark> ArrayList<T> read(JSONObject data, String key, Class<T> cls) throws Exception {
		ArrayList<T> l = new ArrayList<T>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			T item = cls.newInstance();
			item.read(a.getJSONObject(i));
			l.add(item);
		}
		return l;
	}

	@Override
	protected void onQueryCompleled(QueryResult result) {
		super.onQueryCompleled(result);
		// Other queries and replies whose code is not "10000" leave the lists as they were.
		if (!HttpLandmarks_QueryAction.equals(result.getQuery().getAction()) || !"10000".equals(result.getApiCode()))
			return;
		Object data = result.getObjectWithJsonKey("data");
		if (data instanceof JSONObject) {
			try {
				JSONObject o = (JSONObject) data;
				String c = o.optString("city");
				ArrayList<District> d = read(o, "districts", District.class);
				ArrayList<Brand> b = read(o, "brands", Brand.class);
				ArrayList<Traffic> t = read(o, "traffics", Traffic.class);
				setLandmarks(c, d, b, t);
				// The brother gets the same city and lists, so both pickers show one city's
				// landmarks.
				if (brother != null)
					brother.setLandmarks(c, d, b, t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Picks a typed keyword (landmark null) or a landmark (keyword ""). */
	public void select(String keyword, Landmark landmark) {
		Intent i = new Intent(getSelectedBroadcast());
		// A landmark pick always sends an empty keyword. For example, select("x", brand) sends ""
		// plus the brand, and a null keyword is also sent as "".
		i.putExtra(KeywordExtra, landmark != null || keyword == null ? "" : keyword);
		if (landmark != null)
			i.putExtra(LandmarkExtra, landmark);
		app.sendBroadcast(i);
	}
}
