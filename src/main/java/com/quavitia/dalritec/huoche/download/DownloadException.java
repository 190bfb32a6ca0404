/*
 * A checked exception that carries only a message, for download steps that cannot continue.
 */
package com.quavitia.dalritec.huoche.download;

/** A download that cannot go on (bad answer from the server, a file that cannot be written). */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}
