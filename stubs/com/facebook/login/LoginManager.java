// Stand-in for the Facebook login SDK's LoginManager (sign-in service; no network to Facebook). The device's
// Facebook account is a local token and e-mail: by default the token that the local server's seeded user
// "Theorist" is linked to. Logging in grants the asked permissions to that token at once, reported on the main
// thread to the registered callback; with no account on the device (setDeviceAccount(null, null)) it reports an
// error.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    public static final String LOCAL_TOKEN = "fb-local-token";

    private static LoginManager instance;

    private String deviceToken = LOCAL_TOKEN;
    private String deviceEmail = "theorist@facebook.local";
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The Facebook account signed in on this device; a null token means none. */
    public void setDeviceAccount(String token, String email) {
        deviceToken = token;
        deviceEmail = email;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceEmail() {
        return deviceEmail;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final Set<String> granted = new LinkedHashSet<>(permissions);
        final String token = deviceToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    target.onError(new FacebookException("No Facebook account on this device"));
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(token));
                    target.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken(), granted));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
