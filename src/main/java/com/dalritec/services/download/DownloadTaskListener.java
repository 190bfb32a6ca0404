/*
 * DownloadTask calls preDownload first, then updateProcess whenever the whole percent changes, and
 * finally either finishDownload or errorDownload followed by deleteNotification.
 */
package com.dalritec.services.download;

/**
 * Callbacks of a DownloadTask, made on the main thread.
 */
public interface DownloadTaskListener {

	void preDownload(DownloadTask task);

	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);

	void errorDownload(DownloadTask task, Throwable error);

	void deleteNotification(DownloadTask task);
}
