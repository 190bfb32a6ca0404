/*
 * Fluent builder over one MtInstance: each setter writes straight into its fields and returns
 * this, and check() validates the setup and then starts the request. The int overloads resolve
 * string resources through the instance's context and throw for ids not greater than zero. Below
 * Android M (API 23), permissions are granted at install time, so check reports success at once
 * without launching anything.
 */
package com.meituan.android.mtpermission;

import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;

import com.meituan.android.mtpermission.util.ObjectUtils;

public class MtPermission {

    /**
     * Each MtPermission holds its own instance, so a builder's setters affect only the
     * request that builder constructed.
     */
    private MtInstance instance;

    public MtPermission(Context context) {
        instance = new MtInstance(context);
    }

    public MtPermission setPermissionListener(PermissionListener listener) {
        instance.listener = listener;
        return this;
    }

    public MtPermission setPermissions(String... permissions) {
        instance.permissions = permissions;
        return this;
    }

    public MtPermission setDeniedMessage(String denyMessage) {
        instance.denyMessage = denyMessage;
        return this;
    }

    public MtPermission setDeniedMessage(@StringRes int denyMessage) {
        if (denyMessage > 0)
            instance.denyMessage = instance.context.getString(denyMessage);
        else
            throw new IllegalArgumentException("Invalid value for DeniedMessage");
        return this;
    }

    /**
     * Passing false blanks the deny message. Passing true leaves the current message as it is and
     * does not restore the default.
     */
    public MtPermission setDeniedEnable(boolean isShow) {
        if (!isShow)
            instance.denyMessage = "";
        return this;
    }

    public MtPermission setCancelBtnText(String cancelBtnText) {
        instance.cancelButtonText = cancelBtnText;
        return this;
    }

    public MtPermission setCancelBtnText(@StringRes int cancelBtnText) {
        if (cancelBtnText > 0)
            instance.cancelButtonText = instance.context.getString(cancelBtnText);
        else
            throw new IllegalArgumentException("Invalid value for DeniedMessage");
        return this;
    }

    public MtPermission setSettingBtnText(String settingBtnText) {
        instance.settingButtonText = settingBtnText;
        return this;
    }

    public MtPermission setSettingBtnText(@StringRes int settingBtnText) {
        if (settingBtnText > 0)
            instance.settingButtonText = instance.context.getString(settingBtnText);
        else
            throw new IllegalArgumentException("Invalid value for DeniedMessage");
        return this;
    }

    /**
     * The listener and permission checks come before the SDK check, so missing setup throws even
     * on old devices.
     */
    public void check() {

        if (instance.listener == null) {
            throw new NullPointerException("You must setPermissionListener() on TedPermission");
        }

        // isEmpty counts a null or zero-length array as missing, so setPermissions() called with
        // no arguments also fails here.
        if (ObjectUtils.isEmpty(instance.permissions)) {
            throw new NullPointerException("You must setPermissions() on TedPermission");
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            instance.listener.onPermissionGranted();
            return;
        }

        // This is the only path that registers on the bus and starts the permission activity.
        instance.checkPermissions();
    }
}
