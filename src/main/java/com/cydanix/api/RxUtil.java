/*
 * Collects Rx helpers. errorToNull turns a failed stream into one that completes normally, so its
 * subscribers must accept null items.
 */
package com.cydanix.api;

import rx.Observable;
import rx.functions.Func1;

public final class RxUtil {

    private RxUtil() {
    }

    /** An error comes out as one null item, then completion. */
    public static <T> Observable.Transformer<T, T> errorToNull() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.onErrorReturn(new Func1<Throwable, T>() {
                    @Override
                    public T call(Throwable throwable) {
                        // The throwable is discarded here, so the cause cannot be recovered
                        // downstream.
                        return null;
                    }
                });
            }
        };
    }
}
