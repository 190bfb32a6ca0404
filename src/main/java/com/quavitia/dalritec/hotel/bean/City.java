/*
 * City record. The no-argument constructor leaves every string null and hot false. The
 * three-argument one sets the name, initials and hot but leaves pinyin null until setPinyin.
 */
package com.quavitia.dalritec.hotel.bean;

/** A hotel city: name, pinyin and initials ("北京_beijing_bj"). */
public class City {

	private String name;
	private String pinyin;
	private String shortCut;
	/**
	 * hot has no setter, so only the constructor can make a city hot.
	 */
	private boolean hot;

	public City() {
	}

	public City(String name, String shortCut, boolean hot) {
		this.name = name;
		this.shortCut = shortCut;
		this.hot = hot;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShortCut() {
		return shortCut;
	}

	public void setShortCut(String shortCut) {
		this.shortCut = shortCut;
	}

	public boolean isHot() {
		return hot;
	}
}
