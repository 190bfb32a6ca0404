/*
 * Receives the union id that a network handler got from the server.
 */
package com.meituan.android.common.unionid;

/** Told the union id that the server gave. */
public interface INetworkCallback {
    void success(String unionId);
}
