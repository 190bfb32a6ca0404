/*
 * Parses exactly as QueryZhanzhanResult does, differing only by its own debug tag.
 */
package com.quavitia.dalritec.huoche.bean.client;

public class QueryChezhanResult extends QueryZhanzhanResult {

	protected static final String DEBUG_TAG = "QueryChezhanResult";
	
	public QueryChezhanResult(String json) {
		super(json);
	}

}
