/*
 * Wraps a ResponseBody, passing its type and length through unchanged, and wraps its stream in an
 * InputStreamSubject carrying an InputStreamObserver. The observer may be set before or after the
 * stream is first requested, and in either case it reaches the wrapper.
 */
package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

public class ResponseBodySubject extends ResponseBody {
    private ResponseBody responseBody = null;
    private InputStreamSubject inputStreamSubject = null;
    private InputStreamObserver inputStreamObserver = null;

    public ResponseBodySubject(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public InputStream source() {
        // The wrapper is built once and returned again on later calls; if the inner source is
        // null, null is returned and the next call tries again.
        if(inputStreamSubject == null) {
            InputStream inputStream = responseBody.source();
            if(inputStream != null) {
                inputStreamSubject = new InputStreamSubject(inputStream);
                inputStreamSubject.setInputStreamObserver(inputStreamObserver);
            }
        }
        return inputStreamSubject;
    }

    void setInputStreamObserver(InputStreamObserver inputStreamObserver) {
        this.inputStreamObserver = inputStreamObserver;
        // Passes a later observer on to a wrapper that already exists.
        if(inputStreamSubject != null) {
            inputStreamSubject.setInputStreamObserver(inputStreamObserver);
        }
    }
}
