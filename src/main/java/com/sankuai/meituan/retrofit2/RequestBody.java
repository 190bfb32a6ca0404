/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody {
    public abstract String contentType();

    public long contentLength() {
        // Returns -1 unless a subclass overrides it with the byte count it writes in writeTo.
        return -1;
    }

    /**
     * Can throw any IOException raised by the stream it writes to.
     */
    public abstract void writeTo(OutputStream out) throws IOException;
}
