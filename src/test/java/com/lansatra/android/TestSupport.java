package com.lansatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.lansatra.android.app.Lansatra;

import java.util.Map;

import org.robolectric.Robolectric;

/** What the tests do as the phone and the server would: run the main looper, start activities, read and write data. */
public final class TestSupport {
    private TestSupport() { }

    /** Runs what is due on the main thread, as the phone's looper would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a path of the database once, through the app's own reference. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] got = new DataSnapshot[1];
        Lansatra.getInstance().getDBreference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { got[0] = s; }
            @Override public void onCancelled(DatabaseError e) { }
        });
        idle();
        return got[0];
    }

    /** Writes paths of the database, as other users' devices would. */
    public static void write(Map<String, Object> updates) {
        Lansatra.getInstance().getDBreference().updateChildren(updates);
        idle();
    }

    /** Starts an activity as the phone does with this intent, and lets the main looper run. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
