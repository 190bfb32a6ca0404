/*
 * Callbacks through which a DownloadTask reports its lifecycle: start, progress, finish, error,
 * notification removal, pause and resume. In the service shown, finishDownload and
 * deleteNotification both free a running slot, but only finishDownload also pulls the next pending
 * item.
 */
package com.quavitia.dalritec.huoche.download;

import java.io.Serializable;

public interface DownloadTaskListener extends Serializable {

	/**
	 * 开始下载前回调
	 * 
	 * @param task
	 */
	void preDownload(DownloadTask task);

	/**
	 * 通知下载进度
	 * 
	 * @param task
	 */
	void updateProcess(DownloadTask task);

	/**
	 * 下载完成的回调
	 * 
	 * @param task
	 */
	void finishDownload(DownloadTask task);

	/**
	 * 下载出错的回调
	 * 
	 * @param task
	 * @param reslut
	 *            判断下载的错误属于哪一种类型
	 */
	void errorDownload(DownloadTask task, Throwable reslut);

	/**
	 * 删除通知
	 * @param task
	 */
	void deleteNotification(DownloadTask task);
	/**
	 * 暂停下载
	 * @param task
	 */
	void pauseDownload(DownloadTask task);
	/**
	 * 继续下载
	 * @param task
	 */
	void continueDownload(DownloadTask task);


}
