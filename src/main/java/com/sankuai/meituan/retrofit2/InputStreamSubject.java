/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A body stream that tells its observer what was read. */
public class InputStreamSubject extends FilterInputStream {
    /**
     * Null until set, so bytes read before setInputStreamObserver are not reported; bytes passed
     * over with skip() go straight to the wrapped stream and are not reported either.
     */
    private InputStreamObserver observer;

    public InputStreamSubject(InputStream in) {
        super(in);
    }

    public void setInputStreamObserver(InputStreamObserver observer) {
        this.observer = observer;
    }

    @Override
    public int read() throws IOException {
        // A single byte is reported as a one-element array; end of stream (-1) is not reported.
        int b = super.read();
        if (b != -1 && observer != null) {
            observer.onRead(new byte[]{(byte) b}, 0, 1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        // Only a positive count is reported, so 0 and end of stream (-1) are skipped.
        if (n > 0 && observer != null) {
            observer.onRead(buffer, offset, n);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        // The stream is closed before the observer hears of it; if closing throws, onClose is not
        // called.
        super.close();
        if (observer != null) {
            observer.onClose();
        }
    }
}
