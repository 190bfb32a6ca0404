/*
 * Immutable result posted on the permission bus; when hasPermission is true the denied list is
 * null, otherwise it names each permission still not granted.
 */
package com.meituan.android.mtpermission.busevent;

import java.util.ArrayList;

/** The result of a permission check: granted, or the permissions that were denied. */
public class MtPermissionEvent {
    private final boolean hasPermission;
    private final ArrayList<String> deniedPermissions;

    public MtPermissionEvent(boolean hasPermission, ArrayList<String> deniedPermissions) {
        this.hasPermission = hasPermission;
        this.deniedPermissions = deniedPermissions;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    public ArrayList<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
