package com.lansatra.android.app;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.storage.FirebaseStorage;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.TestWorkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Lansatra as a phone starts it, in a new process. There the manifest's providers run before
 * Application.onCreate: androidx.startup's sets up WorkManager and Facebook's initialises its SDK.
 * Robolectric creates providers only after onCreate, so this does their part first. Robolectric also runs every test in one
 * JVM, so what a new process would not have is cleared first: the stand-ins' data, the play
 * services singletons of the previous test and FileProvider's roots (kept per process, made from
 * the previous test's files dir).
 */
public class TestLansatra extends Lansatra {
    @Override
    public void onCreate() {
        try {
            GmsTestReset.reset();
            Field database = FirebaseDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            empty(FirebaseAuth.getInstance());
            empty(FirebaseStorage.getInstance());
            empty(FirebaseDynamicLinks.getInstance());
            Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((Map<?, ?>) fileProviderRoots.get(null)).clear();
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
