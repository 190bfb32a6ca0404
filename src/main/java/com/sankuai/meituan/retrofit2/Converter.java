/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

/** Turns a response body into the value a service method gives. */
public interface Converter {

    abstract class Factory {
        /**
         * Return null to let the next factory try. Retrofit closes the body after this returns, so
         * the body must be fully read here.
         */
        public abstract Object convert(ResponseBody body, Type type) throws IOException;
    }
}
