// Stand-in for Firebase Authentication's credential (the sign-in service is not served here): a
// provider id and the token that provider gave.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
