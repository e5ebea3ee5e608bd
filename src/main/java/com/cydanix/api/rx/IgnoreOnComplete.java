/*
 * An operator that forwards items and errors to the child but swallows onCompleted. The downstream
 * therefore never sees the stream end when the source completes, though it still sees errors.
 */
package com.cydanix.api.rx;

import rx.Observable;
import rx.Subscriber;

/**
 * Passes items and errors on, but not the completion.
 */
public class IgnoreOnComplete<T> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onNext(T t) {
                child.onNext(t);
            }
        };
    }
}
