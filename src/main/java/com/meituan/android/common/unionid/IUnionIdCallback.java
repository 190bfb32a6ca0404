/*
 * Receives the union id, whether it was read from storage or fetched.
 */
package com.meituan.android.common.unionid;

/** Gets the union id once it is known. */
public interface IUnionIdCallback {
    void onCall(String unionId);
}
