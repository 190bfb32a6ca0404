/*
 * Holds the fixed download folder on external storage, plus a mounted check, folder creation and a
 * recursive delete.
 */
package com.quavitia.dalritec.huoche.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Where the download service keeps the files it downloads with a notification: external storage. */
public class StorageUtils {

	/**
	 * Computed once, when the class loads, from the external storage path; it ends with a slash.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavitia/download/";

	protected StorageUtils() {
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		File dir = new File(FILE_ROOT);
		// An existing folder counts as success; only a failed mkdirs raises the IOException.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + FILE_ROOT);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, so only folders recurse; children go first
		// because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
