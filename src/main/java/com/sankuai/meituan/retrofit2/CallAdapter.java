/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

/** Turns a call into what a service method returns. */
public interface CallAdapter {

    /**
     * Nested in an interface, so it is implicitly public and static. Retrofit asks each added
     * factory in order and uses the first non-null result.
     */
    abstract class Factory {
        /** The adapted call, or null when this factory does not make the given return type. */
        public abstract Object adapt(Type returnType, Callable<?> call);
    }
}
