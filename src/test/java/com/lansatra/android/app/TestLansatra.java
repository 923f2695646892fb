package com.lansatra.android.app;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.storage.FirebaseStorage;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.TestWorkManager;
import com.lansatra.android.notifications.Notifications;
import com.lansatra.android.services.FirebaseAuthManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Lansatra as a phone starts it, in a new process. There the manifest's providers run before
 * Application.onCreate: androidx.startup's sets up WorkManager and Facebook's initialises its SDK.
 * Robolectric creates providers only after onCreate, so this does their part first. Robolectric
 * also runs every test in one JVM, so what a new process would not have is cleared first: the
 * stand-ins' data and the app's, FileProvider's and play services' singletons of the previous test.
 */
public class TestLansatra extends Lansatra {
    @Override
    public void onCreate() {
        try {
            GmsTestReset.reset();
            Field database = FirebaseDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            for (Class<?> singleton : new Class<?>[] {FirebaseAuthManager.class, Notifications.class}) {
                Field kept = singleton.getDeclaredField("mInstance"); // holds the previous test's Context
                kept.setAccessible(true);
                kept.set(null, null);
            }
            Field paths = FileProvider.class.getDeclaredField("sCache"); // roots in the previous test's data dir
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            empty(FirebaseAuth.getInstance());
            empty(FirebaseStorage.getInstance());
            empty(FirebaseDynamicLinks.getInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        GmsTestReset.prime(this);
        TestWorkManager.init(this);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }

    private static void empty(Object stub) throws IllegalAccessException {
        for (Class<?> c = stub.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object value = f.get(Modifier.isStatic(f.getModifiers()) ? null : stub);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.set(stub, null);
                }
            }
        }
    }
}
