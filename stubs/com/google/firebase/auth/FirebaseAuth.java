// Stand-in for Firebase Authentication (the sign-in service is not served here): accounts live in
// memory, per process; each call completes at once, and its Task's listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseAuth {

    /** A type only: nothing here registers or calls it. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    static final String PASSWORD = "password";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, FirebaseUser> users = new HashMap<>(); // by "<provider>:<email or token>"
    private final Map<String, String> passwords = new HashMap<>(); // by uid
    private final Set<String> uids = new HashSet<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The returned task is already complete here, while Firebase completes it only after the
     * server answers.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) return fail("The email address is badly formatted.");
        if (password == null || password.length() < 6) return fail("The password must be 6 characters long or more.");
        String key = emailKey(email);
        if (users.containsKey(key)) return fail("The email address is already in use by another account.");
        FirebaseUser user = newUser(key, email.trim(), PASSWORD, false);
        passwords.put(user.getUid(), password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = email == null ? null : users.get(emailKey(email));
        if (user == null) return fail("There is no user record corresponding to this email address.");
        if (!passwords.get(user.getUid()).equals(password)) return fail("The password is invalid.");
        return signIn(user);
    }

    /** Signs in the provider's user for the credential's token: new on first use, the same one after. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null) return fail("The credential carries no token.");
        // Any token string is accepted unchecked, and the user is keyed by the token itself, so a
        // new token for the same account makes a new user; Firebase verifies the token with the
        // provider and keys by the provider's account.
        String key = credential.provider + ":" + credential.token;
        FirebaseUser user = users.get(key);
        return signIn(user != null ? user : newUser(key, null, credential.provider, true));
    }

    /** "Delivers" the mail at once; nothing is sent. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !users.containsKey(emailKey(email))) {
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this email address."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String emailKey(String email) {
        return PASSWORD + ":" + email.trim().toLowerCase(Locale.ROOT);
    }

    private FirebaseUser newUser(String key, String email, String providerId, boolean verified) {
        StringBuilder uid = new StringBuilder();
        while (uid.length() == 0 || uids.contains(uid.toString())) {
            uid.setLength(0);
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        FirebaseUser user = new FirebaseUser(uid.toString(), email, providerId, verified);
        uids.add(user.getUid());
        users.put(key, user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new FirebaseException(message));
    }
}
