/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

/** Told of the bytes read from a response body and of its end. */
public interface InputStreamObserver {
    void onRead(byte[] buffer, int offset, int count);

    void onClose();
}
