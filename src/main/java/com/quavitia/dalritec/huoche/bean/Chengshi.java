/*
 * Plain holder for a city name string, its pinyin and an integer quan, each with a getter and
 * setter that read or assign the field directly.
 */
package com.quavitia.dalritec.huoche.bean;

public class Chengshi {

	public String chenghsi;
	public String pinyin;
	public int quan;

	public String getChenghsi() {
		return chenghsi;
	}

	public void setChenghsi(String chenghsi) {
		this.chenghsi = chenghsi;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getQuan() {
		return quan;
	}

	public void setQuan(int quan) {
		this.quan = quan;
	}
	
}
