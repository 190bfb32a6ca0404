/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

/** Turns a response body into the value a service method gives. */
public interface Converter {

    abstract class Factory {
        public abstract Object convert(ResponseBody body, Type type) throws IOException;
    }
}
