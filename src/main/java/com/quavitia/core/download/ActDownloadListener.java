/*
 * Callbacks for the start and the end of one download, each given the bean it concerns.
 */
package com.quavitia.core.download;

/** What an activity hears of its model's downloads. */
public interface ActDownloadListener {
	void onDownloadStart(KxDownloadBean _bean);

	void onDownloadCompleled(KxDownloadBean _bean);
}
