// Stand-in for the Facebook login SDK's access token (no network to Facebook): the token string, and the one the
// last stand-in login handed out.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
