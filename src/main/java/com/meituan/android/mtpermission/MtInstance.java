/*
 * Launches a permission-request activity with the requested permissions and dialog texts packed as
 * intent extras, then listens on an event bus for the matching result and passes it to the
 * listener. Each instance takes a unique request id from a counter shared by all instances. That
 * id travels in the intent and is compared against every incoming event. The listener and
 * permissions must be set before checkPermissions runs: the intent is built from them, and the
 * listener is called when the result arrives.
 */
package com.meituan.android.mtpermission;

import android.content.Context;
import android.content.Intent;

import com.meituan.android.mtpermission.busevent.MtBusProvider;
import com.meituan.android.mtpermission.busevent.MtPermissionEvent;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

public class MtInstance {
    /**
     * Shared by all instances; incrementAndGet gives distinct ids even when instances are built on
     * different threads, and the first id is 1.
     */
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger();

    Context context;
    private final int requestId = NEXT_REQUEST_ID.incrementAndGet();
    public PermissionListener listener;

    public String[] permissions;
    public String denyMessage;
    public String cancelButtonText;
    public String settingButtonText;
    public boolean hasSettingBtn = true;

    /**
     * The three dialog texts default to the library's string resources, so callers override only
     * what they need.
     */
    public MtInstance(Context context) {
        this.context = context;
        denyMessage = context.getString(R.string.mtpermission_deny_content);
        cancelButtonText = context.getString(R.string.mtpermission_close);
        settingButtonText = context.getString(R.string.mtpermission_setting);
    }

    public void checkPermissions() {
        Intent intent = new Intent(context, MtPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("deny_message", denyMessage);
        intent.putExtra("cancel_text", cancelButtonText);
        intent.putExtra("setting_text", settingButtonText);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("setting_button", hasSettingBtn);
        intent.putExtra("request_id", requestId);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, for
        // example an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Registers for the result event only once the request is made, and unregisters after
        // handling one result, so each instance delivers at most one callback.
        MtBusProvider.getInstance().register(this);
        context.startActivity(intent);
    }

    @Subscribe
    public void onPermissionResult(MtPermissionEvent event) {
        // The bus hands every result to every waiting instance; each answers only its own request.
        if (event.getRequestId() != requestId) {
            return;
        }
        // The listener is dereferenced without a null check; MtPermission.check rejects a null
        // listener before the request is made.
        if (event.hasPermission()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(event.getDeniedPermissions());
        }
        MtBusProvider.getInstance().unregister(this);
    }
}
