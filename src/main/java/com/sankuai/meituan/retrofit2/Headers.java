/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds an unchangeable list of headers in insertion order, with duplicates allowed; changes go
 * through newBuilder and build a new Headers.
 */
public final class Headers {
    private final List<Header> headers;

    private Headers(List<Header> headers) {
        // Copies the list before wrapping it, so a builder that keeps adding after build() does
        // not change this object.
        this.headers = Collections.unmodifiableList(new ArrayList<Header>(headers));
    }

    public static Headers of(List<Header> headers) {
        // A null list gives an empty Headers.
        return new Headers(headers == null ? Collections.<Header>emptyList() : headers);
    }

    public List<Header> get() {
        return headers;
    }

    /** Values of every header with this name, case-insensitive, in order. */
    public List<String> values(String name) {
        List<String> result = new ArrayList<String>();
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                result.add(header.getValue());
            }
        }
        return Collections.unmodifiableList(result);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.headers.addAll(headers);
        return builder;
    }

    public static final class Builder {
        private final List<Header> headers = new ArrayList<Header>();

        public Builder add(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        /** A "Name: value" line, as the cache writes it. */
        public Builder addLenient(String line) {
            // Searching from index 1 lets a name start with ':', so ":status: 200" splits into
            // ":status" and "200".
            int index = line.indexOf(":", 1);
            if (index != -1) {
                return add(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
            // A line without a separator becomes a header with an empty name and the whole line as
            // its value.
            return add("", line);
        }

        public Builder removeAll(String name) {
            // Walks backwards so that removing an element does not shift the ones still to be
            // checked.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i).getName().equalsIgnoreCase(name)) {
                    headers.remove(i);
                }
            }
            return this;
        }

        public Builder set(String name, String value) {
            // The replacement goes to the end of the list, not to where the old header stood.
            removeAll(name);
            return add(name, value);
        }

        public Headers build() {
            return new Headers(headers);
        }
    }
}
