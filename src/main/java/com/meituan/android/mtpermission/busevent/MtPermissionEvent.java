package com.meituan.android.mtpermission.busevent;

import java.util.ArrayList;

/** The result of a permission check: granted, or the permissions that were denied, for one request. */
public class MtPermissionEvent {
    private final int requestId;
    private final boolean hasPermission;
    private final ArrayList<String> deniedPermissions;

    public MtPermissionEvent(int requestId, boolean hasPermission, ArrayList<String> deniedPermissions) {
        this.requestId = requestId;
        this.hasPermission = hasPermission;
        this.deniedPermissions = deniedPermissions;
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    public ArrayList<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
