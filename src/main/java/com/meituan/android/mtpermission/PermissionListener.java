package com.meituan.android.mtpermission;

import java.util.ArrayList;

/**
 * Receives one callback: the permission activity's result for its own request.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
