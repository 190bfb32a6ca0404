/*
 * Reads the root's "data" as an int, giving 0 when it is missing or cannot be converted.
 */
package com.quavitia.dalritec.huoche.bean.client;

public class QueryYuShouQDayResult extends BaseQueryResult {
	private int yushouqi;
	
	public QueryYuShouQDayResult(String json) {
		super(json);
		yushouqi = mJsonRootObject.optInt("data");
	}
	
	public int getYuShouQi() {
		return this.yushouqi;
	}
}
