// Stand-in for Firebase Authentication's Facebook provider (the sign-in service is not served here).
package com.google.firebase.auth;

public final class FacebookAuthProvider {

    static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
