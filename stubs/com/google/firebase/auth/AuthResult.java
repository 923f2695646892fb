// Stand-in for Firebase Authentication's sign-in result (the sign-in service is not served here).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
