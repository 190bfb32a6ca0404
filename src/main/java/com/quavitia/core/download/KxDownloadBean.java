/*
 * One download request: source url, target path and name, a flag that tells requests apart,
 * progress display options and a freshness timeout.
 */
package com.quavitia.core.download;

/** What a caller asks KxDownloadService to fetch: url into path/name, tagged by its flag. */
public interface KxDownloadBean {
	String url();

	String path();

	String name();

	String downloadFlag();

	boolean showDownloadProgress();

	String showDownloadTitle();

	boolean checkFileExists();

	/** How long (ms) a file already there stays fresh; 0 keeps it for ever. */
	long timeout();
}
