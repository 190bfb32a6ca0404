/*
 * Callbacks that DownloadTask makes on the main thread as a download starts, progresses, ends or
 * fails. Each passes the task so its DownloadItem can be read.
 */
package com.quavitia.dalritec.hotel.download;

import java.io.Serializable;

/** What DownloadService hears from a DownloadTask. */
public interface DownloadTaskListener extends Serializable {

	void preDownload(DownloadTask task);

	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);

	void errorDownload(DownloadTask task, Throwable error);

	void deleteNotification(DownloadTask task);

	void pauseDownload(DownloadTask task);

	void continueDownload(DownloadTask task);
}
