/*
 * Guice bindings for the app: named SharedPreferences, one shared HttpClient, a fingerprint
 * manager and a UUIDProvider built from both. Creating the UUIDProvider initializes GetUUID with
 * the client and a fingerprint callback, seeds the static BaseConfig.uuid from the local cache or
 * a fresh lookup, and passes it to Statistics. The returned provider reads and rewrites that same
 * static field, so BaseConfig.uuid is the state shared by setup, later getUUID calls and other
 * code.
 */
package com.quavitia.dalritec.huoche;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.quavitia.base.BaseConfig;
import com.quavitia.base.UUIDProvider;
import com.quavitia.base.fingerprint.GroupFingerprintInfoProvider;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.uuid.CustomParamsProvider;
import com.meituan.uuid.GetUUID;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.inject.SharedPreferencesProvider;
import roboguice.util.Ln;

public class GuiceModule extends AbstractModule {
    private Context context;

    public GuiceModule(Application context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        Ln.d("-----xxx-");
        // Injecting @Named("status") or @Named("user") yields the preferences file of that same
        // name.
        bind(SharedPreferences.class).annotatedWith(Names.named("status")).toProvider(new SharedPreferencesProvider("status"));
        bind(SharedPreferences.class).annotatedWith(Names.named("user")).toProvider(new SharedPreferencesProvider("user"));
    }

    @Provides
    @Singleton
    public HttpClient httpClient() {
        return new DefaultHttpClient();
    }

    @Provides
    @Singleton
    FingerprintManager fingerprintManager(Context context) {
        return new FingerprintManager(context,
                new GroupFingerprintInfoProvider());
    }

    @Provides
    @Singleton
    UUIDProvider uuidProvider(HttpClient httpClient, final FingerprintManager fingerprintManager) {
        GetUUID.init(httpClient, new CustomParamsProvider() {
            @Override
            public Map<String, String> get() {
                // The fingerprint is re-read on each get(), and its key is left out when it is
                // null, so the map may be empty.
                String fp = fingerprintManager.fingerprint();
                Map<String, String> parmas = new HashMap<>();
                if (fp != null) {
                    parmas.put("fingerprint", fp);
                }
                return parmas;
            }
        });
        final GetUUID uuidGetter = GetUUID.getInstance();
        // Cache first; getUUID is called only on a cache miss.
        BaseConfig.uuid = uuidGetter.loadUUIDFromLocalCacheInstant(context);
        if (BaseConfig.uuid == null) {
            BaseConfig.uuid = uuidGetter.getUUID(context);
        }
        try {
            // Statistics gets "" in place of null, and any exception it throws is printed so
            // provider creation still completes.
            Statistics.setUUID(BaseConfig.uuid == null ? "" : BaseConfig.uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new UUIDProvider() {
            private boolean registering;

            @Override
            public String getUUID() {

                String uuid = null;
                // Without READ_PHONE_STATE the cached value is returned as is, even if empty.
                int per = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
                if (per != PackageManager.PERMISSION_GRANTED) {
                    uuid = BaseConfig.uuid;
                } else {
                    uuid = BaseConfig.uuid;
                    // A refetch happens only when the cached value is empty and the caller is off
                    // the main thread, so the main thread never blocks here.
                    if (TextUtils.isEmpty(uuid) && Looper.getMainLooper() != Looper.myLooper()) {
                        synchronized (this) {
                            // registering, guarded by this provider's monitor, marks a fetch in
                            // progress; a second caller waits up to 30 seconds or until notified,
                            // then returns BaseConfig.uuid as it stands, which may still be empty.
                            if (registering) {
                                try {
                                    wait(30 * 1000);
                                } catch (InterruptedException e) {
                                    Ln.d(e);
                                }
                                uuid = BaseConfig.uuid;
                                return uuid;
                            }
                            registering = true;
                        }
                        try {
                            // Fetched outside the lock so waiters can enter wait; a null result
                            // becomes "" before it is compared with BaseConfig.uuid.
                            uuid = uuidGetter.getUUID(context);
                            if (uuid == null) {
                                uuid = "";
                            }
                            if (!TextUtils.equals(uuid, BaseConfig.uuid)) {
                                Ln.d("============guice module set uuid :" + uuid);
                                BaseConfig.setUUID(uuid);
                            }
                        } catch (Exception e) {
                            Ln.d(e);
                        }
                        // Runs even after a failed fetch, clearing the flag and waking every
                        // waiter so a later call can try again.
                        synchronized (this) {
                            registering = false;
                            notifyAll();
                        }
                    }
                }
                return uuid;
            }
        };
    }
}
