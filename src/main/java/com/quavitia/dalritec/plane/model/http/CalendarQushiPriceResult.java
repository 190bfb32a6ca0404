/*
 * Turns the server's fare-calendar reply into two lists of QushiPrice, one from the "go" array and
 * one from the "back" array of the "data" object. The constructor builds both lists and then calls
 * resolvePriceList.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.QushiPrice;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 整理从服务器返回来的 机票日历数据.
 * 
 */
public class CalendarQushiPriceResult extends BaseResult {
	private ArrayList<QushiPrice> mGoPriceList; //单程的数据.
	private ArrayList<QushiPrice> mBackPriceList; //来回的数据.

	/**
	 * Largest and smallest prices seen in each list. They start at 0 and are updated while the
	 * lists are filled.
	 */
	private float mGoPriceMax;
	private float mGoPriceMin;
	private float mBackPriceMax;
	private float mBackPriceMin;

	public CalendarQushiPriceResult(String json) {
		super(json);

		mGoPriceList = new ArrayList<QushiPrice>();
		mBackPriceList = new ArrayList<QushiPrice>();

		resolvePriceList();
	}

	public ArrayList<QushiPrice> getGoPriceList() {
		return this.mGoPriceList;
	}

	public ArrayList<QushiPrice> getBackPriceList() {
		return this.mBackPriceList;
	}

	private void resolvePriceList() {
		if (mDataObject != null) {
			JSONArray goArray, backArray;
			goArray = mDataObject.optJSONArray("go");
			float price = 0.0f;
			if (goArray != null) {
				Calendar c = Calendar.getInstance();
				int ny = c.get(Calendar.YEAR);
				int nm = c.get(Calendar.MONTH) + 1;

				for (int i = 0; i < goArray.length(); i++) {
					JSONObject obj = goArray.optJSONObject(i);
					if (obj != null) {
						QushiPrice jipiao = new QushiPrice();
						// Missing date or price keys read as empty strings.
						jipiao.mDate = obj.optString("date", "");
						jipiao.mPrice = obj.optString("price", "");

						// Dates arrive as "MM-DD" with no year. A date that does not split into
						// exactly two parts leaves month, day and year unset but is still added.
						String[] ds = jipiao.mDate.split("-");
						if (ds.length == 2) {
							jipiao.month = Integer.parseInt(ds[0]);// month
							jipiao.day = Integer.parseInt(ds[1]);// day

							// The year is inferred from the current month. For example, in month
							// 11 the entry "12-03" gets this year, while "02-14" (month 2, which
							// is below 11) gets next year. Entries in the current month also get
							// this year.
							if (jipiao.month >= nm) {
								jipiao.year = ny;
							} else {
								jipiao.year = ny + 1;
							}
						}
						mGoPriceList.add(jipiao);

						try {
							// The price string is parsed as a float to update the max and min.
							price = Float.valueOf(jipiao.mPrice);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (mGoPriceMax < price) {
							mGoPriceMax = price;
						}
						if (mGoPriceMin > price) {
							mGoPriceMin = price;
						}
					}
				}
			}
			backArray = mDataObject.optJSONArray("back");
			if (backArray != null) {
				Calendar c = Calendar.getInstance();
				int ny = c.get(Calendar.YEAR);
				int nm = c.get(Calendar.MONTH) + 1;

				for (int i = 0; i < backArray.length(); i++) {
					JSONObject obj = backArray.optJSONObject(i);
					if (obj != null) {
						QushiPrice jipiao = new QushiPrice();
						jipiao.mDate = obj.optString("date", "");
						jipiao.mPrice = obj.optString("price", "");

						String[] ds = jipiao.mDate.split("-");
						// Same "MM-DD" handling and year inference as the go list. Here a month or
						// day that fails to parse is caught, and the entry is still added.
						if (ds.length == 2) {
							try {
								jipiao.month = Integer.parseInt(ds[0]);// month
								jipiao.day = Integer.parseInt(ds[1]);// day
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (jipiao.month >= nm) {
								jipiao.year = ny;
							} else {
								jipiao.year = ny + 1;
							}
						}
						mBackPriceList.add(jipiao);

						try {
							price = Float.valueOf(jipiao.mPrice);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (mBackPriceMax < price) {
							mBackPriceMax = price;
						}
						if (mBackPriceMin > price) {
							mBackPriceMin = price;
						}
					}
				}
			}
		}
	}
}
