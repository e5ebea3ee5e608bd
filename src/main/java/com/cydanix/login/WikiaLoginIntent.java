package com.cydanix.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

/**
 * The intent that opens the sign-in chooser (the screen declaring {@link #ACTION_LOGIN}), and the bundle a caller
 * hands it, which comes back unchanged in the result once the user is signed in.
 */
public class WikiaLoginIntent {

    public static final String ACTION_LOGIN = "com.cydanix.login.LOGIN";
    private static final String EXTRA_LOGIN_BUNDLE = "login_bundle";

    private WikiaLoginIntent() {
    }

    public static Intent getLoginIntent(Context context) {
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
    }

    @Nullable
    public static Bundle getLoginBundle(Intent intent) {
        return intent.getBundleExtra(EXTRA_LOGIN_BUNDLE);
    }

    public static Intent getLoginResultIntent(@Nullable Bundle loginBundle) {
        return new Intent().putExtra(EXTRA_LOGIN_BUNDLE, loginBundle);
    }
}
