/*
 * Describes one immutable request: URL, method, headers, optional body, auto-downgrade and gzip
 * flags, and a CacheOrigin. Builder gathers these, keeping headers in a Headers.Builder, and
 * build() passes them to the package-private constructor. That constructor rejects a null URL or
 * method and keeps a read-only copy of the headers. newBuilder() seeds a Builder from an existing
 * request, so a modified copy can be built while the original stays unchanged.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Request {
    private final String url;

    private final String method;

    private final List<Header> headers;

    private final RequestBody body;

    private final boolean isAutoDowngrade;

    private final boolean openGzip;

    private final CacheOrigin origin;

    /**
     * It is not recommended to construct a request directly, but rather use {@link Builder}
     *
     * @param url    The String used to request the object content
     * @param method The String used to request the object method
     */
    @Deprecated
    public Request(String url, String method, List<Header> headers, RequestBody body) {
        // Both flags default to false and the origin is a freshly built CacheOrigin, never null.
        this(url, method, headers, body, false, false, new CacheOrigin.Builder().build());
    }

    Request(String url, String method, List<Header> headers, RequestBody body, boolean isAutoDowngrade,
            boolean openGzip, CacheOrigin operatorOrigin) {
        if (url == null) {
            throw new NullPointerException("URL must not be null.");
        }
        if (method == null) {
            throw new NullPointerException("Method must not be null.");
        }
        this.url = url;
        this.method = method;
        // A null list becomes empty. Copying before wrapping means later changes to the caller's
        // list do not reach this request.
        if (headers == null) {
            this.headers = Collections.emptyList();
        } else {
            this.headers = Collections.unmodifiableList(new ArrayList<Header>(headers));
        }
        this.body = body;
        this.isAutoDowngrade = isAutoDowngrade;
        this.origin = operatorOrigin;
        this.openGzip = openGzip;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    boolean isAutoDowngrade() {
        return isAutoDowngrade;
    }

    boolean isOpenGzip() {
        return openGzip;
    }

    public CacheOrigin origin() {
        return origin;
    }

    /**
     * Returns the value of the first header whose name matches ignoring case, or null. With
     * "Accept: a" then "accept: b", header("ACCEPT") gives "a".
     */
    public String header(String name) {
        if (name == null || headers == null || headers.isEmpty()) {
            return null;
        }
        Iterator<Header> iterator = headers.iterator();
        while (iterator.hasNext()) {
            Header header = iterator.next();
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public static final class Builder {
        private String url;

        private String method;

        private Headers.Builder headersBuilder;

        private RequestBody body;

        private boolean isAutoDowngrade;

        private boolean openGzip;

        /**
         * Left null unless origin() is called or the builder is copied from a request. build()
         * passes it on as is, unlike the deprecated constructor.
         */
        private CacheOrigin origin;

        public Builder() {
            // Starts as GET with no headers; url stays null until url() is set, otherwise build()
            // throws.
            this.method = "GET";
            this.headersBuilder = new Headers.Builder();
        }

        Builder(Request request) {
            this.url = request.url();
            this.method = request.method();
            this.body = request.body();
            // The builder gets its own header copy, so edits here never alter the source request's
            // unmodifiable list.
            this.headersBuilder = Headers.of(request.headers()).newBuilder();
            this.isAutoDowngrade = request.isAutoDowngrade();
            this.openGzip = request.isOpenGzip();
            this.origin = request.origin;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            this.headersBuilder.set(name, value);
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Discards every header gathered so far, including ones from header() or addHeader().
            this.headersBuilder = Headers.of(headers).newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            this.headersBuilder.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            this.headersBuilder.removeAll(name);
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder origin(CacheOrigin origin) {
            this.origin = origin;
            return this;
        }

        public Request build() {
            // The flags come from the copied request, or are false for a new Builder.
            return new Request(url, method, headersBuilder.build().get(), body, isAutoDowngrade, openGzip, origin);
        }
    }
}
