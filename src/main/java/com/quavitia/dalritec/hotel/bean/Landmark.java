/*
 * Group record holding a name and a list of places. The list is null until setAreaList is called,
 * so it must be checked before iterating.
 */
package com.quavitia.dalritec.hotel.bean;

import java.util.List;

/** A named group of places (a subway line, a traffic hub) with its stops. */
public class Landmark {

	private String name;
	private List<AreaPosInfo> areaList;
	/** Order of subway lines (QueryBrandsByCityResult.getSubwayAreaList). */
	public int sort;

	public Landmark() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AreaPosInfo> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<AreaPosInfo> areaList) {
		this.areaList = areaList;
	}
}
