/*
 * The maker's UUID library (com.meituan.uuid), the project's own: it asks the app's site root
 * (manifest meta-data URL_SITE_ROOT) for a device UUID with the HttpClient given to init, and keeps
 * the answer in the preferences "mtuuid".
 */
package com.meituan.uuid;

import java.util.Map;

/** Extra fields that the app adds to the UUID request. */
public interface CustomParamsProvider {
    Map<String, String> get();
}
