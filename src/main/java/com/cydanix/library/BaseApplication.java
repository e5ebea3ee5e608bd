package com.cydanix.library;

import android.app.Application;

/**
 * The application every app of the library extends; keeps the running instance for code that has no context.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
