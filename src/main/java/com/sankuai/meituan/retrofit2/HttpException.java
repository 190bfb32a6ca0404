/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/** A response whose status is not 2xx. */
public class HttpException extends IOException {
    /**
     * Keeps the status code apart from the message so callers can branch on it.
     */
    private final int code;

    public HttpException(int code, String message) {
        // For example, code 404 with message "Not Found" gives "HTTP 404 Not Found".
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
