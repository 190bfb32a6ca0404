/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/** A response whose status is not 2xx. */
public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
