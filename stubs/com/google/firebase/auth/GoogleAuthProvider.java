// Stand-in for Firebase Authentication's Google provider (the sign-in service is not served here).
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** The ID token names the user; the access token is used only when there is no ID token. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
