/*
 * Describes an HTTP response as URL, status code, reason, headers and body, with a builder that
 * produces instances. The builder starts empty or from an existing response and keeps headers in a
 * Headers.Builder. build() checks the status code, then returns a view backed by the builder's own
 * fields.
 */
package com.sankuai.meituan.retrofit2.raw;

import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.List;

public interface RawResponse {
    String url();

    int code();

    String reason();

    @Nullable
    List<Header> headers();

    ResponseBody body();

    final class Builder {
        private String url;
        /**
         * Starts at -1 so build() rejects a builder whose code was never set or copied; for
         * example new Builder().build() throws "code < 0: -1".
         */
        private int code = -1;
        private String reason;
        private Headers.Builder headersBuilder;
        private ResponseBody body;

        public Builder() {
            headersBuilder = new Headers.Builder();
        }

        public Builder(RawResponse source) {
            this.url = source.url();
            this.code = source.code();
            this.reason = source.reason();
            this.body = source.body();
            // A source with null headers gets an empty header builder instead of passing null to
            // Headers.of.
            if (source.headers() == null) {
                headersBuilder = new Headers.Builder();
            } else {
                headersBuilder = Headers.of(source.headers()).newBuilder();
            }
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Builder header(String name, String value) {
            headersBuilder.set(name, value);
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Replaces the whole header builder, so headers added earlier through header or
            // addHeader are dropped.
            headersBuilder = Headers.of(headers).newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headersBuilder.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headersBuilder.removeAll(name);
            return this;
        }


        public RawResponse build() {
            if (code < 0) throw new IllegalStateException("code < 0: " + code);

            // The anonymous class reads the builder's fields each time one of its methods is
            // called, so setter calls made on this builder after build() change what the returned
            // response reports.
            return new RawResponse() {
                @Override
                public String url() {
                    return url;
                }

                @Override
                public int code() {
                    return code;
                }

                @Override
                public String reason() {
                    return reason;
                }

                @Nullable
                @Override
                public List<Header> headers() {
                    // Builds a new header list from the current builder state on every call.
                    return headersBuilder.build().get();
                }

                @Override
                public ResponseBody body() {
                    return body;
                }
            };
        }
    }
}
