/*
 * LoaderManager callbacks that build an RxLoader from the subclass's observable and send its Try
 * result to onSuccess or onFailure. The observable is subscribed on the io scheduler and observed
 * on the main thread. errorResume, which defaults to true, decides for each id and args whether a
 * restart after a failure resubscribes.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class RxLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<Try<D>> {
    private final Context context;

    public RxLoaderCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public final Loader<Try<D>> onCreateLoader(int id, Bundle args) {
        return new RxLoader<D>(context, onCreateObservable(id, args)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                errorResume(id, args));
    }

    /**
     * Override to return false so that a restart redelivers a kept failure instead of subscribing
     * again.
     */
    public boolean errorResume(int id, Bundle args) {
        return true;
    }

    public abstract void onFailure(Loader loader, Throwable t);

    /**
     * Creates the observable whose result the loader delivers.
     *
     * @param id   loader id
     * @param args loader arguments
     * @return Rx Observable
     */
    public abstract Observable<D> onCreateObservable(int id, Bundle args);

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onLoadFinished(Loader<Try<D>> loader, Try<D> data) {
        // A successful Try is unwrapped with get(); otherwise its throwable goes to onFailure.
        if (data.isSuccess()) {
            D d = data.get();
            onSuccess(loader, d);
        } else {
            onFailure(loader, data.throwable());
        }
    }

    public abstract void onSuccess(Loader loader, D data);
}
