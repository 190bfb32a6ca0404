/*
 * Holds one download's source URL, target directory, file name, sizes and notification id, and
 * converts it to and from JSON. setUrl derives the name and notifid, while setPath and setName
 * read the length of an existing partial file, so the order of setter calls decides which values
 * remain. Equality and hashing use url, path, name and notifid together.
 */
package com.quavitia.dalritec.huoche.download;

import android.text.TextUtils;

import com.quavitia.dalritec.huoche.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadItem {

    public final static String TEMP_SUFFIX = ".download";

    private String url;
    private String path;
    private String name;
    private long totalSize;
    private long downloadSize;

    /**
     * Defaults to the URL's hashCode in setUrl; setNotifid or JSON loading can replace it.
     */
    private int notifid;

    public DownloadItem() {
        this.url = "";
        this.path = "";
        this.name = "";
    }

    public DownloadItem(String json) {
        this();

        this.setJSONString(json);

    }

    /**
     * The service discards a dequeued item that fails this check instead of starting it.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.getUrl())
                && !TextUtils.isEmpty(this.getPath())
                && !TextUtils.isEmpty(this.getName());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.notifid = this.url.hashCode();

        try {
            URL Url = new URL(url);

            this.setName(new File(Url.getFile()).getName());

        } catch (MalformedURLException e) {
            // On a malformed URL the url and notifid are still stored and the name stays
            // unchanged.
            e.printStackTrace();
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Measures name + TEMP_SUFFIX under the new path; downloadSize changes only when that file
        // exists, otherwise the earlier value stays.
        File tempFile = new File(path, name + TEMP_SUFFIX);
        if (tempFile != null && tempFile.exists()) {
            downloadSize = tempFile.length();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        File tempFile = new File(path, name + TEMP_SUFFIX);
        if(tempFile != null && tempFile.exists()) {
            this.downloadSize = tempFile.length();
        }
    }

    public String getShowName(){
        // Tested in order, so a name holding both plane and huoche gets the plane label; unmatched
        // names are shown unchanged.
        return getName().contains("plane")?"酷讯机票":getName().contains("huoche")?"超级火车票"
                :getName().contains("hotel")?"特惠酒店":getName().contains("travel")?"旅游宝典"
                :getName().contains("yiqiwan")?"酷讯一起玩" : getName();
    }

    public int getIconResourceId(){
        return getName().contains("plane")?R.drawable.huoche_icon_plane
                : getName().contains("huoche")?R.drawable.huoche_icon_huoche
                : getName().contains("hotel")?R.drawable.huoche_icon_hotel
                : getName().contains("travel")?R.drawable.huoche_icon_travel
                : getName().contains("yiqiwan")?R.drawable.huoche_icon_yiqiwan : R.drawable.huoche_ic_launcher_download;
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
        return this.notifid;
    }

    public void setNotifid(int notifid) {
        this.notifid = notifid;
    }

    public void setJSONString(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONTokener jsonTokener = new JSONTokener(json);
                JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                if(jsonObject != null) {
                    // The later name and notifid lines overwrite what setUrl derived: a missing
                    // name key gives an empty name, which fails isValid, and a missing notifid
                    // gives 0. downloadSize is not stored and comes back only from the partial
                    // file.
                    this.setUrl(jsonObject.optString("url"));
                    this.setPath(jsonObject.optString("path"));
                    this.setName(jsonObject.optString("name"));
                    this.setTotalSize(jsonObject.optLong("totalsize"));
                    this.setNotifid(jsonObject.optInt("notifid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", this.getUrl());
            jsonObject.put("path", this.getPath());
            jsonObject.put("name", this.getName());
            jsonObject.put("totalsize", this.getTotalSize());
            jsonObject.put("notifid", this.getNotifid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DownloadItem) {
            DownloadItem dt = (DownloadItem) o;
            // Sizes are ignored, so the service's contains check treats items with the same URL,
            // path, name and id as one.
            return  dt.getUrl().equals(this.url)
                    && dt.getPath().equals(this.path)
                    && dt.getName().equals(this.name)
                    && dt.getNotifid() == this.notifid;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int res = 37;
        res += this.url.hashCode() * 17;
        res += this.path.hashCode() * 17;
        res += this.name.hashCode() * 17;
        res += this.notifid * 17;

        return res;
    }
}
