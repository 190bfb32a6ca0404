/*
 * Fills BaseConfig.uuid when it is empty, first from the UUID library's local cache and then from
 * its getUUID call. The class lock makes a second caller wait, and that caller skips the work if a
 * uuid is already set.
 */
package com.quavitia.base;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.uuid.CustomParamsProvider;
import com.meituan.uuid.GetUUID;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

public final class KxUUIDProvider {
	
	private KxUUIDProvider() {}
	
	public synchronized static void get(Context context, HttpClient client) {
		if (TextUtils.isEmpty(BaseConfig.uuid)) {
			GetUUID.init(client, new CustomParamsProvider() {
				
				@Override
				public Map<String, String> get() {
					return new HashMap<String, String>();
				}
			});
			GetUUID uuidGetter = GetUUID.getInstance();
			BaseConfig.uuid = uuidGetter.loadUUIDFromLocalCacheInstant(context);
			if (TextUtils.isEmpty(BaseConfig.uuid)) {
				BaseConfig.uuid = uuidGetter.getUUID(context);
			}
		}
	}

}
