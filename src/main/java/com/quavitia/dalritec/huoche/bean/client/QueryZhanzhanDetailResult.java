/*
 * Holds two string lists, one for train types and one for seat types, alongside the base query
 * result. The constructor only passes the JSON up and creates both lists empty, and the getters
 * return those same list instances.
 */
package com.quavitia.dalritec.huoche.bean.client;

import java.util.ArrayList;
import java.util.List;

public class QueryZhanzhanDetailResult extends BaseQueryResult {

	private List<String> mChetypes;
	private List<String> mSeatypes;

	public QueryZhanzhanDetailResult(String json){
		super(json);
		this.mChetypes = new ArrayList<String>();
		this.mSeatypes = new ArrayList<String>();
	}

	public List<String> getChetypes() {
		return mChetypes;
	}

	public List<String> getSeatypes() {
		return mSeatypes;
	}

}
