/*
 * Holds one phone entry, and setJSONObject fills its four public fields from a JSON object,
 * leaving them unchanged when the object is null.
 */
package com.quavitia.dalritec.plane.bean;

import org.json.JSONObject;

public class Phone {
	public String mName;
	public String mArea;
	public String mNumber;
	public String mSub;
	
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			mName = obj.optString("name");
			mArea = obj.optString("area");
			mNumber = obj.optString("phone");
			mSub = obj.optString("sub");
		}
	}
	
}
