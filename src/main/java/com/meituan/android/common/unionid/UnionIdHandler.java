/*
 * Hands the union id to a callback. A stored id is delivered at once on the caller's thread;
 * otherwise a thread named "unionid" builds the server URL from manifest meta-data and passes the
 * request to the handler set by init, or to a new HttpNetworkHandler. A non-empty id from the
 * server is stored before the callback sees it, so later calls are answered from storage without a
 * request.
 */
package com.meituan.android.common.unionid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Gives the device's union id: the one this app keeps (UnionIdSharedPref, also served to other apps
 * by UnionIdProvider), else one asked of the union id server with the device facts of
 * DefaultEnvironment, on a background thread. The server is at the app's site root (manifest
 * meta-data URL_SITE_ROOT) + "/unionid/v1/get".
 */
public class UnionIdHandler {
    private static final String TAG_LOG = UnionIdHandler.class.getSimpleName();
    static final String PATH = "/unionid/v1/get";
    private static UnionIdHandler sInstance;

    private final Context mContext;
    private AbsNetworkHandler mNetworkHandler;

    private UnionIdHandler(Context context) {
        // The singleton keeps the application context, so a passed Activity is not held; contexts
        // given to later getSingleInstance calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static synchronized UnionIdHandler getSingleInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnionIdHandler(context);
        }
        return sInstance;
    }

    public void init(AbsNetworkHandler networkHandler) {
        mNetworkHandler = networkHandler;
    }

    public void getUnionId(final IUnionIdCallback callback) {
        String unionId = UnionIdSharedPref.getInstance(mContext).getUnionId();
        if (!TextUtils.isEmpty(unionId)) {
            callback.onCall(unionId);
            return;
        }
        // Calls made before init, or after init(null), each use a fresh HttpNetworkHandler.
        final AbsNetworkHandler handler = mNetworkHandler == null ? new HttpNetworkHandler() : mNetworkHandler;
        // Two calls that both find nothing stored each start their own request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    url = siteRoot() + PATH;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG_LOG, "no union id server", e);
                    // Without URL_SITE_ROOT the callback is never called.
                    return;
                }
                handler.sendRequest(url, new DefaultEnvironment(mContext).getDefaultEnvironment(), new INetworkCallback() {
                    @Override
                    public void success(String unionId) {
                        // An empty id is passed on but not stored, so the next call asks the
                        // server again.
                        if (!TextUtils.isEmpty(unionId)) {
                            UnionIdSharedPref.getInstance(mContext).setUnionId(unionId);
                        }
                        callback.onCall(unionId);
                    }
                });
            }
        }, "unionid").start();
    }

    private String siteRoot() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA);
        String root = info.metaData == null ? null : info.metaData.getString("URL_SITE_ROOT");
        if (root == null) {
            throw new PackageManager.NameNotFoundException("URL_SITE_ROOT");
        }
        // One trailing slash is dropped so that appending PATH gives no double slash; a root given
        // as "x/" or as "x" yields the same URL.
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }
}
