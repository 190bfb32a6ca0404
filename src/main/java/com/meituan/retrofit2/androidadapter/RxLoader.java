/*
 * A support Loader that subscribes to an Observable, wraps each emitted value or error in a Try,
 * keeps the latest one and delivers it. onStartLoading subscribes on the first start. On later
 * starts it redelivers the kept Try, or it resubscribes after a failure when onStartErrorResume is
 * set. onAbandon unsubscribes and clears the subscription, so the next start subscribes again.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RxLoader<D> extends Loader<Try<D>> implements Observer<D> {
    private final Observable<D> observable;
    private final boolean onStartErrorResume;
    private Subscription subscription;
    private Try<D> data;

    public RxLoader(Context context, Observable<D> observable, boolean onStartErrorResume) {
        super(context);
        // Observing on the main thread makes onNext and onError, and so deliverResult, run on the
        // UI thread.
        this.observable = observable.observeOn(AndroidSchedulers.mainThread());
        this.onStartErrorResume = onStartErrorResume;
    }

    @Override
    protected void onStartLoading() {
        if (subscription == null) {
            subscription = observable.subscribe(this);
        } else if (data != null) {
            if (!data.isSuccess() && onStartErrorResume) {
                data = null;
                subscription = observable.subscribe(this);
            } else {
                deliverResult(data);
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable t) {
        data = Try.failure(t);
        deliverResult(data);
    }

    @Override
    public void onNext(D d) {
        data = Try.success(d);
        deliverResult(data);
    }

    @Override
    protected void onAbandon() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
