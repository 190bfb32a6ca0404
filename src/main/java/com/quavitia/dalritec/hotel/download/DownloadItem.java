/*
 * Holds one download's URL, target directory, file name, notification id and byte counts, and
 * turns them to and from a JSON string. Setting the URL derives the file name and a default
 * notification id. Setting the path or name looks for an existing partial file and takes its
 * length as the downloaded size. Display name and icon are both picked by keywords in the file
 * name.
 */
package com.quavitia.dalritec.hotel.download;

import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadItem {
	/**
	 * Fields start as empty strings rather than null, so equals and hashCode can call methods on
	 * them unless a setter is given null.
	 */
	private String url = "";
	private String path = "";
	private String name = "";
	/**
	 * Defaults to the URL's hash in setUrl; setNotifid or restored JSON can replace it.
	 */
	private int notifid;
	private long totalSize;
	private long downloadSize;
	/**
	 * A partial download lives at path/name plus this suffix, for example "app.apk.download".
	 */
	public static final String TEMP_SUFFIX = ".download";

	public DownloadItem() {
	}

	/**
	 * Empty or unparsable JSON leaves every field at its default, so isValid returns false.
	 */
	public DownloadItem(String jsonItem) {
		this();
		setJSONString(jsonItem);
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(getUrl()) && !TextUtils.isEmpty(getPath())
				&& !TextUtils.isEmpty(getName());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		notifid = this.url.hashCode();
		try {
			URL Url = new URL(url);
			// getFile returns the URL path plus any query, and File.getName keeps its last
			// segment, so "/dir/app-huoche.apk" becomes "app-huoche.apk". If the URL is malformed,
			// url and notifid are still set but name stays unchanged.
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
		// When no temp file exists, downloadSize keeps its earlier value instead of resetting to
		// zero.
		File tempFile = new File(path, name + TEMP_SUFFIX);
		if (tempFile != null && tempFile.exists())
			downloadSize = tempFile.length();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// When called from setUrl, path may still be empty, so the temp file is resolved relative
		// to the working directory.
		File tempFile = new File(path, name + TEMP_SUFFIX);
		if (tempFile != null && tempFile.exists())
			downloadSize = tempFile.length();
	}

	public String getShowName() {
		// The first keyword that matches wins, in the order plane, huoche, hotel, travel, yiqiwan.
		// A name matching none is shown as is.
		return getName().contains("plane") ? "悦行机票" : (getName().contains(
				"huoche") ? "超级火车票" : (getName().contains("hotel") ? "悦行酒店"
				: (getName().contains("travel") ? "旅游宝典" : (getName().contains(
						"yiqiwan") ? "悦行一起玩" : getName()))));
	}

	public int getIconResourceId() {
		// Uses the same keyword order as getShowName, so a name's label and icon always refer to
		// the same product.
		return getName().contains("plane") ? R.drawable.hotel_plane_icon
				: (getName().contains("huoche") ? R.drawable.hotel_huoche_icon
						: (getName().contains("hotel") ? R.drawable.hotel_icon
								: (getName().contains("travel") ? R.drawable.hotel_baodian_icon
										: (getName().contains("yiqiwan") ? R.drawable.hotel_yiqiwan_icon
												: R.drawable.hotel_ic_launcher_download))));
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

	/**
	 * setUrl runs first and derives a name and notifid, then the stored name and notifid overwrite
	 * them. A missing key yields "" or 0 through the opt methods. downloadSize is not stored;
	 * setPath and setName recompute it from the temp file.
	 */
	public void setJSONString(String jsonItem) {
		if (!TextUtils.isEmpty(jsonItem)) {
			try {
				JSONObject obj = (JSONObject) new JSONTokener(jsonItem)
						.nextValue();
				if (obj != null) {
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
		boolean res = false;
		if (o != null && o instanceof DownloadItem) {
			DownloadItem dt = (DownloadItem) o;
			// totalSize and downloadSize are left out, so the same file at different progress
			// still counts as equal.
			res = dt.getUrl().equals(url) && dt.getPath().equals(path)
					&& dt.getName().equals(name)
					&& dt.getNotifid() == notifid;
		}
		return res;
	}

	@Override
	public int hashCode() {
		// Combines exactly the fields equals compares, so equal items always hash alike.
		int res = 37;
		res += url.hashCode() * 17;
		res += path.hashCode() * 17;
		res += name.hashCode() * 17;
		res += notifid * 17;
		return res;
	}
}
