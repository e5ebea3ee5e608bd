/*
 * An RxJava operator that keeps the latest value of a second observable in an atomic reference and
 * tests each upstream item against it with the predicate. The second observable is subscribed anew
 * for each subscriber, inside call, and that subscription is added to the child, so it ends when
 * the child unsubscribes. Items that arrive before the second observable has emitted are dropped.
 */
package com.cydanix.api.rx;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Passes an item on only while the predicate holds for it and the latest value of the other observable.
 */
public class FilterWithObservableOperator<T, U> implements Observable.Operator<T, T> {

    /**
     * A sentinel for "no value yet", distinct from null, so a null from the second observable
     * still counts as a value.
     */
    private static final Object NONE = new Object();

    private final Observable<U> other;
    private final Func2<? super T, ? super U, Boolean> predicate;

    public FilterWithObservableOperator(Observable<U> other, Func2<? super T, ? super U, Boolean> predicate) {
        this.other = other;
        this.predicate = predicate;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        final AtomicReference<Object> latest = new AtomicReference<>(NONE);
        child.add(other.subscribe(new Action1<U>() {
            @Override
            public void call(U value) {
                latest.set(value);
            }
        }));
        // Passing the child to the constructor shares its subscription list, so unsubscribing the
        // child also ends this subscriber.
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onNext(T t) {
                final Object value = latest.get();
                // Example: the other stream emits 5 and the predicate is t > u, so item 7 passes
                // and item 3 is dropped.
                if (value != NONE && predicate.call(t, (U) value)) {
                    child.onNext(t);
                }
            }
        };
    }
}
