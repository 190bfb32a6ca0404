/*
 * Checks a city-database update response and downloads the "citys" URL when its "v" exceeds the
 * local version and an Activity has been set. The listener then clears the database directory and
 * copies the downloaded file in. activity is static and must be assigned before construction, or
 * no download starts.
 */
package com.quavitia.dalritec.huoche.bean.client;

import android.app.Activity;
import android.util.Log;

import com.quavitia.dalritec.huoche.download.DownLoadTools;
import com.quavitia.dalritec.huoche.download.DownloadService;
import com.quavitia.dalritec.huoche.download.DownloadTask;
import com.quavitia.dalritec.huoche.download.DownloadTaskListener;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class QueryCityUpdateResult extends BaseQueryResult {

	/**
	 * Shared by every instance; when it is null the constructor parses the response but never
	 * downloads.
	 */
	public static Activity activity = null;

	private int version = 0;

	public QueryCityUpdateResult(String json) {
		super(json);

		// download the city database when the server reports a newer version
		if (!(SclTools.isEmpty(mApiCode)) && mApiCode.equals("10000")) {
			// mJsonRootObject is non-null here, because the base class sets a non-empty api code
			// only from an object root.
			version = mJsonRootObject.optInt("v");
			JSONObject dataObj = (JSONObject) mJsonRootObject.opt("data");
			if (dataObj != null) {
				String mDownUrlString = dataObj.optString("citys");
				if (Tools.DEBUG) {
					Log.i("test", "data");
				}
				if (activity != null) {
					// Strict comparison: with v 5 and a local version of 5 nothing is downloaded,
					// while 6 starts the download.
					if (version > Tools.getCityDBVersion()) {
						// Field initialisers run before this constructor body, so downLoadListener
						// is already set when it is registered through DownloadService's static
						// setter.
						DownloadService.setDownloadTaskListener(downLoadListener);
						DownLoadTools.downLoad(activity, mDownUrlString);
						if (Tools.DEBUG) {
							Log.i("test", "start down");
						}
					} else {
						if (Tools.DEBUG) {
							Log.i("test", "已经是最新版本 ！");
						}
					}
				}
			}
		}
	}

	private DownloadTaskListener downLoadListener = new DownloadTaskListener() {

		private static final long serialVersionUID = 1L;

		@Override
		public void updateProcess(DownloadTask task) {

			if (Tools.DEBUG) {
				// The percentage uses long arithmetic: 512 of 2048 bytes logs 25%.
				Log.i("test", "下载百分比 = " + (task.getDownloadSize() * 100L / task.getTotalSize()) + "%");
			}
		}

		@Override
		public void finishDownload(DownloadTask task) {
			if (DownloadService.ME != null) {
				DownloadService.ME.removeDownloadTask(task);
			}

			// Every file in the database directory is deleted first; then the downloaded file is
			// copied in as DB_NAME_NEW and the downloaded copy is removed.
			String path = HuoCheDatabaseModel.DB_MULU;

			String name = HuoCheDatabaseModel.DB_NAME_NEW;
			File file = new File(path, name);

			File files = new File(path);
			File[] fs = files.listFiles();
			for (int i = 0; i < fs.length; i++) {
				fs[i].delete();
				if (Tools.DEBUG) {
					Log.i("test", "db name = " + fs[i].getName());
				}
			}
			Tools.copy(task.getFile().getAbsolutePath(), file.getAbsolutePath());
			task.getFile().delete();
			if (Tools.DEBUG) {
				Log.i("test", "task.getFile()=" + task.getFile().getAbsolutePath());

				// In debug builds only, an empty file named after the new version, such as
				// "6.txt", is created beside the database.
				File file1 = new File(path, version + ".txt");
				try {
					file1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			if (DownloadService.ME != null) {
				DownloadService.ME.removeDownloadTask(task);
			}
			if (Tools.DEBUG) {
				Log.i("test", "error = " + error);
			}
			if (Tools.DEBUG) {
				Log.i("test", " 下载错误error");
			}
		}

		@Override
		public void preDownload(DownloadTask task) {
			if (Tools.DEBUG) {
				Log.i("test", "城市列表下载开始");
			}
		}

		@Override
		public void deleteNotification(DownloadTask task) {
			if (DownloadService.ME != null) {
				DownloadService.ME.removeDownloadTask(task);
			}

		}

		@Override
		public void pauseDownload(DownloadTask task) {

		}

		@Override
		public void continueDownload(DownloadTask task) {

		}
	};

}
