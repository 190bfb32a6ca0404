/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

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
