/*
 * Exposes a small file-backed cache: create builds it on a directory, edit opens a named entry for
 * buffered writing, and source opens one for buffered reading. Every call passes straight to the
 * DiskCacheImpl held in mCache. An Editor must commit before close for buffered bytes to reach the
 * file. A Source must read values in the same order and forms they were written.
 */
package com.meituan.android.diskcache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * DiskCache
 *
 * Synchronize disk read/write
 *
 */
public class DiskCache{

	private DiskCacheImpl mCache;

	/**
	 *
	 * Create DiskCache, if not exist directory, will create new directory
	 *
	 * @param directory the cache directory
	 * @param maxSize the cache max size
	 */
	public static DiskCache create(String directory, long maxSize){
		return new DiskCache(directory, maxSize);
	}

	DiskCache(String directory, long maxSize){
		mCache = new DiskCacheImpl(directory, maxSize);
	}

	/**
	 * edit a new entry, start a file writing
	 * @param name file name
	 * @return if file can't be opened for writing, return null
	 */
	public Editor edit(String name){
		// Opening an existing name truncates that file, and any failure to open yields null.
		return mCache.edit(name);
	}

	/**
	 * get exist Source by file name
	 * @param name file name
	 * @return if file not existed, return null
	 */
	public Source source(String name){
		// A missing or unopenable file yields null, so null means the entry is absent.
		return mCache.source(name);
	}

	/**
	 * Writer, Sink
	 */
	public interface Editor {

		/**
		 * The raw file stream; bytes written here skip the editor's buffer and land ahead of
		 * anything still buffered.
		 */
		OutputStream outputStream();
		/**
		 * write bytes
		 */
		void writeBytes(byte[] bytes) throws IOException;

		/**
		 * write bytes
		 */
		void writeBytes(byte[] bytes, int offset, int byteCount) throws IOException;

		/**
		 * write int
		 */
		void writeInt(int value) throws IOException;

		/**
		 * write long
		 */
		void writeLong(long value) throws IOException;

		/**
		 * write String
		 */
		void writeString(String string) throws IOException;

		/**
		 * write a line end says "\n"
		 */
		void writeUtf8LineStrict() throws IOException;

		/**
		 * commit writing
		 */
		void commit() throws IOException;

		/**
		 * close file
		 */
		void close() throws IOException;

		/**
		 * if writing has failed, clear file
		 */
		void clean() throws IOException;

	}

	/**
	 * Reader, Source
	 */
	public interface Source {

		/**
		 * The raw file stream; bytes read here skip the source's buffer, so mixing it with the
		 * typed reads can skip or reorder data.
		 */
		InputStream inputStream();
		/**
		 * read raw data
		 */
		int readBytes(byte[] sink) throws IOException;

		/**
		 * read raw data
		 */
		int readBytes(byte[] sink, int offset, int byteCount) throws IOException;

		/**
		 * read long
		 */
		long readLong() throws IOException;

		/**
		 * read int
		 */
		int readInt() throws IOException;

		/**
		 * read a line end says "\n"
		 */
		String readUtf8LineStrict() throws IOException;

		/**
		 * close file
		 */
		void close() throws IOException;
	}

}
