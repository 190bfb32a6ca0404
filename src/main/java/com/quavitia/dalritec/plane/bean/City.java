/*
 * Holds one city row for a list: its name, pinyin, zhuanyi and zypinyin, a title flag, and a
 * one-character index key fchar that is derived from pinyin.
 */
package com.quavitia.dalritec.plane.bean;

import android.database.Cursor;

import com.quavitia.dalritec.plane.util.Tools;

public class City {

	private boolean istitle = false; // 是否是title
	private String title = "";
	/**
	 * Starts as # and has no setter; only setPinyin changes it.
	 */
	private String fchar = "#";
	private String name = "";
	private String pinyin = "";
	private String zhuanyi = "";
	private String zypinyin = "";

	/**
	 * Fills the four text fields from the current row. istitle and title are not read from the
	 * cursor and keep their values.
	 */
	public void setValuesWithCursor(Cursor cur) {
		setName(cur.getString(cur.getColumnIndex("city")));
		setPinyin(cur.getString(cur.getColumnIndex("pinyin")));
		setZhuanyi(cur.getString(cur.getColumnIndex("zhuanyi")));
		setZypinyin(cur.getString(cur.getColumnIndex("zypinyin")));
	}

	public boolean isTitle() {
		return istitle;
	}

	public void setIstitle(boolean istitle) {
		this.istitle = istitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
		// If Tools.isEmpty reports the pinyin empty, fchar keeps its previous value (# on a new
		// object). Otherwise fchar takes the first character; for example, pinyin beijing gives
		// fchar b.
		if (!Tools.isEmpty(this.pinyin)) {
			this.fchar = this.pinyin.substring(0, 1);
		}
	}

	public String getFchar() {
		return fchar;
	}

	public String getZhuanyi() {
		return zhuanyi;
	}

	public void setZhuanyi(String zhuanyi) {
		this.zhuanyi = zhuanyi;
	}

	public String getZypinyin() {
		return zypinyin;
	}

	public void setZypinyin(String zypinyin) {
		this.zypinyin = zypinyin;

	}
}
