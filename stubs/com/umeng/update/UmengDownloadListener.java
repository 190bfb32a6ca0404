// Stand-in for the Umeng update SDK: told when an update download ends.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
