package com.meituan.android.mtpermission;

import java.util.ArrayList;

/**
 * Receives one callback per result event from the permission activity.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
