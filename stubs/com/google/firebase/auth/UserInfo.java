// Stand-in for Firebase Authentication's per-provider user data (the sign-in service is not served here).
package com.google.firebase.auth;

public interface UserInfo {

    /** "password", "google.com" or "facebook.com". */
    String getProviderId();
}
