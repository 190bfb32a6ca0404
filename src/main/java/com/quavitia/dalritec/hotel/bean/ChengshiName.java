/*
 * Mutable name-and-pinyin pair, filled through its setters; both fields are null until set.
 */
package com.quavitia.dalritec.hotel.bean;

/** A row of the city-name tables: the name and its pinyin. */
public class ChengshiName {

	private String name;
	private String pinyin;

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
}
