// Stand-in for Firebase Authentication's signed-in user (the sign-in service is not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String providerId;
    private volatile boolean emailVerified;

    FirebaseUser(String uid, String email, String providerId, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    /** Always null: mail users have no name, and the providers' tokens are not read here. */
    public String getDisplayName() {
        return null;
    }

    /** The mail address of a "password" user; null for Google and Facebook users. */
    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** One entry, with the provider id: "password", "google.com" or "facebook.com". */
    public List<UserInfo> getProviderData() {
        return Collections.singletonList(() -> providerId);
    }

    /** The address counts as verified from now on, as if the mail's link had been followed. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return Tasks.forResult(null);
    }
}
