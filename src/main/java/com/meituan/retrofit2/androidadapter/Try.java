package com.meituan.retrofit2.androidadapter;

/** A loader's result: the value, or the failure that took its place. */
public final class Try<D> {
    private final D value;
    private final Throwable throwable;

    private Try(D value, Throwable throwable) {
        this.value = value;
        this.throwable = throwable;
    }

    public static <D> Try<D> success(D value) {
        return new Try<D>(value, null);
    }

    public static <D> Try<D> failure(Throwable throwable) {
        return new Try<D>(null, throwable);
    }

    public boolean isSuccess() {
        return throwable == null;
    }

    public D get() {
        return value;
    }

    public Throwable throwable() {
        return throwable;
    }
}
