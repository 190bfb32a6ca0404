/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

/**
 * Holds an unchangeable name and value. Headers matches names ignoring case, so the case given
 * here is kept but not used for lookups.
 */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
