package com.lansatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansatra.android.app.Lansatra;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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

    /** Signs uid in as FirebaseAuthManager.getUserCredentials leaves it: prefs userID and provider. */
    public static void signIn(String uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit()
                .putString("userID", uid).putString("provider", "password").commit();
    }

    /** Lets time pass on the main looper, while other threads work, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done in 10 s");
        }
    }

    /** Answers the QR scan that from started last, as zxing's capture activity does with text. */
    public static void scan(Activity from, String text) {
        ShadowActivity.IntentForResult scan = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        if (!QR_Scan_verticale.class.getName().equals(scan.intent.getComponent().getClassName())) {
            throw new AssertionError("no scan started: " + scan.intent);
        }
        shadowOf(from).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
    }

    /** The text of the QR code in the picture, as a scanner reads it. */
    public static String readQr(Bitmap picture) throws Exception {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
