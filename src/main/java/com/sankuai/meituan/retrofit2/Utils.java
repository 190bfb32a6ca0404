/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

public final class Utils {
    private Utils() {
    }

    public static boolean isSuccessfulHttp(int code) {
        return code >= 200 && code < 300;
    }
}
