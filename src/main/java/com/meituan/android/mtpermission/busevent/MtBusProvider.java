/*
 * Process-wide Otto bus; ThreadEnforcer.ANY lets events be posted and handled from any thread, not
 * only the main one.
 */
package com.meituan.android.mtpermission.busevent;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The one bus that carries permission results from MtPermissionActivity to MtInstance. */
public final class MtBusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private MtBusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
