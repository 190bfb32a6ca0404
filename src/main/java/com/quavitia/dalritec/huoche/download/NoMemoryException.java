/*
 * DownloadException subtype that adds nothing beyond the message it is given.
 */
package com.quavitia.dalritec.huoche.download;

public class NoMemoryException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
