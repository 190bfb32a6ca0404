/*
 * Declares one method that supplies an RxJava transformer, keeping the element type T unchanged.
 */
package com.eltetor;

import rx.Observable;

public interface IAvoidStateLoss {
    <T> Observable.Transformer<T, T> avoidStateLoss();
}
