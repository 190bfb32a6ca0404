/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2.cache;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public interface Cache {
    RawResponse readResponse(Request request) throws IOException;

    RawResponse writeResponse(Request request, RawResponse response) throws IOException;

    void remove(Request request) throws IOException;
}
