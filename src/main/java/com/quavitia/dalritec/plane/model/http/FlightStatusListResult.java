/*
 * Parses flight status entries and a maxLength total from the response, and can append the entries
 * of another result. Each entry copies flat string and boolean fields from its JSON object, then
 * gathers nested messages from message.list. The total comes from the root object and merging does
 * not change it.
 */
package com.quavitia.dalritec.plane.model.http;

import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 飞机航班动态
 */
public class FlightStatusListResult extends BaseResult {

	private int allCount;

	private ArrayList<FlightStatus> flightStatuses=new ArrayList<>();

	public FlightStatusListResult(String result) {
		super(result);
		resolveAllCount();
		resolveHangbanStatuss();
	}

	public int getAllCount() {
		return allCount;
	}

	public ArrayList<FlightStatus> getHangbanStatuses() {
		return flightStatuses;
	}

	/**
	 * Appends every entry of the other result with no duplicate check, unlike the flight list
	 * merge, and leaves allCount unchanged. The same FlightStatus instances end up in both lists.
	 */
	public void addAllFromResult(FlightStatusListResult result) {
		if (result != null) {
			flightStatuses.addAll(result.getHangbanStatuses());
		}
	}

	private void resolveAllCount() {
		if (mJsonRootObject != null) {
			allCount = mJsonRootObject.optInt("maxLength", 0);
		}
	}

	private void resolveHangbanStatuss() {
		// Clearing first means the list holds only this response's entries even if the method runs
		// more than once.
		flightStatuses.clear();
		// Both the root object and the data array must be present; otherwise the list stays empty.
		if (mJsonRootObject != null && mDataArrayList != null) {
			for (int i = 0; i < mDataArrayList.length(); i++) {
				JSONObject obj = mDataArrayList.optJSONObject(i);
				if (obj != null) {
					FlightStatus hs = new FlightStatus();
					hs.mSid = obj.optString("sid");
					hs.mFn = obj.optString("flight");
					hs.mState = obj.optString("state");
					hs.mStartairport = obj.optString("startairport");
					hs.mArriveairport = obj.optString("arriveairport");
					hs.mPlanstarttime = obj.optString("palnstarttime");
					hs.mPlanarrivetime = obj.optString("planarrivetime");
					hs.mForecaststarttime = obj.optString("forecaststarttime");
					hs.mForecastarrivetime = obj.optString("forecastarrivetime");
					hs.mRealstarttime = obj.optString("realstarttime");
					hs.mRealarrivetime = obj.optString("realarrivetime");
					hs.mDate = obj.optString("date");
					hs.mDepart = obj.optString("depart");
					hs.mArrive = obj.optString("arrive");
					hs.mCoFull = obj.optString("airline");
                    hs.mCoShort = obj.optString("airline");
                    hs.mImage = obj.optString("image");
					// optBoolean yields false for a missing key, so an entry without canfollow,
					// followed or enable is treated as false.
					hs.mCanFollow = obj.optBoolean("canfollow");
					hs.mFollowed = obj.optBoolean("followed");
					hs.mEnable = obj.optBoolean("enable");
					// Messages are optional. A missing message object or list adds nothing to
					// hs.messages, and list elements that are not objects are skipped.
					JSONObject msgObj = obj.optJSONObject("message");
					if(msgObj!=null){
						JSONArray msgListArray = msgObj.optJSONArray("list");
						if(msgListArray!=null){
							for (int j = 0; j < msgListArray.length(); j++) {
                                JSONObject mcObj = msgListArray.optJSONObject(j);
                                if(mcObj!=null){
                                    FlightStatus.Message message=new FlightStatus.Message();
                                    message.content=mcObj.optString("content");
                                    message.date=mcObj.optString("date");
                                    message.time=mcObj.optString("time");
                                    hs.messages.add(message);
                                }
                            }
						}
					}
					flightStatuses.add(hs);
				}
			}
		}
	}
}
