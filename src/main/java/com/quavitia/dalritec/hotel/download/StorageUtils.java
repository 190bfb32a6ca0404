/*
 * Adds no members of its own, and its private constructor means it is never instantiated.
 */
package com.quavitia.dalritec.hotel.download;

/**
 * The download folder of the hotel download service: the same external-storage folder, and the
 * same members, as the train download service's.
 */
public class StorageUtils extends com.quavitia.dalritec.huoche.download.StorageUtils {

	private StorageUtils() {
	}
}
