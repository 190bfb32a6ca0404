/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

/** Told of the bytes read from a response body and of its end. */
public interface InputStreamObserver {
    /**
     * Only the range from offset to offset + count of buffer is new data, and the array may be
     * reused by later reads.
     */
    void onRead(byte[] buffer, int offset, int count);

    void onClose();
}
