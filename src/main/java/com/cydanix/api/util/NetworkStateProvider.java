package com.cydanix.api.util;

import rx.functions.Func1;

/**
 * Tells whether the device is online; the predicates check the network when they are called.
 */
public interface NetworkStateProvider {

    boolean isNetworkConnected();

    Func1<Object, Boolean> isConnected();

    Func1<Object, Boolean> isDisconnected();
}
