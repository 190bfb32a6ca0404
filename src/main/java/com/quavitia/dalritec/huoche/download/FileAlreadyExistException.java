/*
 * Download error raised when the target file already exists; carries only a message.
 */
package com.quavitia.dalritec.huoche.download;

public class FileAlreadyExistException extends DownloadException {
	
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
