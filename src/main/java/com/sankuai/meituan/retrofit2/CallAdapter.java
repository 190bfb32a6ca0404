/*
 * Stand-in for the maker's Retrofit fork (com.sankuai.meituan.retrofit2), which no registry serves:
 * only the members that the tree calls, the HTTP work handed on to okhttp3.
 */
package com.sankuai.meituan.retrofit2;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

/** Turns a call into what a service method returns. */
public interface CallAdapter {

    abstract class Factory {
        /** The adapted call, or null when this factory does not make the given return type. */
        public abstract Object adapt(Type returnType, Callable<?> call);
    }
}
