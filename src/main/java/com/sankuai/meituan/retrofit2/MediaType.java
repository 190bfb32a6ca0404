/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.nio.charset.Charset;

public final class MediaType {
    /**
     * Wraps the okhttp3 type, which does the parsing and the charset lookup.
     */
    private final okhttp3.MediaType mediaType;

    private MediaType(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(string);
        // okhttp3 returns null for text it cannot parse, and so does this method.
        return parsed == null ? null : new MediaType(parsed);
    }

    public Charset charset() {
        // Null when the type has no charset parameter, as okhttp3 returns it.
        return mediaType.charset();
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
