/*
 * The maker's UUID library (com.meituan.uuid), the project's own: it asks the app's site root
 * (manifest meta-data URL_SITE_ROOT) for a device UUID with the HttpClient given to init, and keeps
 * the answer in the preferences "mtuuid".
 */
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GetUUID {
    static final String PREFS = "mtuuid";
    static final String KEY_UUID = "uuid";

    private static GetUUID sInstance;

    private final HttpClient httpClient;
    private final CustomParamsProvider paramsProvider;

    private GetUUID(HttpClient httpClient, CustomParamsProvider paramsProvider) {
        this.httpClient = httpClient;
        this.paramsProvider = paramsProvider;
    }

    public static synchronized void init(HttpClient httpClient, CustomParamsProvider paramsProvider) {
        sInstance = new GetUUID(httpClient, paramsProvider);
    }

    public static synchronized GetUUID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("GetUUID.init must be called first");
        }
        return sInstance;
    }

    /** The UUID kept from an earlier answer, or null. */
    public String loadUUIDFromLocalCacheInstant(Context context) {
        return prefs(context).getString(KEY_UUID, null);
    }

    /** The kept UUID, else one asked of the server now (null when that fails). */
    public synchronized String getUUID(Context context) {
        String uuid = loadUUIDFromLocalCacheInstant(context);
        if (uuid != null && uuid.length() > 0) {
            return uuid;
        }
        try {
            HttpPost post = new HttpPost(siteRoot(context) + "/uuid/v1/register");
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("android_id",
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            params.add(new BasicNameValuePair("serial", Build.SERIAL));
            params.add(new BasicNameValuePair("brand", Build.BRAND));
            params.add(new BasicNameValuePair("model", Build.MODEL));
            params.add(new BasicNameValuePair("package", context.getPackageName()));
            Map<String, String> custom = paramsProvider == null ? null : paramsProvider.get();
            if (custom != null) {
                for (Map.Entry<String, String> entry : custom.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            uuid = new JSONObject(body).optString("uuid", null);
            if (uuid != null && uuid.length() > 0) {
                prefs(context).edit().putString(KEY_UUID, uuid).commit();
            }
            return uuid;
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String siteRoot(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        String root = info.metaData == null ? null : info.metaData.getString("URL_SITE_ROOT");
        if (root == null) {
            throw new PackageManager.NameNotFoundException("URL_SITE_ROOT");
        }
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }
}
