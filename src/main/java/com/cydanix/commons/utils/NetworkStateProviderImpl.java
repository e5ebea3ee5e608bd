/*
 * Answers the NetworkStateProvider questions by delegating to NetworkUtils. It answers either
 * directly or through RxJava Func1 predicates that ignore their argument and check the connection
 * at the moment they are called.
 */
package com.cydanix.commons.utils;

import android.content.Context;

import com.cydanix.api.util.NetworkStateProvider;

import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

public class NetworkStateProviderImpl implements NetworkStateProvider {

    @NotNull
    private final Context context;

    public NetworkStateProviderImpl(@NotNull Context context) {
        // The application context is kept so that a passed-in activity is not held for as long as
        // the provider lives.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(context);
    }

    @Override
    public Func1<Object, Boolean> isConnected() {
        // Each call returns a new function. Because the argument is ignored, any stream item can
        // be mapped or filtered into the current connection state.
        return new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return isNetworkConnected();
            }
        };
    }

    @Override
    public Func1<Object, Boolean> isDisconnected() {
        return new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return !isNetworkConnected();
            }
        };
    }
}
