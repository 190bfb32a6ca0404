// Stand-in for the Umeng social SDK: gives the share service for a descriptor, one per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService s = services.get(descriptor);
		if (s == null) {
			s = new UMSocialService();
			services.put(descriptor, s);
		}
		return s;
	}
}
