/*
 * Reads update details from the version object nested in mDataObject. needUpdate is true only when
 * force equals 1; any other number or a missing key gives false. When mDataObject or version is
 * missing, needUpdate is false and all four strings stay null, so callers should check
 * isNeedUpdate before reading them.
 */
package com.quavitia.dalritec.plane.model.http;

import org.json.JSONObject;

/**
 * 升级结果
 *
 */
public class ForceUpdateResult extends BaseResult {

	private boolean needUpdate;
    private String newVersionName;
    private String newVersionTitle;
	private String newVersionLog;
    private String downloadUrl;

	public ForceUpdateResult(String result) {
		super(result);
		if (mDataObject != null) {
			JSONObject ver = mDataObject.optJSONObject("version");
			if (ver != null) {
				needUpdate = ver.optInt("force") == 1;
                newVersionName = ver.optString("new_version_name");
                newVersionTitle = ver.optString("new_version_title");
				newVersionLog = ver.optString("new_version_log");
				downloadUrl = ver.optString("download_url");
			}
		}
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getNewVersionTitle() {
        return newVersionTitle;
    }

	public String getNewVersionLog() {
		return newVersionLog;
	}

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
