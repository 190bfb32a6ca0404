/*
 * Wraps a RawResponse and passes url, code, reason and headers straight through. Its body is
 * handed out as a ResponseBodySubject so that an InputStreamObserver can be attached to the body's
 * stream. That wrapper is created on the first body() call and cached. The observer may be set
 * before or after that call, because both paths pass it on.
 */
package com.sankuai.meituan.retrofit2;

import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

public class RawResponseSubject implements RawResponse {
    private RawResponse rawResponse = null;

    private ResponseBodySubject responseBodySubject = null;
    private InputStreamObserver inputStreamObserver = null;

    public RawResponseSubject(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public String url() {
        return rawResponse.url();
    }

    @Override
    public int code() {
        return rawResponse.code();
    }

    @Override
    public String reason() {
        return rawResponse.reason();
    }

    @Nullable
    @Override
    public List<Header> headers() {
        return rawResponse.headers();
    }

    @Override
    public ResponseBody body() {
        // A null body is not cached, so each later call asks the wrapped response again and
        // returns null until it gives a body.
        if (responseBodySubject == null) {
            ResponseBody body = rawResponse.body();
            if (body != null) {
                responseBodySubject = new ResponseBodySubject(body);
                responseBodySubject.setInputStreamObserver(inputStreamObserver);
            }
        }
        return responseBodySubject;
    }

    void setInputStreamObserver(InputStreamObserver inputStreamObserver) {
        this.inputStreamObserver = inputStreamObserver;
        // Forward to a wrapper body already created; otherwise body() applies the stored observer
        // when it creates one.
        if (responseBodySubject != null) {
            responseBodySubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }
}
