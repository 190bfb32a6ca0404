/*
 * Supplies the device facts sent as parameters of a union id request.
 */
package com.meituan.android.common.unionid;

import java.util.Map;

/** The device facts sent with a union id request. */
public interface IEnvironment {
    Map<String, String> getDefaultEnvironment();
}
