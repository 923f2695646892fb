/*
 * Reads the signed-in Firebase user and returns its identity in a Bundle, while also saving the
 * user ID and sign-in provider to shared preferences. A single lazily created instance holds the
 * first Context it is given and the FirebaseAuth instance. The public constants serve as keys in
 * both the Bundle and the preferences.
 */
package com.lansatra.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

public class FirebaseAuthManager {

    private static final String TAG = "FirebaseAuthManager";
    private static FirebaseAuthManager mInstance;
    private Context context;

    private FirebaseAuth mAuth;
    public static final String EMAIL = "email";
    public static final String USER_ID = "userID";
    public static final String USER_PWD = "password";
    public static final String NOME = "nome";
    public static final String EMAIL_VERIFIED = "verified";
    public static final String PROVIDER = "provider";

    /**
     * Firebase provider IDs, to compare against the PROVIDER value.
     */
    public static final String FACEBOOK = "facebook.com";
    public static final String GOOGLE = "google.com";

    private FirebaseAuthManager(Context context) {
        this.context = context;
        mAuth = FirebaseAuth.getInstance();
    }

    public static FirebaseAuthManager getInstance(Context context) {
        // Later calls return the first instance and ignore their context.
        if(mInstance == null) {
            mInstance = new FirebaseAuthManager(context);
        }
        return mInstance;
    }

    /**
     * Recupera l'id e il nome di un utente connesso a Firebase*/
    public Bundle getUserCredentials() {
        // Edits go to the preferences file named your_prefs and are saved by apply at the end,
        // which writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit();

        FirebaseUser user = mAuth.getCurrentUser();

        Bundle credenzialiBundle = new Bundle();
        if (user != null) {
            // id, nome, email e verifica dell'email
            credenzialiBundle.putString(USER_ID, user.getUid());
            credenzialiBundle.putString(NOME,user.getDisplayName());
            credenzialiBundle.putString(EMAIL,user.getEmail());
            credenzialiBundle.putBoolean(EMAIL_VERIFIED,user.isEmailVerified());

            // Each provider entry overwrites PROVIDER in both stores, so the last entry of
            // getProviderData wins; an empty list leaves PROVIDER absent from the Bundle and
            // unchanged in preferences.
            for (UserInfo profile : user.getProviderData()) {
                editor.putString(PROVIDER, profile.getProviderId());
                credenzialiBundle.putString(PROVIDER, profile.getProviderId());
            }

            editor.putString(USER_ID, user.getUid());

        } else {
            // With no user, USER_ID is the literal string null, not a missing key, so readers must
            // compare against that string; name, email and verified are absent.
            editor.putString(USER_ID,"null");
            credenzialiBundle.putString(USER_ID,"null");
        }
        editor.apply();

        return credenzialiBundle;
    }


}
