/*
 * Sends the union id request with its parameters and reports the id through the callback.
 */
package com.meituan.android.common.unionid;

import java.util.Map;

/** Sends the union id request; HttpNetworkHandler is the plain HTTP one. */
public abstract class AbsNetworkHandler {
    public abstract void sendRequest(String url, Map<String, ? extends Object> params, INetworkCallback networkCallback);
}
