/*
 * Reads a total count from the root key maxLength and a list of discount flights from the data
 * array inside mDataObject. Each FlightDiscount gets the single queryid of the whole response,
 * which is read once before the loop.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.FlightDiscount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价航班列表
 */
public class FlightDiscountListResult extends BaseResult {

	private int mAllCount;
	private ArrayList<FlightDiscount> flightDiscounts=new ArrayList<>();

	public FlightDiscountListResult(String result) {
		super(result);
		resolveAllCount();
		resolveFlightDiscounts();
	}

	public int getAllCount() {
		return mAllCount;
	}
	public ArrayList<FlightDiscount> getFlightDiscounts() {
		return flightDiscounts;
	}

	private void resolveAllCount() {
		if (mJsonRootObject != null) {
			// Defaults to 0 when maxLength is missing; this total is separate from the number of
			// items parsed.
			mAllCount = mJsonRootObject.optInt("maxLength", 0);
		}
	}

	private void resolveFlightDiscounts() {
		if (mDataObject != null) {
			String queryid=mDataObject.optString("queryid");
			JSONArray data=mDataObject.optJSONArray("data");
			if(data==null){
				return;
			}
			for(int i=0;i<data.length();i++){
				JSONObject obj=data.optJSONObject(i);
				if(obj!=null){
					FlightDiscount tejia=new FlightDiscount();
					tejia.mQueryid=queryid;
					// The server date is in seconds and is multiplied by 1000 to give
					// milliseconds, for example 1500000000 becomes 1500000000000. A missing date
					// gives 0.
					tejia.mDate=obj.optLong("date")*1000L;
					tejia.mCo=obj.optString("co_short");
					tejia.mImage=obj.optString("image");
					tejia.mPrice=obj.optString("price");
					tejia.mDis=obj.optString("dis");
					tejia.mFn=obj.optString("fn");
					flightDiscounts.add(tejia);
				}
			}
		}
	}
}
