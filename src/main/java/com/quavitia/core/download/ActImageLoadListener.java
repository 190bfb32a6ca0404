/*
 * One callback, given the flag of an image load once it is done.
 */
package com.quavitia.core.download;

/** What an activity hears of its model's image loads. */
public interface ActImageLoadListener {
	void onLoadImageCompleled(String _flag);
}
