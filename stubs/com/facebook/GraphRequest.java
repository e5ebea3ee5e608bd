// Stand-in for the Facebook Graph API's "me" request (no network to Facebook): answers on the main thread from
// the stand-in's Facebook account of this device (see com.facebook.login.LoginManager), with the requested fields
// it knows (id and email), or with no object when the token is not that account's.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        LoginManager device = LoginManager.getInstance();
        if (!accessToken.getToken().equals(device.getDeviceToken())) {
            return null;
        }
        String fields = parameters.getString("fields", "id");
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getToken());
            if (fields.contains("email") && device.getDeviceEmail() != null) {
                me.put("email", device.getDeviceEmail());
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
