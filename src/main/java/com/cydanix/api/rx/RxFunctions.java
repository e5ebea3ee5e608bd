/*
 * Static factories for RxJava functions and transformers. They cover constant mappers, null
 * checks, success checks on a BaseResponse, string conversions and a debounce that lets the first
 * item through at once. Each call builds a new function; the only shared value is the debounce
 * interval.
 */
package com.cydanix.api.rx;

import com.cydanix.api.response.BaseResponse;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public final class RxFunctions {

    /**
     * The quiet period, in milliseconds, that items after the first must keep in
     * debounceAfterFirstItem before they are emitted.
     */
    private static final long DEBOUNCE_MILLIS = 300;

    private RxFunctions() {
    }

    /**
     * Maps every input to the same value; toVoid and toFalse are built on it.
     */
    public static <T, R> Func1<T, R> toValue(final R value) {
        return new Func1<T, R>() {
            @Override
            public R call(T ignored) {
                return value;
            }
        };
    }

    public static <T> Func1<T, Void> toVoid() {
        // Null as the constant turns any stream into a stream of Void items.
        return toValue(null);
    }

    public static <T> Func1<T, Boolean> toFalse() {
        return toValue(false);
    }

    public static Func1<Object, Boolean> isNotNull() {
        return new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object value) {
                return value != null;
            }
        };
    }

    public static Func1<Object, Boolean> isNull() {
        return new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object value) {
                return value == null;
            }
        };
    }

    /** Null or not successful. */
    public static <T extends BaseResponse> Func1<T, Boolean> isResponseError() {
        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T response) {
                return response == null || !response.isSuccess();
            }
        };
    }

    /** Lets only successful responses through; errors come out as values that {@link #isResponseError()} flags. */
    public static <T extends BaseResponse> Observable.Transformer<T, T> ignoreError() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> responses) {
                // Keeps only non-null responses whose isSuccess is true, so null and failed
                // responses never reach the downstream.
                return responses.filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T response) {
                        return response != null && response.isSuccess();
                    }
                });
            }
        };
    }

    public static <T extends BaseResponse> Func1<T, T> failedToNull() {
        return new Func1<T, T>() {
            @Override
            public T call(T response) {
                // A failed or null response becomes null and a successful one passes through
                // unchanged, so a later isNotNull filter can tell them apart.
                return response != null && response.isSuccess() ? response : null;
            }
        };
    }

    public static <T> Func1<T, String> convertIntegerToString() {
        return new Func1<T, String>() {
            @Override
            public String call(T value) {
                // Works for any input type, not only integers: String.valueOf gives the text
                // "null" for null and toString for anything else.
                return String.valueOf(value);
            }
        };
    }

    public static Func1<CharSequence, String> convertCharSequenceToString() {
        return new Func1<CharSequence, String>() {
            @Override
            public String call(CharSequence value) {
                // A null CharSequence throws NullPointerException here.
                return value.toString();
            }
        };
    }

    /** The first item at once, later ones once they settle. */
    public static <T> Observable<T> debounceAfterFirstItem(Observable<T> observable) {
        return observable.publish(new Func1<Observable<T>, Observable<T>>() {
            @Override
            public Observable<T> call(Observable<T> shared) {
                // publish shares one source subscription between both branches. Example at 300 ms:
                // items at 0, 100 and 200 ms give the first at 0 ms and the one from 200 ms at 500
                // ms, while the item at 100 ms is replaced.
                return Observable.merge(shared.take(1), shared.skip(1).debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS));
            }
        });
    }
}
