package com.quavitia.alipay.android.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Tells whether the Alipay secure-pay app that MobileSecurePayer hands payments to is installed. */
public class MobileSecurePayHelper {
	static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

	private final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean isMobile_spExist() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
