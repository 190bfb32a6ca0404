/*
 * Describes one download, holding its source URL, target folder, file name, sizes and notification
 * id, and turns itself to and from a JSON string. Setting the URL derives the name and the id.
 * Setting the path or name looks in the folder for a partial file named name + ".download" and
 * takes its length as the bytes already fetched. Equality and hash cover url, path, name and id
 * only, so progress does not change how an item is found in a list.
 */
package com.dalritec.services.download;

import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadItem {

	public static final String TEMP_SUFFIX = ".download";
	
	private String url = "";
	private String path = "";
	private String name = "";
	private long totalSize;
	private long downloadSize;
	private int notifid;
	
	public DownloadItem() {}
	
	public DownloadItem(String json) {
		this();
		setJSONString(json);
	}
	
	public boolean isValid() {
		return !TextUtils.isEmpty(getUrl()) &&
				!TextUtils.isEmpty(getPath()) &&
				!TextUtils.isEmpty(getName());
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if (url == null) url = "";
		this.url = url;
		// The same URL always yields the same id; a later setNotifid replaces it.
		notifid = url.hashCode();
		try {
			// The name is the last segment of the URL's file part, so a path ending in
			// /dl/huoche.apk gives huoche.apk; a malformed URL leaves the name as it was.
			URL Url = new URL(url);
			setName(new File(Url.getFile()).getName());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		// check downloadSize from local path
		File tempFile = new File(path, name + TEMP_SUFFIX);
		if (tempFile != null && tempFile.exists())
			downloadSize = tempFile.length();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// check downloadSize from local path
		File tempFile = new File(path, name + TEMP_SUFFIX);
		if (tempFile != null && tempFile.exists())
			downloadSize = tempFile.length();
	}
	
	public String getShowName() {
		
		// The tests run in this order and the first match wins, so a name holding both plane and
		// hotel gets the plane label; an unmatched name is shown as it is.
		return getName().contains("plane") ? "酷讯机票" :
				getName().contains("huoche") ? "超级火车票" :
				getName().contains("hotel") ? "特惠酒店" :
				getName().contains("travel") ? "旅游宝典" :
				getName().contains("yiqiwan") ? "酷讯一起玩" :
				getName();
	}
	
	public int getIconResourceId() {
		// The train icon is the default, so huoche names and unmatched names share it; the tests
		// follow the same order as getShowName.
		int res = R.drawable.huoche_icon;
		if (getName().contains("plane")) {
			res = R.drawable.plane_icon;
		}
		else if (getName().contains("huoche")) {
			// default
		}
		else if (getName().contains("hotel")) {
			res = R.drawable.hotel_icon;
		}
		else if (getName().contains("travel")) {
			res = R.drawable.baodian_icon;
		}
		else if (getName().contains("yiqiwan")) {
			res = R.drawable.yiqiwan_icon;
		}
		return res;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getNotifid() {
		return notifid;
	}

	public void setNotifid(int notifid) {
		this.notifid = notifid;
	}
	
	public void setJSONString(String json) {
		// Empty or null input leaves the item untouched; missing keys read as empty strings or 0.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = (JSONObject)new JSONTokener(json).nextValue();
				if (obj != null) {
					// setUrl runs first and derives a name and id, which the stored name and
					// notifid then replace; setPath runs before setName, so the partial-file check
					// is made with the URL-derived name and again with the stored one.
					setUrl(obj.optString("url"));
					setPath(obj.optString("path"));
					setName(obj.optString("name"));
					setTotalSize(obj.optLong("totalsize"));
					setNotifid(obj.optInt("notifid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * downloadSize is not written; it is found again from the partial file when the item is read
	 * back.
	 */
	public String getJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", getUrl());
			obj.put("path", getPath());
			obj.put("name", getName());
			obj.put("totalsize", getTotalSize());
			obj.put("notifid", getNotifid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// Sizes are left out, so two items for the same file at different progress are equal.
		if (o != null && o instanceof DownloadItem) {
			DownloadItem dt = (DownloadItem) o;
			return dt.getUrl().equals(url) &&
					dt.getPath().equals(path) &&
					dt.getName().equals(name) &&
					dt.getNotifid() == notifid;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal items hash alike: 37 plus 17 times each
		// field's hash, with int overflow wrapping.
		int res = 37;
		res += url.hashCode() * 17;
		res += path.hashCode() * 17;
		res += name.hashCode() * 17;
		res += notifid * 17;
		return res;
	}

}
