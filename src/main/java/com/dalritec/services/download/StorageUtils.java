/*
 * Fixes the external-storage folder where downloads go, checks that storage is mounted and creates
 * the folder when it is missing.
 */
package com.dalritec.services.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Where the download service keeps its files: a folder on external storage.
 */
public class StorageUtils {

	/**
	 * The path is read once, when the class is loaded, and does not follow later changes in
	 * storage.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavitia/download/";

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		File dir = new File(FILE_ROOT);
		// An existing folder passes. A failure to create it throws, so callers do not write into a
		// folder that is not there.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + FILE_ROOT);
	}
}
